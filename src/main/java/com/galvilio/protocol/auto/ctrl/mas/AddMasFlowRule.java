package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.FlowRuleUsername;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * <p>The parameter to provide MAS with an already parsed flow rule.</p>
 */
public class AddMasFlowRule extends Request {
   /**
    ** Message Type.
    */
   public static final Integer DEF_TYPE         = 270;

   /**
    * Field ID 10 is written once, as a nested encoded object, and only when flowRule is set.
    */
   public static final int    FIELD_ID_FLOW_RULE  = 10;  // Field ID.
   private FlowRuleUsername _valFlowRule = null;
   /**
    * <p>Checks if a 'flowRule' field is set.</p>
    *
    ** @return 'True' if a flowRule field is set; 'False' otherwise.
    */
   public boolean hasFlowRule() {
      // This only checks the reference. It does not mean the nested rule has passed its own
      // validate().
      return _valFlowRule != null;
   }
   /**
    * <p>Returns a current value of the 'flowRule' field.</p>
    *
    * @return A current value of the 'flowRule' field.
    */
   public FlowRuleUsername getFlowRule() {
      return _valFlowRule;
   }
   /**
    * <p>Sets a new value for the 'flowRule' field.</p>
    *
    * @param newValue New value to set.
    */
   public void setFlowRule(final FlowRuleUsername newValue) {
      // Stores the reference without copying, so later changes to the passed object show up in
      // this message.
      _valFlowRule = newValue;
   }
   /**
    * <p>Resets an optional field to and 'unset' state.</p>
    */
   public void unsetFlowRule() {
      _valFlowRule = null;
   }
   /**
    ** Resets the message to a default state.
    */
   @Override
   public void clear() {
      // Resets the base state first, then drops the rule reference, so a cleared message fails
      // validate() until a rule is set again.
      super.clear();
      _valFlowRule = null;
   }
   /**
    * <p>Verifies if the current message content is valid.</p>
    *
    * @throws CodecException If the current message is invalid (cannot be serialized or field values are unacceptable).
    */
   @Override
   public void validate() throws CodecException {
      // Base checks run first, so a base failure is reported before any type or field error.
      super.validate();

      // The type is fixed at 270. setupDefines() is what stores it, so a message built without
      // that call fails here.
      if(!hasType() || !DEF_TYPE.equals(getType())) {
         throw new CodecException(ErrorCode.DefinedValueMismatch);
      }

      // flowRule is required even though it has unset/has accessors like an optional field.
      if (!hasFlowRule()) {
         throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }

      // Always true here because of the check above. It makes the nested rule validate its own
      // fields.
      if (hasFlowRule()) {
         _valFlowRule.validate();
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

      // The type must be stored before validate() or serialization, because validate() rejects any
      // other type.
      setType(DEF_TYPE);


      // Nested defines are filled only when a rule is present. An unset rule stays unset.
      if (_valFlowRule != null) {
         _valFlowRule.setupDefines();
      }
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
      // With assertions enabled, a null buffer fails here before reaching the explicit check
      // below.
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      // The buffer must end exactly at this field's payload. For example, offset 4 with fieldSize
      // 12 requires size 16; any other size is rejected before decoding. A null hdr would throw
      // NullPointerException at hdr.fieldSize instead of a CodecException.
      if (readBuffer == null
          || hdr.fieldSize < 0
          || readBuffer.getOffset() < 0
          || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
         throw new CodecException(ErrorCode.InvalidParameter);
      }

      boolean result = true;
      switch (hdr.fieldId) {
         case FIELD_ID_FLOW_RULE:
            // A nested message must arrive with a fixed length. A variable-length header for this
            // ID is a protocol error.
            if (hdr.isVarLen()) {
               throw new CodecException(ErrorCode.ProtocolError);
            }
            final FlowRuleUsername tmpVal = new FlowRuleUsername();
            // The rule is stored even when deserializeData returns false, and that false is passed
            // back to the caller.
            result = tmpVal.deserializeData(readBuffer);
            _valFlowRule = tmpVal;
            break;

         default:
            // Unknown IDs go to the base class, which decides whether the field is known there.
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
      // Base fields are written before this message's own field.
      super.serializeAllFields(writeTo);

      if (hasFlowRule()) {
         // The nested rule is encoded into a temporary buffer first, because appendField needs the
         // complete payload to frame it under ID 10.
         final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
         _valFlowRule.serializeData(tmpBuf);
         Codec.appendField(writeTo, tmpBuf, FIELD_ID_FLOW_RULE);
      }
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
      // A null source is rejected as a parameter error, not as a type mismatch.
      if (baseMsg == null)
          throw new CodecException(ErrorCode.InvalidParameter);

      // A base message whose type is missing or other than 270 throws instead of returning false.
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
   public AddMasFlowRule generate(final Message baseMsg) throws CodecException {
      // The boolean from deserializeFromBase is discarded. Failure is reported only through the
      // exception.
      final AddMasFlowRule msg = new AddMasFlowRule();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }
}
