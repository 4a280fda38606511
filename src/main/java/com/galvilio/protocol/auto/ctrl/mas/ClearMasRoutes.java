package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>Clear all, or selected, MAS routes.</p>
 */
public class ClearMasRoutes extends Request {
   /**
    ** Message Type.
    */
   public static final Integer DEF_TYPE         = 222;

   /**
    * Repeated field 11. Per the class summary, an empty list clears all routes and entries select
    * specific hosts.
    */
   public static final int    FIELD_ID_HOST_ID  = 11;  // Field ID.
   private List<Short> _valHostId = null;
   /**
    * <p>Checks if a 'hostId' field is set.</p>
    *
    ** @return 'True' if a hostId field is set; 'False' otherwise.
    */
   public boolean hasHostId() {
      // An empty but allocated list counts as not set.
      return countHostId() > 0;
   }
   /**
    * <p>Returns an existing list containing all the occurrences of the 'hostId'
    * field in this message.</p>
    * <p>If this field is not set, an empty list is created and added to this
    * message.</p>
    * <p>To check if the field is 'set' (i.e. it occurs in this message at least once) @ref hasHostId.</p>
    * <p>For lists that don't exist, the list is created when this method is called.
    * Than any element added to the list will be included in this object.</p>
    *
    * @return A list of values of the 'hostId' field.
    */
   public List<Short> getHostId() {
      // Lazily created, so the returned list can be filled directly and will be serialized.
      if (_valHostId == null) {
         _valHostId = new ArrayList<Short>();
      }
      return _valHostId;
   }
   /**
    * <p>Returns a number of occurrences of the 'hostId' field.</p>
    *
    * @return A number of occurrences of the 'hostId' field.
    */
   public int countHostId() {
      return (_valHostId == null) ? 0 : _valHostId.size();
   }
   /**
    * <p>Sets a new list of values of the 'hostId' field.</p>
    * <p>The reference to the provided list is saved in this message, so any changes done to the
    * list object will be reflected in the values in this message.</p>
    *
    * @param newValue New list of values of the 'hostId' field.
    */
   public void setHostId(final List<Short> newValue) {
      // The caller's list is shared, not copied.
      _valHostId = newValue;
   }
   /**
    * <p>Clears current list of values of an optional field 'hostId'.</p>
    * <p>The field will still have lists set, but the lists will be empty.</p>
    */
   public void unsetHostId() {
      // The list object stays attached and is only emptied, which also affects a list passed to
      // setHostId.
      if (_valHostId != null) {
         _valHostId.clear();
      }
   }
   /**
    ** Resets the message to a default state.
    */
   @Override
   public void clear() {
      super.clear();


      if (_valHostId != null) {
         _valHostId.clear();
      }
   }
   /**
    * <p>Verifies if the current message content is valid.</p>
    *
    * @throws CodecException If the current message is invalid (cannot be serialized or field values are unacceptable).
    */
   @Override
   public void validate() throws CodecException {
      super.validate();

      // No hostId entry is required. An empty list is a valid message of type 222.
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

      // Type 222 must be stored here, or validate() rejects the message.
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

      // The buffer must end exactly at this field. For example, offset 3 with fieldSize 2 requires
      // size 5.
      if (readBuffer == null
          || hdr.fieldSize < 0
          || readBuffer.getOffset() < 0
          || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
         throw new CodecException(ErrorCode.InvalidParameter);
      }

      boolean result = true;
      switch (hdr.fieldId) {
         case FIELD_ID_HOST_ID:
            // Each field 11 adds one short. Duplicates are kept as separate entries.
            final Short tmpVal = Codec.readShort(hdr, readBuffer);
            if (_valHostId == null) {
               _valHostId = new ArrayList<Short>();
            }
            // Appending at size() preserves arrival order.
            _valHostId.add(_valHostId.size(), tmpVal);
            break;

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
      super.serializeAllFields(writeTo);

      // Each hostId is written as its own field 11, in list order. An empty list writes none.
      final int lSize = countHostId();
      for(int i = 0; i < lSize; i++) {
         final Short listElem = _valHostId.get(i);
         Codec.appendField(writeTo, listElem, FIELD_ID_HOST_ID);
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
      // A null source throws before the type is read.
      if (baseMsg == null)
          throw new CodecException(ErrorCode.InvalidParameter);

      // Only type 222 is accepted here. Any other type throws.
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
   public ClearMasRoutes generate(final Message baseMsg) throws CodecException {
      // The boolean result is ignored. Failures arrive only as exceptions.
      final ClearMasRoutes msg = new ClearMasRoutes();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }
}
