/*
 * Declares the callbacks raised during processing. They report status, warnings and errors, each
 * with a level or code, and hand off data as flags, records, blobs and binary chunks. Item events
 * cover start, end, open, close, enter and leave, along with names, text, values, bindings,
 * completion and reset.
 */
package DalriZa;

/**
 * Callback interface for status, warnings, errors and data produced while processing.
 * Callbacks raised while the parser walks the items.
 */
public interface EventSink {

  void notifyStatus(int level, String text);

  void notifyWarning(int code, String detail);

  void notifyError(int code, String detail);

  void setFlags(String value, boolean[] flags);

  void addRecord(String name1, String name2, String entry1, String entry2, String address, boolean flag);

  void storeBlob(byte[] data, String name, String key, String label, boolean[] flags);

  void visit(String value);

  void writeBinary(int type, long startOffset, int length, byte[] buffer);

    public void onStart(Item2 item);
    public void onEnd(Item2 item);
    public void onOpen(Item2 item);
    public void onClose(Item2 item);
    public void onEnter(Item2 item);
    public void onLeave(Item2 item);
    public void onName(String localName);
    public void onReset();
    public void onValue(Item2 item);
    public void onText(String localName);
    public void onComplete(Item2 item);
    public void onBinding(Binding binding, String localName);
}
