/*
 * Runs a text search against a remote REST search endpoint and returns the JSON "results" array as
 * the "Results" output. execute merges attributes into the inputs, checks SearchTerm, then builds
 * a GET URL with a fixed limit, a text~ cql query, an expand list and an optional archived-spaces
 * flag. It sends the request through a JsonResultHandler that maps "/json/results" to "Results"
 * and has this object set as its processor. postProcess puts "{}" in a blank Results output before
 * committing.
 */
package DalriZa;

import TordeVo.AuthSetup;
import java.util.Hashtable;

public class ContentSearchCommand implements StoredProcedure, ResultProcessor
{
    @Override
    public void execute(ProcedureCall request) throws ItemException {
        final ConnectionHandle handle = request.getSession();
        final MutableProperties inputs = request.getInputs();
        
        // Attributes are copied into the inputs before preprocessing, so every later lookup reads
        // from the same property set.
        PropertyUtils.copyProperties(request.getAttributes(), inputs, false);
        new InputPreprocessor().apply(request, handle, inputs);
        
        String searchTerm = inputs.getProperty("SearchTerm");
        // The blank check runs before any URL is built or request sent, so a missing term fails
        // locally with an input error.
        if (StringUtils.isBlank(searchTerm)) {
            throw ErrorFactory.invalidInput("'SearchTerm' input parameter must be provided and cannot be null, empty, or whitespace-only.");
        }
        
        // isCloud is used twice: to build the base URL and to pick the error mapping below.
        boolean isCloud = new SessionInfo(handle).isCloud();
        boolean oauth = AuthType.resolve(handle, inputs) == AuthSetup.AuthType.OAUTH2;
        String basePath = ConfluenceHelper.buildBaseUrl(handle, isCloud, false, oauth);

        UrlBuilder urlBuilder = new UrlBuilder(basePath);
        urlBuilder.addPathSegments(new String[] { "search" });
        // The limit is fixed at 250 and no later page is requested here, so at most one page of
        // results comes back.
        urlBuilder.addParameter("limit", "250");
        // escape backslashes and quotes so the term stays inside the CQL string literal
        String cqlTerm = searchTerm.replace("\\", "\\\\").replace("\"", "\\\"");
        // For the term a"b the escaping gives a\"b, so the parameter becomes text~"a\"b".
        urlBuilder.addParameter("cql", "text~\"" + cqlTerm + "\"");
        
        String expandValues = "content.container.description,content.draftVersion,content.history,content.schedulePublishDate,content.space,content.version";
        
        urlBuilder.addParameter("expand", expandValues);
        
        // A count above zero means the input was supplied, so the parameter is sent only when the
        // caller set it.
        if (inputs.count("includeArchivedSpaces") > 0) {
            urlBuilder.addParameter("includeArchivedSpaces", StringUtils.normalize(inputs.getProperty("includeArchivedSpaces")));
        }

        HttpRequest getRequest = 
            ConfluenceHelper.createJsonRequest(request.createSettings(), inputs, urlBuilder.toString(), "get", null);
        
        // The same mapping goes to the result handler and to executeRequest, so both read errors
        // the same way.
        ErrorMapping errorMapping = 
            isCloud ? ConfluenceHelper.defaultErrorMapping() : ConfluenceHelper.createCompactErrorMapping();
        
        // map the JSON "results" array to the "Results" table
        JsonResultHandler resultSetHandler = new JsonResultHandler(request);
        Hashtable table = new Hashtable<>();
        table.put("/json/results", "Results");
        resultSetHandler.setTableMappings(table);

        // Flattening is off and the root is "/json", which is the prefix of the mapped key
        // "/json/results".
        resultSetHandler.setFlatten(false);
        resultSetHandler.setProcessor(this);
        resultSetHandler.setRootPath("/json");
        resultSetHandler.setErrorMapping(errorMapping);

        try {
            ConfluenceHelper.executeRequest(getRequest, resultSetHandler, errorMapping);
        } catch (ItemException ce) {
            String message = StringUtils.getMessage(ce);
            
            // When the server reports a missing query parameter, the error is rethrown with the
            // SearchTerm hint and the server's text. Any other ItemException is rethrown
            // unchanged.
            if (StringUtils.contains(message, "query parameter is required.", true)) {
                throw ErrorFactory.wrap(ce, "'SearchTerm' input parameter must be provided and cannot be null, empty, or whitespace-only. The request failed with the following message: '{0}'.", message);
            }
            
            throw ce;
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void postProcess(ProcedureCall request) throws ItemException {
        // A blank or missing Results output is replaced with "{}", so callers always get a JSON
        // document.
        if (StringUtils.isBlank(request.getOutputs().getProperty("Results"))) {
            // use an empty json document when no results were set
            request.setOutput("Results", "{}");
        }

        // Runs after Results is set, so the committed output includes the fallback.
        request.commitOutput();        
    }
}
