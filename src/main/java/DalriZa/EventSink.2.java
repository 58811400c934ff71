package DalriZa;

/**
 * Callbacks raised while the parser walks the items.
 */
interface EventSink {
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
