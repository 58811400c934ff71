package DalriZa;

/**
 * What a value carries beside its text; the driver's values carry nothing more yet.
 */
public class ValueInfo {
}
