/*
 * Models a frame of type 0x5 whose payload is a push ID number followed by an encoded field
 * section. encodeFields writes the two in that order into the payload, and decodeFields reads them
 * back the same way, taking every byte after the ID as the section.
 */
package DalriZa;

class PushPromiseFrame extends Http3Frame {
   private long pushId = -1L;

   private byte[] encodedFieldSection = EmptyBytes.EMPTY;

   public PushPromiseFrame() {
      super();
      type = 0x5L;
   }

   public byte[] getEncodedFieldSection() {
      return encodedFieldSection;
   }

   @Override
   protected void encodeFields() {
      FrameWriter writer = new FrameWriter();
      writer.writeNumber(pushId);
      writer.writeBytes(encodedFieldSection);
      setPayload(writer.toByteArray());
   }

   @Override
   protected void decodeFields() {
      FrameWriter reader = new FrameWriter(payload);
      pushId = reader.readNumber();
      encodedFieldSection = reader.readBytes(reader.remaining());
   }

   @Override
   public java.lang.String toString() {
      final StringBuilder s = new StringBuilder();
      s.append("[Http3.PushPromiseFrame] ");
      s.append("Length(" + payload.length + "), ");
      s.append("PushId(" + pushId + "), ");
      s.append("EncodedFieldSection(" + Bytes.toHex(encodedFieldSection) + ")");

      return s.toString();
   }
}
