/*
 * Bundles the parser's working state at one position: seventeen text buffers plus a kind code, a
 * quote flag, a depth, an offset and an index. The constructor allocates every buffer and then
 * calls reset, which zeroes the scalars and clears the buffers, so one instance can be reused
 * between parses. clone gives an independent snapshot whose buffers are not shared with the
 * source.
 */
package DalriZa;

/**
 * <p>
 *     A class that holds the state of the parser
 *     at a given position.
 * </p>
 */
public class ParserState implements Cloneable {

    //region Fields
    private int kind;
    private Buffer key;
    private Buffer value;
    private Buffer name;
    private Buffer rawText;
    private boolean inQuotes;
    private Buffer lead;
    private Buffer trail;
    private Buffer separator;
    private int depth;
    private Buffer prefix;
    private Buffer suffix;
    private Buffer open;
    private Buffer close;
    private Buffer escape;
    private Buffer quote;
    private Buffer tail;
    private Buffer head;
    private Buffer section;
    private long offset;
    private int index;
    private Buffer extra;
    //endregion

    //region Constructors
    public ParserState() {
        key = new Buffer();
        value = new Buffer();

        name = new Buffer();
        rawText = new Buffer();

        lead = new Buffer();
        trail = new Buffer();
        separator = new Buffer();

        prefix = new Buffer();
        suffix = new Buffer();
        open = new Buffer();
        close = new Buffer();

        escape = new Buffer();
        quote = new Buffer();
        tail = new Buffer();
        head = new Buffer();
        section = new Buffer();

        extra = new Buffer();
        // reset must run last because it calls clear on each buffer, so all of them have to exist
        // first.
        reset();
    }
    //endregion

    //region Methods
    public void reset() {
        // Buffers are emptied rather than replaced, so each stays the same object after a reset.
        kind = 0;
        inQuotes = false;
        depth = 0;
        offset = 0L;
        index = 0;

        key.clear();
        value.clear();

        name.clear();
        rawText.clear();

        lead.clear();
        trail.clear();
        separator.clear();

        prefix.clear();
        suffix.clear();
        open.clear();
        close.clear();

        escape.clear();
        quote.clear();
        tail.clear();
        head.clear();
        section.clear();

        extra.clear();
    }
    //endregion

    //region Properties
    public String getKey() {
        // Only key and value have accessors in this class; both return the buffer's current text.
        return key.getText();
    }

    public String getValue() {
        return value.getText();
    }
    //endregion

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the scalar fields, but the buffers would still be shared without the
        // copies that follow.
        ParserState ps = (ParserState)super.clone();
        // Each buffer is copied, so resetting either state leaves the other as it was.
        ps.key = key.copy();
        ps.value = value.copy();

        ps.name = name.copy();
        ps.rawText = rawText.copy();

        ps.lead = lead.copy();
        ps.trail = trail.copy();
        ps.separator = separator.copy();

        ps.prefix = prefix.copy();
        ps.suffix = suffix.copy();
        ps.open = open.copy();
        ps.close = close.copy();

        ps.escape = escape.copy();
        ps.quote = quote.copy();
        ps.tail = tail.copy();
        ps.head = head.copy();
        ps.section = section.copy();

        ps.extra = extra.copy();
        return ps;
    }

}
