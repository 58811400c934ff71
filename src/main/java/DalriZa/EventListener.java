/*
 * Callbacks for a stream error code, a header block and a data chunk.
 */
package DalriZa;

public interface EventListener {
  void onStreamError(int errorCode, String streamId);
  void onHeader(String headerBlock, String absoluteUri, String authority, String scheme);
  void onData(String data, String endStream, String length, byte[] content);
}
