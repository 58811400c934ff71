/*
 * Uploads an attachment to one content item by sending a POST to that content's child/attachment
 * URL and reports whether an id came back. execute stores the call, checks that a file path or a
 * stream is available, builds the URL with optional query parameters, runs the request and writes
 * the outputs.
 */
package DalriZa;

/**
 * Uploads an attachment to the content with the given content id.
 */
public class AttachmentUploader extends ConfluenceTableSource implements StoredProcedure {

    /**
     * Session of the current call.
     */
    private ProcedureCall context;

    /**
     * Executes the activity
     */
    @Override
    public void execute(ProcedureCall context) throws ItemException {
        // getUploadUrl and checkFileLocation read this field, so it must be set before either is
        // called.
        this.context = context;

        configure(context);

        String fileLocation = context.getInput("FileLocation");
        checkFileLocation(fileLocation);

        /*
         * Configure user input parameters
         */
        params.setProperty("url", getUploadUrl());
        params.setProperty("requesttype", "POST");
        params.setProperty("repeatelementxpath", "/json");

        addParam(params, "AttachmentId", "/json/results/id");

        ResultRow[] results = context.run(new ResultCollector(this.context), params);

        // No rows means failure; only the first row's AttachmentId is reported.
        if (results.length > 0) {
            context.setOutput("Success", "true");
            context.setOutput("AttachmentId", results[0].get("AttachmentId"));
        } else {
            context.setOutput("Success", "false");
        }

        context.commitOutput();
    }

    private String getUploadUrl() throws ItemException {
        // For ContentId 123 the path becomes this.url followed by content/123/child/attachment.
        UrlBuilder url = new UrlBuilder(this.url + "content/" + context.getInput("ContentId") + "/child/attachment");

        addOptionalParam(url, "status", context.getInput("Status"));
        addOptionalParam(url, "allowDuplicated", context.getInput("AllowDuplicates"));

        return url.toString();
    }

    /**
     * Adds an item from context to the specified URL
     */
    private void addOptionalParam(UrlBuilder url, String name, String valueFromContext) {
        // Empty inputs are left off the URL entirely.
        if (!StringUtils.isEmpty(valueFromContext))
            url.addParameter(name, valueFromContext);
    }

    /**
     * Checks file location
     */
    private void checkFileLocation(String fileLocation) throws ItemException {
        // Without a file path, a stream object must already be on the call; a path instead needs
        // disk permission.
        if (StringUtils.isEmpty(fileLocation)) {
            Object fileStream = context.getObject("stream:filestream");

            if (fileStream == null) {
                throw ErrorFactory.missingInput("Either 'FileLocation' or 'FileStream' is required.");
            }
        } else {
            permissions.requirePermission("diskio", "UploadAttachment");
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

}
