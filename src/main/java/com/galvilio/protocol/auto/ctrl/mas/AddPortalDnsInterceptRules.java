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
 * <p>The parameter to provide Portal DNS rules for the router to intercept.</p>
 */
public class AddPortalDnsInterceptRules extends Request {
   /**
    ** Message Type.
    */
   public static final Integer DEF_TYPE         = 281;

   /**
    * This ID repeats: each hostname is sent as its own field 10, and the list order is the wire
    * order.
    */
   public static final int    FIELD_ID_INTERCEPT_HOSTNAMES  = 10;  // Field ID.
   private List<String> _valInterceptHostnames = null;
   /**
    * <p>Checks if a 'interceptHostnames' field is set.</p>
    *
    ** @return 'True' if a interceptHostnames field is set; 'False' otherwise.
    */
   public boolean hasInterceptHostnames() {
      // An allocated but empty list counts as unset.
      return countInterceptHostnames() > 0;
   }
   /**
    * <p>Returns an existing list containing all the occurrences of the 'interceptHostnames'
    * field in this message.</p>
    * <p>If this field is not set, an empty list is created and added to this
    * message.</p>
    * <p>To check if the field is 'set' (i.e. it occurs in this message at least once) @ref hasInterceptHostnames.</p>
    * <p>For lists that don't exist, the list is created when this method is called.
    * Than any element added to the list will be included in this object.</p>
    *
    * @return A list of values of the 'interceptHostnames' field.
    */
   public List<String> getInterceptHostnames() {
      // The list is created on first access, so calling this getter never returns null.
      if (_valInterceptHostnames == null) {
         _valInterceptHostnames = new ArrayList<String>();
      }
      return _valInterceptHostnames;
   }
   /**
    * <p>Returns a number of occurrences of the 'interceptHostnames' field.</p>
    *
    * @return A number of occurrences of the 'interceptHostnames' field.
    */
   public int countInterceptHostnames() {
      return (_valInterceptHostnames == null) ? 0 : _valInterceptHostnames.size();
   }
   /**
    * <p>Sets a new list of values of the 'interceptHostnames' field.</p>
    * <p>The reference to the provided list is saved in this message, so any changes done to the
    * list object will be reflected in the values in this message.</p>
    *
    * @param newValue New list of values of the 'interceptHostnames' field.
    */
   public void setInterceptHostnames(final List<String> newValue) {
      // Keeps the caller's list itself. Later edits to that list change this message, and a null
      // argument makes the field unset.
      _valInterceptHostnames = newValue;
   }
   /**
    * <p>Clears current list of values of an optional field 'interceptHostnames'.</p>
    * <p>The field will still have lists set, but the lists will be empty.</p>
    */
   public void unsetInterceptHostnames() {
      // Empties the list but keeps the object. Because set stores the caller's list, this also
      // empties the caller's list.
      if (_valInterceptHostnames != null) {
         _valInterceptHostnames.clear();
      }
   }
   /**
    ** Resets the message to a default state.
    */
   @Override
   public void clear() {
      super.clear();


      // The list object is kept and emptied, not dropped, so references obtained earlier stay
      // bound to this message.
      if (_valInterceptHostnames != null) {
         _valInterceptHostnames.clear();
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

      if(!hasType() || !DEF_TYPE.equals(getType())) {
         throw new CodecException(ErrorCode.DefinedValueMismatch);
      }

      // At least one hostname is required. Zero entries, including a null list, fail with
      // ListSizeOutOfRange.
      final int interceptHostnames_szTmp = countInterceptHostnames();

      if (interceptHostnames_szTmp < 1)
         throw new CodecException(ErrorCode.ListSizeOutOfRange);

   }
   /**
    * <p>Initializes the internal values.</p>
    * <p>This method might be useful if some of the fields have special
    * meanings if they are 'set' to a value that's equal to the 'default' value.</p>
    */
   @Override
   public void setupDefines() {
      super.setupDefines();

      // The type must be 281 for validate() and deserializeFromBase() to accept this message.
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

      // The payload must end the buffer exactly. For example, offset 0 with fieldSize 9 requires
      // size 9.
      if (readBuffer == null
          || hdr.fieldSize < 0
          || readBuffer.getOffset() < 0
          || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
         throw new CodecException(ErrorCode.InvalidParameter);
      }

      boolean result = true;
      switch (hdr.fieldId) {
         case FIELD_ID_INTERCEPT_HOSTNAMES:
            // Each occurrence of field 10 appends one string. Repeated fields accumulate and are
            // not replaced.
            final String tmpVal = Codec.readString(hdr, readBuffer);
            if (_valInterceptHostnames == null) {
               _valInterceptHostnames = new ArrayList<String>();
            }
            // Appending at size() keeps elements in arrival order, so decoding and then encoding
            // preserves the order.
            _valInterceptHostnames.add(_valInterceptHostnames.size(), tmpVal);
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

      // Each element is written as a separate field with the same ID. An empty list writes nothing
      // for this field.
      final int lSize = countInterceptHostnames();
      for(int i = 0; i < lSize; i++) {
         final String listElem = _valInterceptHostnames.get(i);
         Codec.appendField(writeTo, listElem, FIELD_ID_INTERCEPT_HOSTNAMES);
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
      // A null source throws InvalidParameter before any type check.
      if (baseMsg == null)
          throw new CodecException(ErrorCode.InvalidParameter);

      // Type 281 is required. A mismatch throws rather than returning false.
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
   public AddPortalDnsInterceptRules generate(final Message baseMsg) throws CodecException {
      // A failed copy throws. The returned boolean is ignored here.
      final AddPortalDnsInterceptRules msg = new AddPortalDnsInterceptRules();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }
}
