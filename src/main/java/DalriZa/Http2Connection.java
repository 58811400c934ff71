/*
 * Holds the client-side state of one HTTP/2 connection over a Transport: settings, flow-control
 * windows, the stream id counter and the current stream. sendConnectionPreface must run first. It
 * writes the preface string, a SETTINGS frame and a WINDOW_UPDATE, then marks the connection as
 * connected. sendHeaders opens a StreamManager on the next odd id. sendData, flush and
 * sendDataFrame reach that stream only once it exists and has a target. Every write moves
 * timeoutDeadline forward, and checkTimeout compares the deadline with the clock.
 */
package DalriZa;

import java.util.Vector;

class Http2Connection {
  private Transport transport_ = null;
  private SettingsTable localSettings_ = new SettingsTable();
  private SettingsTable remoteSettings_ = new SettingsTable();

  private StreamManager stream_ = null;

  private boolean prefaceSent_ = false;

  /**
   * Stream ids go 1, 3, 5 because sendHeaders adds 2 after each new stream.
   */
  private int nextStreamId_ = 1;

  private int headerTableSize_ = 4096;
  private int serverPush_ = 0;
  private int maxConcurrentStreams_ = 100;
  /**
   * 2 MiB is sent both as the SETTINGS initial window and as the connection WINDOW_UPDATE
   * increment.
   */
  private int initialWindowSize_ = 2 * 1024 * 1024;
  private int windowSize_ = 65535;
  private int maxFrameSize_ = 16384;
  private int maxHeaderListSize_ = 32768;

  public int connectionWindow = 65535;
  public int streamWindow = 65535;

  private String hostName = "";
  private int timeoutSeconds = 0;
  /**
   * Milliseconds since the epoch; 0 until the first write while a timeout is set.
   */
  private long timeoutDeadline = 0;

  public SettingsTable getLocalSettings() { return localSettings_; }
  public SettingsTable getRemoteSettings() { return remoteSettings_; }

  public int getStreamCount() { 
    return transport_.getStreamCount(); 
  }

  public int getHeaderTableSize() {
    return headerTableSize_;
  }

  public int getServerPush() {
    return serverPush_;
  }

  public int getInitialWindowSize() {
    return initialWindowSize_;
  }

  public int getWindowSize() {
    return windowSize_;
  }

  public int getMaxFrameSize() {
    return maxFrameSize_;
  }

  public String getHostName() {
    return hostName;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public void setHeaderTableSize(int n) {
    headerTableSize_ = n;
  }

  public void setServerPush(int n) {
    serverPush_ = n;
  }

  public void setMaxConcurrentStreams(int n) {
    maxConcurrentStreams_ = n;
  }

  public void setInitialWindowSize(int n) {
    initialWindowSize_ = n;
  }

  public void setWindowSize(int n) {
    windowSize_ = n;
  }

  public void setMaxFrameSize(int n) {
    maxFrameSize_ = n;
  }

  public void setMaxHeaderListSize(int n) {
    maxHeaderListSize_ = n;
  }

  public void setHostName(String s) {
    hostName = s;
  }

  public void setTimeoutSeconds(int n) {
    timeoutSeconds = n;
  }

  public boolean isConnected() { return prefaceSent_; }

  Http2Connection(Transport t) {
    transport_ = t;
    resetState();
  }

  public void disconnect() {
    transport_ = null;
  }

  /**
   * Restores the defaults for the negotiated values, but keeps initialWindowSize_, maxFrameSize_,
   * streamWindow, the host name and the timeout settings.
   */
  public void resetState() {
    stream_ = null;
    
    localSettings_.clear();
    remoteSettings_.clear();

    headerTableSize_ = 4096;
    serverPush_ = 0;
    maxConcurrentStreams_ = 100;
    windowSize_ = 65535;
    maxHeaderListSize_ = 32768;

    prefaceSent_ = false;

    nextStreamId_ = 1;
    connectionWindow = 65535;
  }

  public void sendConnectionPreface() {
    // The preface string must come before any frame.
    transport_.writeString("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");

    SettingsFrame sf = new SettingsFrame();
    sf.setMaxConcurrentStreams(maxConcurrentStreams_);
    sf.setInitialWindowSize(initialWindowSize_);

    sendBytes(sf.toBytes());
    logTrace("Send HTTP/2 Frame type is SettingsFrame(" + sf.describe() + ").", "HTTP2");

    WindowUpdateFrame wf = new WindowUpdateFrame();
    wf.setWindowSizeIncrement(initialWindowSize_);

    sendBytes(wf.toBytes());
    logTrace("Send HTTP/2 Frame type is WindowUpdateFrame(" + wf.describe() + ").", "HTTP2");

    // Matches the increment just announced: 65535 + 2097152 = 2162687.
    connectionWindow += initialWindowSize_;

    // isConnected reports true from this point on.
    prefaceSent_ = true;
  }

  public void sendHeaders(Vector headerBlock, boolean isEndStream) {
    // Replaces any previous stream, so only the newest stream receives data, flushes and timeouts.
    stream_ = new StreamManager(this);
    stream_.setStreamId(nextStreamId_);
    stream_.sendHeaders(headerBlock,isEndStream);
    nextStreamId_ += 2;
  }

  /**
   * Does nothing if sendHeaders has not yet created a stream.
   */
  public void sendData(byte[] data, int offset, int len, boolean isEndStream) {
    if (stream_ != null && stream_.getTarget() != null)
      stream_.sendData(data, offset, len, isEndStream);
  }

  public void checkTimeout() {
    // A timeout of zero or less turns the check off.
    if (timeoutSeconds <= 0) return;
    
    long t = System.currentTimeMillis();
    if (t > timeoutDeadline && stream_ != null) {
      stream_.timeout();
    }
  }

  public void flush() {
    if (stream_ != null && stream_.getTarget() != null)
      stream_.flush();
  }

  public void reset() { 
    resetState(); 
  }

  public void flushTransport() {
    transport_.flush();
  }
  
  public void sendDataFrame(byte[] b, int priority, boolean flush) {
    // With timeoutSeconds = 30, the deadline becomes now + 30000 ms.
    if (timeoutSeconds > 0)
      timeoutDeadline = System.currentTimeMillis() + timeoutSeconds * 1000;
    
    if (stream_ != null && stream_.getTarget() != null)
      stream_.onData(b, priority, flush);
  }

  public void sendBytes(byte[] data) {
    if (timeoutSeconds > 0)
      timeoutDeadline = System.currentTimeMillis() + timeoutSeconds * 1000;
    
    // Sends the whole array with the flush argument set to 1.
    writeBytes(data, 0, data.length, 1);
  }

  public void writeBytes(byte[] data, int offset, int len, int flush) {
    if (timeoutSeconds > 0)
      timeoutDeadline = System.currentTimeMillis() + timeoutSeconds * 1000;
    
    transport_.write(data, offset, len, flush);
  }

  public void setOption(int option, Object value) {
    transport_.setOption(option, value);
  }

  public void logMessage(String message, String category) {
    transport_.logMessage(message, category);
  }

  public void logTrace(String message, String category) {
    transport_.logTrace(message, category);
  }
}
