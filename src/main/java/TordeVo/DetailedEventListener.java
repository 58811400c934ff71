/*
 * Extends EventListener with callbacks that carry extra detail: named int and byte events, codes
 * with messages or text, flags, and binary chunks with an offset and length.
 */
package TordeVo;

import DalriZa.EventListener;

public abstract interface DetailedEventListener
  extends EventListener
{
  public abstract void onNamedIntEvent(String name, int value, String detail);
  
  public abstract void onDetailedEvent(String name, String value, boolean flag, long size, String detail);
  
  public abstract void onCode(int code);
  
  public abstract void onCodeMessage(int code, String message);
  
  public abstract void onCodeText(int code, String text);
  
  public abstract void onFlag(int flag);
  
  public abstract void onBinaryEvent(int code, long offset, int length, byte[] data);
  
  public abstract void onNamedBytesEvent(String name, byte[] data);
}
