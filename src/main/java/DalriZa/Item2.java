package DalriZa;

/**
 * An item the parser walks (EventSink's callbacks) or a clause takes as a source (ClauseHolder);
 * both only pass it on.
 */
public interface Item2 {
}
