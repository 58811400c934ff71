package TordeVo;

/**
 * A Data frame that can include padding.
 */
class PaddedFrame extends Frame {

    // Length of padding
    private int padLength = 0;
    // Payload of frame
    private byte[] payload = null;

    /**
     * Sets the payload data for this frame.
     *
     * @param data the data buffer containing payload
     * @param off offset into data
     * @param len length of payload
     */
    public void setPayload(byte[] data, int off, int len) {
      // Copies the bytes, so later changes to data do not affect the frame. A len of 0 gives an
      // empty array, not null.
      payload = new byte[len];
      if (len > 0) {
        System.arraycopy(data, off, payload, 0, len);
      }
    }

    /**
     * Returns the length of padding.
     *
     * @return length of padding
     */
    public int getPadLength() {
      return padLength;
    }

    /**
     * Returns the payload associated with this frame.
     *
     * @return payload data
     */
    public byte[] getPayload() {
      return payload;
    }

    /**
     * Returns whether this stream operation is final.
     *
     * @return true if final
     */
    public boolean isFinal() {
      // Bit 0x01 of the flags marks the final frame.
      return (getFlags() & 0x01) == 1 ? true : false;
    }

    /**
     * Sets this datastream as the final data operation to be performed by the stream.
     */
    public void setFinal() {
      setFlags(getFlags()|0x01);
    }

    /**
     * Returns a byte array representation of this frame.
     *
     * @return the byte array
     */
    @Override
    public byte[] encode() {
        FrameBuffer s = new FrameBuffer();
        // Padded layout: one pad-length byte, then the payload, then padLength zero bytes, with
        // flag 0x08 set. For a 5-byte payload with padLength 3, the data is 1 + 5 + 3 = 9 bytes.
        if (padLength > 0) {
          s.writeByte((byte)padLength);
          setFlags(getFlags()|0x08);
        }
        s.write(payload);
        if (padLength > 0) {
          s.write(new byte[padLength]);
        }
        // The length is reset before the new data is set.
        setLength(0);
        setData(s.toByteArray());
        return super.encode();
    }

    /**
     * Decodes a frame from a byte array.
     *
     * @param buf byte array in big-endian wire format
     */
    @Override
    public void decode(byte[] buf) {
        super.decode(buf);
        FrameBuffer s = new FrameBuffer(getData());
        int dataLen = getLength();
        // Flag 0x08 means a pad-length byte precedes the payload and that many bytes trail it. For
        // length 10 and padding 3, the payload is 10 - 1 - 3 = 6 bytes.
        if ((getFlags() & 0x08) == 0x08) {
          // The mask reads the byte as unsigned, giving 0 to 255.
          padLength = s.readByte()&0xFF;
          dataLen = dataLen - 1 - padLength;
          // Rejects padding equal to or larger than the frame length. Length 4 with padding 3
          // gives an empty payload; padding 4 is rejected. The message reports the already reduced
          // dataLen.
          if (this.getPadLength() >= this.getLength()) {
            throw new FrameException(1, 
              "PROTOCOL_ERROR: Receive Data Frame with PadLength "+this.getPadLength()+" more than dataLen "+dataLen+".");
          }
        }
        payload = s.read(dataLen);
    }
}
