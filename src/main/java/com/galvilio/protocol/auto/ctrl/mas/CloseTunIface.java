package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * <p>Closes current TUN interface.</p>
 */
public class CloseTunIface extends Request {
   /**
    ** Message Type.
    */
   public static final Integer DEF_TYPE         = 203;

   /**
    ** Resets the message to a default state.
    */
   @Override
   public void clear() {
      // This message has no fields of its own. Only the base state is reset.
      super.clear();

   }
   /**
    * <p>Verifies if the current message content is valid.</p>
    *
    * @throws CodecException If the current message is invalid (cannot be serialized or field values are unacceptable).
    */
   @Override
   public void validate() throws CodecException {
      // Besides the base checks, only the fixed type 203 is verified.
      super.validate();

      if(!hasType() || !DEF_TYPE.equals(getType())) {
         throw new CodecException(ErrorCode.DefinedValueMismatch);
      }

   }
   /**
    * <p>Initializes the internal values.</p>
    * <p>This method might be useful if some of the fields have special
    * meanings if they are 'set' to a value that's equal to the 'default' value.</p>
    */
   @Override
   public void setupDefines() {
      super.setupDefines();

      // Type 203 must be set before validate() or serialization.
      setType(DEF_TYPE);

   }
   /**
    * <p>Deserializes a field that belongs to this type (if the field type and sender matches).</p>
    * <p>If the field content is corrupted, an exception is thrown.
    * If the field ID/sender does not correspond to this message,
    * 'false' is returned.</p>
    *
    * @param hdr Deserialized field header.
    * @param readBuffer The read buffer object (the data provided
    *                   to this buffer will be consumed).
    *
    * @return True if the field has been deserialized, false if this field
    *         is unknown/unsupported in this context (and should be considered as 'unknown').
    *
    * @throws CodecException if the field matches, but cannot be deserialized correctly
    *                        (invalid data), or if 'hdr' or 'readBuffer' are both 'null'.
    */
   @Override
   protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      // The payload must end the buffer exactly. For example, offset 1 with fieldSize 7 requires
      // size 8.
      if (readBuffer == null
          || hdr.fieldSize < 0
          || readBuffer.getOffset() < 0
          || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
         throw new CodecException(ErrorCode.InvalidParameter);
      }

      boolean result = true;
      // No IDs of its own, so every field goes to the base class.
      switch (hdr.fieldId) {

         default:
            result = super.deserializeField(hdr, readBuffer);
            break;
      }

      return result;
   }

   /**
    * <p>Serializes the entire message to a given output stream.</p>
    *
    * @param writeTo The output writeTo where the data will be written.
    *
    * @throws IOException Thrown on output operation error (this should never happen when
    *                     using ByteArrayOutputStream)
    * @throws CodecException Thrown when the message cannot be serialized correctly (this
    *                        exception is thrown only in case of programming error
    *                        if unacceptable values are used for some fields).
    */
   @Override
   protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
      // Only base fields are written.
      super.serializeAllFields(writeTo);

   }

   /**
    * <p>Deserializes 'base' message into this object.</p>
    * <p>Throws an exception if 'base' message cannot be deserialized.</p>
    * <p>This method can be useful when one is retrieving an unknown
    * message, and it needs to be properly typed.</p>
    *
    * @param baseMsg Source message from which the data will be copied.
    *
    * @return True if the content has been copied successfully;
    *         False if the content does not correspond to this message.
    *
    * @throws CodecException If the data can be serialized, it cannot
    *                        be parsed as a proper message.
    */
   @Override
   public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
      // Null is rejected before the type check.
      if (baseMsg == null)
          throw new CodecException(ErrorCode.InvalidParameter);

      // Only type 203 passes. Any other type throws DefinedValueMismatch.
      if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
         throw new CodecException(ErrorCode.DefinedValueMismatch);
      }

      return super.deserializeFromBase(baseMsg);
   }
   /**
    * <p>Creates a new message of this type, and deserializes data from 'base' message into it
    * (if 'base' can be deserialized as this message).</p>
    * <p>Throws an exception if 'base' message cannot be deserialized as this type,
    * or the new message contains invalid values.</p>
    * <p>This method can be useful when one is retrieving an unknown
    * message, and it needs to be properly typed.</p>
    *
    * @param baseMsg Source message from which the data will be copied.
    *
    * @return A new message of this type with a content copied from 'baseMsg'.
    *
    * @throws CodecException If the data can be serialized, or it cannot
    *                        be parsed as a proper message, or the resulting message is invalid.
    */
   @Override
   public CloseTunIface generate(final Message baseMsg) throws CodecException {
      // The copy result is dropped. Failure is seen only as an exception.
      final CloseTunIface msg = new CloseTunIface();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }
}
