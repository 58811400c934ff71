package DalriZa;

/**
 * A binding that EventSink reports with its local name; the sink only passes it on.
 */
public interface Binding {
}
