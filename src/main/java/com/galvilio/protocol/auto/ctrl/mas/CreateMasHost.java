package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.IfaceExtConfig;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>Create a new Host instance in MAS.</p>
 */
public class CreateMasHost extends Request {
   /**
    ** Message Type.
    */
   public static final Integer DEF_TYPE            = 230;

   /**
    * Field IDs are not in declaration order. Serialization writes 11, 12, 13, 14 in that sequence.
    */
   public static final int    FIELD_ID_DEFAULT_SCHEDULER    = 11;  // Field ID.
   public static final int    FIELD_ID_IFACE_CONFIG         = 13;  // Field ID.
   public static final int    FIELD_ID_REQUESTED_HOST_ID    = 14;  // Field ID.
   public static final int    FIELD_ID_SCHED_GROUP_INDEX    = 12;  // Field ID.
   private Scheduler _valDefaultScheduler = null;
   /**
    * A null value means unset. The getter reports unset as 0.
    */
   private Byte _valSchedGroupIndex = null;
   private List<IfaceExtConfig> _valIfaceConfig = null;
   private Short _valRequestedHostId = null;
   /**
    * <p>Checks if a 'defaultScheduler' field is set.</p>
    *
    ** @return 'True' if a defaultScheduler field is set; 'False' otherwise.
    */
   public boolean hasDefaultScheduler() {
      return _valDefaultScheduler != null;
   }
   /**
    * <p>Returns a current value of the 'defaultScheduler' field.</p>
    *
    * @return A current value of the 'defaultScheduler' field.
    */
   public Scheduler getDefaultScheduler() {
      return _valDefaultScheduler;
   }
   /**
    * <p>Sets a new value for the 'defaultScheduler' field.</p>
    *
    * @param newValue New value to set.
    */
   public void setDefaultScheduler(final Scheduler newValue) {
      _valDefaultScheduler = newValue;
   }
   /**
    * <p>Resets an optional field to and 'unset' state.</p>
    */
   public void unsetDefaultScheduler() {
      _valDefaultScheduler = null;
   }
   /**
    * <p>Checks if a 'schedGroupIndex' field is set.</p>
    *
    ** @return 'True' if a schedGroupIndex field is set; 'False' otherwise.
    */
   public boolean hasSchedGroupIndex() {
      return _valSchedGroupIndex != null;
   }
   /**
    * <p>Returns a current value of the 'schedGroupIndex' field.</p>
    *
    * @return A current value of the 'schedGroupIndex' field.
    */
   public Byte getSchedGroupIndex() {
      // An unset index reads as 0, so use hasSchedGroupIndex() to tell unset apart from an
      // explicit 0.
      return !hasSchedGroupIndex() ? (byte)0 : _valSchedGroupIndex;
   }
   /**
    * <p>Sets a new value for the 'schedGroupIndex' field.</p>
    *
    * @param newValue New value to set.
    */
   public void setSchedGroupIndex(final Byte newValue) {
      _valSchedGroupIndex = newValue;
   }
   /**
    * <p>Resets an optional field to and 'unset' state.</p>
    */
   public void unsetSchedGroupIndex() {
      _valSchedGroupIndex = null;
   }
   /**
    * <p>Checks if a 'ifaceConfig' field is set.</p>
    *
    ** @return 'True' if a ifaceConfig field is set; 'False' otherwise.
    */
   public boolean hasIfaceConfig() {
      return countIfaceConfig() > 0;
   }
   /**
    * <p>Returns an existing list containing all the occurrences of the 'ifaceConfig'
    * field in this message.</p>
    * <p>If this field is not set, an empty list is created and added to this
    * message.</p>
    * <p>To check if the field is 'set' (i.e. it occurs in this message at least once) @ref hasIfaceConfig.</p>
    * <p>For lists that don't exist, the list is created when this method is called.
    * Than any element added to the list will be included in this object.</p>
    *
    * @return A list of values of the 'ifaceConfig' field.
    */
   public List<IfaceExtConfig> getIfaceConfig() {
      if (_valIfaceConfig == null) {
         _valIfaceConfig = new ArrayList<IfaceExtConfig>();
      }
      return _valIfaceConfig;
   }
   /**
    * <p>Returns a number of occurrences of the 'ifaceConfig' field.</p>
    *
    * @return A number of occurrences of the 'ifaceConfig' field.
    */
   public int countIfaceConfig() {
      return (_valIfaceConfig == null) ? 0 : _valIfaceConfig.size();
   }
   /**
    * <p>Sets a new list of values of the 'ifaceConfig' field.</p>
    * <p>The reference to the provided list is saved in this message, so any changes done to the
    * list object will be reflected in the values in this message.</p>
    *
    * @param newValue New list of values of the 'ifaceConfig' field.
    */
   public void setIfaceConfig(final List<IfaceExtConfig> newValue) {
      // The list reference is shared with the caller, not copied.
      _valIfaceConfig = newValue;
   }
   /**
    * <p>Clears current list of values of an optional field 'ifaceConfig'.</p>
    * <p>The field will still have lists set, but the lists will be empty.</p>
    */
   public void unsetIfaceConfig() {
      // Empties the list but keeps it, which also empties a list passed to setIfaceConfig.
      if (_valIfaceConfig != null) {
         _valIfaceConfig.clear();
      }
   }
   /**
    * <p>Checks if a 'requestedHostId' field is set.</p>
    *
    ** @return 'True' if a requestedHostId field is set; 'False' otherwise.
    */
   public boolean hasRequestedHostId() {
      return _valRequestedHostId != null;
   }
   /**
    * <p>Returns a current value of the 'requestedHostId' field.</p>
    *
    * @return A current value of the 'requestedHostId' field.
    */
   public Short getRequestedHostId() {
      return _valRequestedHostId;
   }
   /**
    * <p>Sets a new value for the 'requestedHostId' field.</p>
    *
    * @param newValue New value to set.
    */
   public void setRequestedHostId(final Short newValue) {
      _valRequestedHostId = newValue;
   }
   /**
    * <p>Resets an optional field to and 'unset' state.</p>
    */
   public void unsetRequestedHostId() {
      _valRequestedHostId = null;
   }
   /**
    * <p>Checks if a 'enableIfaces' field is set.</p>
    *
    ** @return 'True' if a enableIfaces field is set; 'False' otherwise.
    */
   public boolean hasEnableIfaces() {
      // True whenever the base bit storage holds any value, even when bit 8 was never written. For
      // example, storage 0x001 reports set but reads false.
      return hasBitStorage();
   }
   /**
    * <p>Returns a current value of the 'enableIfaces' field.</p>
    *
    * @return A current value of the 'enableIfaces' field.
    */
   public Boolean getEnableIfaces() {
      // enableIfaces is bit 8 of the shared bit storage. For example, storage 0x101 gives true and
      // 0x0FF gives false.
      return (!hasEnableIfaces()) ? false : (1 == ((getBitStorage() >> 8) & 1));
   }
   /**
    * <p>Sets a new value for the 'enableIfaces' field.</p>
    *
    * @param newValue New value to set.
    */
   public void setEnableIfaces(final Boolean newValue) {
      // The other bits are preserved. With no storage yet, writing starts from 0, so setting true
      // stores 0x100.
      int curVal = (hasBitStorage()) ? getBitStorage() : 0;
      // newValue must not be null, because unboxing a null Boolean throws NullPointerException.
      if(newValue) {
         setBitStorage(curVal | 0x100);
      } else {
         // Clearing still creates the storage, so hasEnableIfaces() becomes true with value false.
         setBitStorage(curVal & ~0x100);
      }
   }
   /**
    ** Resets the message to a default state.
    */
   @Override
   public void clear() {
      // The enableIfaces bit lives in base storage, so only super.clear() can reset it.
      super.clear();

      _valDefaultScheduler = null;
      _valSchedGroupIndex = null;

      // The list is kept and emptied, not dropped.
      if (_valIfaceConfig != null) {
         _valIfaceConfig.clear();
      }
      _valRequestedHostId = null;
   }
   /**
    * <p>Verifies if the current message content is valid.</p>
    *
    * @throws CodecException If the current message is invalid (cannot be serialized or field values are unacceptable).
    */
   @Override
   public void validate() throws CodecException {
      super.validate();

      // The type must be 230. All other fields are optional.
      if(!hasType() || !DEF_TYPE.equals(getType())) {
         throw new CodecException(ErrorCode.DefinedValueMismatch);
      }


      // Every interface config element must validate. A null element would throw
      // NullPointerException here.
      if (hasIfaceConfig()) {
         final int ifaceConfig_szTmp = countIfaceConfig();

         for(int i = 0; i < ifaceConfig_szTmp; i++) {
            final IfaceExtConfig ifaceConfig = _valIfaceConfig.get(i);
            ifaceConfig.validate();
         }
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

      setType(DEF_TYPE);


      // Null list entries are skipped here, although validate() would still fail on them.
      final int ifaceConfig_szTmp = countIfaceConfig();

      for(int i = 0; i < ifaceConfig_szTmp; i++) {
         if (_valIfaceConfig.get(i) != null) {
            _valIfaceConfig.get(i).setupDefines();
         }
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
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      // The buffer must end exactly at this field. For example, offset 8 with fieldSize 16
      // requires size 24.
      if (readBuffer == null
          || hdr.fieldSize < 0
          || readBuffer.getOffset() < 0
          || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
         throw new CodecException(ErrorCode.InvalidParameter);
      }

      boolean result = true;
      switch (hdr.fieldId) {
         case FIELD_ID_DEFAULT_SCHEDULER:
            _valDefaultScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
            // An enum code that maps to no Scheduler is treated as invalid data, not as unset.
            if (_valDefaultScheduler == null) {
               throw new CodecException(ErrorCode.InvalidData);
            }
            break;

         case FIELD_ID_SCHED_GROUP_INDEX:
            // A later occurrence of a single-value field overwrites the earlier one.
            _valSchedGroupIndex = Codec.readByte(hdr, readBuffer);
            break;

         case FIELD_ID_IFACE_CONFIG:
            // Nested interface configs must be fixed-length. A variable-length header is a
            // protocol error.
            if (hdr.isVarLen()) {
               throw new CodecException(ErrorCode.ProtocolError);
            }
            final IfaceExtConfig tmpVal = new IfaceExtConfig();
            // The element is appended even when deserializeData returns false, and that false is
            // returned.
            result = tmpVal.deserializeData(readBuffer);
            if (_valIfaceConfig == null) {
               _valIfaceConfig = new ArrayList<IfaceExtConfig>();
            }
            // Appended in arrival order, so each repeated field 13 adds one element.
            _valIfaceConfig.add(_valIfaceConfig.size(), tmpVal);
            break;

         case FIELD_ID_REQUESTED_HOST_ID:
            _valRequestedHostId = Codec.readShort(hdr, readBuffer);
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

      if (hasDefaultScheduler()) {
         // The enum writes its own field framing under ID 11.
         _valDefaultScheduler.serializeEnum(writeTo, FIELD_ID_DEFAULT_SCHEDULER);
      }

      if (hasSchedGroupIndex()) {
         Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
      }

      final int lSize = countIfaceConfig();
      for(int i = 0; i < lSize; i++) {
         final IfaceExtConfig listElem = _valIfaceConfig.get(i);
         // Each config gets a fresh buffer, so one element's bytes never leak into the next field
         // 13.
         final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
         listElem.serializeData(tmpBuf);
         Codec.appendField(writeTo, tmpBuf, FIELD_ID_IFACE_CONFIG);
      }

      if (hasRequestedHostId()) {
         Codec.appendField(writeTo, _valRequestedHostId, FIELD_ID_REQUESTED_HOST_ID);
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
      // Null is rejected before the type check.
      if (baseMsg == null)
          throw new CodecException(ErrorCode.InvalidParameter);

      // Only type 230 is accepted. Any other type throws.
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
   public CreateMasHost generate(final Message baseMsg) throws CodecException {
      // The boolean result is ignored. The returned message was not passed through validate()
      // here.
      final CreateMasHost msg = new CreateMasHost();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }
}
