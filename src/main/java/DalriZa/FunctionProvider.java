package DalriZa;

/**
 * The base that ExtensionFunctions names; no caller uses members of it.
 */
public interface FunctionProvider {
}
