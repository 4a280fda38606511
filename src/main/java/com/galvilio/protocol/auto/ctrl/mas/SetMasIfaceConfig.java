package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.IfaceExtConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * A request to set external MAS interface configuration.
 *
 */
public class SetMasIfaceConfig extends Request
{
	/*
	 * Field enumerator
	 */
	public static final int FIELD_ID_HOST_ID = 10;
	public static final int FIELD_ID_DATA = 11;
	
	// Value of the type field for this message
	public static final Integer DEF_TYPE = 240;
	
	/*
	 * Embedded Messages
	 */
	public static class IfaceActionConfig extends IfaceExtConfig {
	
		/**
		 * This id sits in the embedded config's own field space, apart from the outer message's
		 * ids 10 and 11.
		 */
		public static final int FIELD_ID_ACTION = 20;
	
		/*
		 * Fields
		 */
	
		/**
		 * Action to perform on the interface.
		 */
		private IfaceAction _valAction = null;
	
		/*
		 * Methods
		 */
		/**
		* Gets a flag indicating if action field is set.
		*
		* @return <b>true</b> if the field is set.
		*/
		public boolean hasAction()
		{
			return (_valAction != null);
		}
	
		/**
		* Gets the value of the field: action.
		*
		* @return Value of the field.
		*/
		public IfaceAction getAction()
		{
			return _valAction;
		}
		/**
		* Sets the value of the field: action.
		*
		* @param[in] newValue The value to use.
		*/
		public void setAction(IfaceAction newValue)
		{
			_valAction = newValue;
		}
		/**
		* Unsets the field: action.
		*/
		public void unsetAction()
		{
			_valAction = null;
		}
	
		/**
		* Clears this message, attempting to reset it to a state as if it was just constructed.
		*/
		@Override
		public void clear() {
			super.clear();
			_valAction = null;
		}
	
		/**
		 * Validates this message.
		 * @throws CodecException If this message does not contain all required fields
		 *                        or if any value is out of range.
		 * @remarks This function does not clear any internal fields.
		 */
		@Override
		public void validate() throws CodecException
		{
			// The action is optional here; only the checks of IfaceExtConfig apply.
			super.validate();
		}
	
		/*
		 * Inherited public methods
		 */
	
		/**
		* Sets the defined values.
		*/
		@Override
		public void setupDefines() {
			super.setupDefines();
		}
	
		/**
		 * Deserializes a field into this message.
		 *
		 * Fields not defined in this message are passed to the base class.
		 *
		 * @param hdr     Field header describing the field.
		 * @param readBuffer    Reader object positioned to the beginning of field's data.
		 * @return true if field was deserialized, false otherwise.
		 * @throws CodecException On errors during deserialization.
		 */
		@Override
		protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
		{
			boolean retVal = true;
	
			assert(readBuffer != null);
			assert(readBuffer.getOffset() >= 0);
			if((readBuffer == null) ||
					(hdr.fieldSize < 0) ||
					(readBuffer.getOffset() < 0) ||
					(readBuffer.getOffset()+hdr.fieldSize != readBuffer.getSize()))
			{
				throw new CodecException(ErrorCode.InvalidParameter);
			}
	
			switch(hdr.fieldId)
			{
				case FIELD_ID_ACTION:
					// Numbers outside -1..3 give null and end as InvalidData, while -1 (Invalid)
					// is accepted as a real value.
					_valAction = IfaceAction.deserializeEnum(hdr, readBuffer);
					if (_valAction == null)
					{
						throw new CodecException(ErrorCode.InvalidData);
					}
					break;
				default:
					retVal = super.deserializeField(hdr, readBuffer);
					break;
			}
	
			return retVal;
		}
	
		/**
		 * Write data to an OutputStream
		 *
		 * @param writeTo   OutputStream to use
		 *
		 * @throws CodecException On error
		 * @throws IOException On error
		 */
		@Override
		protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
		{
			super.serializeAllFields(writeTo);
			if(hasAction())
			{
				_valAction.serializeEnum(writeTo, FIELD_ID_ACTION);
			}
		}
	}
	
	/**
	 * Action to perform on the interface.
	 */
	public enum IfaceAction {
		Invalid (-1),
		DoNothing (0),
		Enable (1),
		Restart (2),
		Disable (3);
	
		public static IfaceAction getDefault() {
			return IfaceAction.Invalid;
		}
	
		public static IfaceAction deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
			return createFromRaw(Codec.readInteger(hdr, readBuffer));
		}
	
		public static IfaceAction createFromRaw(Integer rawValue) {
			IfaceAction retVal = null;
			// Unboxing a null rawValue in this switch throws NullPointerException, not null.
			switch (rawValue) {
				case -1:
					retVal = Invalid;
					break;
				case 0:
					retVal = DoNothing;
					break;
				case 1:
					retVal = Enable;
					break;
				case 2:
					retVal = Restart;
					break;
				case 3:
					retVal = Disable;
					break;
				default:
					// Returning null, not Invalid, lets callers tell an unknown wire value from an
					// explicit -1.
					return null;
			}
			return retVal;
		}
	
		public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
			Codec.appendField(writeTo, value, fieldId);
		}
	
		@Override
		public String toString() {
			String retVal;
			switch (this) {
				case Invalid:
					retVal = "Invalid";
					break;
				case DoNothing:
					retVal = "DoNothing";
					break;
				case Enable:
					retVal = "Enable";
					break;
				case Restart:
					retVal = "Restart";
					break;
				case Disable:
					retVal = "Disable";
					break;
				default:
					retVal = "Unknown";
					break;
			}
	
			return retVal;
		}
	
		private Integer value;
		IfaceAction(int value) { this.value = value; }
	}
	
	/*
	 * Fields
	 */
	
	
	/**
	 * Host ID.
	 */
	private Short _valHostId = null;
	/**
	 * List of iface action configuration.
	 */
	private List<IfaceActionConfig> _valData = null;
	
	
	/*
	 * Methods
	 */
	/**
	* Gets a flag indicating if hostId field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasHostId()
	{
	return (_valHostId != null);
	}
	
	/**
	* Gets the value of the field: hostId.
	*
	* @return Value of the field.
	*/
	public Short getHostId()
	{
	return _valHostId;
	}
	/**
	* Sets the value of the field: hostId.
	*
	* @param[in] newValue The value to use.
	*/
	public void setHostId(Short newValue)
	{
	_valHostId = newValue;
	}
	/**
	* Unsets the field: hostId.
	*/
	public void unsetHostId()
	{
	_valHostId = null;
	}
	
	/**
	* Gets a flag indicating if data field is set.
	*
	* @return <b>true</b> if the field is set and includes at least one value.
	*/
	public boolean hasData()
	{
	// A list that exists but is empty counts as unset, the same as a null list.
	return (countData() > 0);
	}

	/**
	* Gets the list of values of this field: data.
	*
	* @return Reference to this field's list of values.
	*/
	public List<IfaceActionConfig> getData()
	{
		// The list is made on first use, so the caller can add to it directly; the returned list
		// is the field itself, not a copy.
		if(_valData == null)
		{
			_valData = new ArrayList<IfaceActionConfig>();
		}
		return _valData;
	}

	/**
	* Returns how many values this field has.
	* @return Number of the field's values.
	*/
	public int countData()
	{
		return (_valData == null) ? 0 : _valData.size();
	}

	/**
	* Sets (replaces) the list of values of field: data.
	*
	* @remarks The list is simply used as a new field's list of values.
	* Lists are not merged.
	*
	* @param[in] newValue The list of values to use.
	*/
	public void setData(List<IfaceActionConfig> newValue)
	{
	// The given list is kept by reference, so later changes by the caller change this message;
	// null is allowed and means no values.
	_valData = newValue;
	}
	/**
	* Clears (removes all values of this field) the field: data.
	*/
	public void unsetData()
	{
		if(_valData != null)
		{
			// Emptying instead of dropping keeps any list reference a caller got from getData()
			// tied to this message.
			_valData.clear();
		}
	}
	
	/**
	* Clears this message, attempting to reset it to a state as if it was just constructed.
	*/
	@Override
	public void clear() {
		super.clear();
		_valHostId = null;
		if(_valData != null)
		{
			_valData.clear();
		}
	}
	
	/**
	 * Validates this message.
	 * @throws CodecException If this message does not contain all required fields
	 *                        or if any value is out of range.
	 * @remarks This function does not clear any internal fields.
	 */
	@Override
	public void validate() throws CodecException
	{
		super.validate();
		
		if((!hasType()) || (!DEF_TYPE.equals(getType())))
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		if(!hasHostId())
		{
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		
		
		// Validate data
		if(countData() < 1)
		{
			throw new CodecException(ErrorCode.ListSizeOutOfRange);
		}
		int count = countData();
		for( int i=0; i<count; i++)
		{
			// Entries are not checked for null here, so a null element set through getData() or
			// setData() fails this loop.
			IfaceActionConfig iface = _valData.get(i);
			iface.validate();
		}
	}
	
	/*
	 * Inherited public methods
	 */
	
	/**
	* Sets the defined values (the message type and those of the list elements).
	*/
	@Override
	public void setupDefines() {
		super.setupDefines();
		
		setType(DEF_TYPE);
		
		// Null entries are skipped here, yet validate() and serializeAllFields() do not skip them.
		int count = countData();
		for(int i=0; i<count; i++ )
		{
			if(_valData.get(i) != null)
			{
				_valData.get(i).setupDefines();
			}
		}
	}
	
	/**
	 * Deserializes a field into this message.
	 *
	 * Fields not defined in this message are passed to the base class.
	 *
	 * @param hdr     Field header describing the field.
	 * @param readBuffer    Reader object positioned to the beginning of field's data.
	 * @return true if field was deserialized, false otherwise.
	 * @throws CodecException On errors during deserialization.
	 */
	@Override
	protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
	{
		// Starts false, unlike the plain-field messages, because the result of the nested
		// deserialize decides it; hostId sets it true itself.
		boolean retVal = false;
		
		assert(readBuffer != null);
		assert(readBuffer.getOffset() >= 0);
		if((readBuffer == null) ||
				(hdr.fieldSize < 0) ||
				(readBuffer.getOffset() < 0) ||
				(readBuffer.getOffset()+hdr.fieldSize != readBuffer.getSize()))
		{
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		
		switch(hdr.fieldId)
		{
			case FIELD_ID_DATA:
				// A list entry is a nested message and must be sent with a fixed length; a
				// variable-length header is a protocol error.
				if(hdr.isVarLen())
				{
					throw new CodecException(ErrorCode.ProtocolError);
				}
				else
				{
					IfaceActionConfig tmpVal = new IfaceActionConfig();
					// The entry is added even when deserializeData returns false, and the false
					// result goes back to the caller.
					retVal = tmpVal.deserializeData(readBuffer);
					if(_valData == null) _valData =  new ArrayList<IfaceActionConfig>();
					// Each FIELD_ID_DATA field adds one entry, so repeated fields build up the
					// list in arrival order.
					_valData.add(_valData.size(), tmpVal);
				}
				break;
			case FIELD_ID_HOST_ID:
				_valHostId = Codec.readShort(hdr, readBuffer);
				retVal = true;
				break;
			default:
				retVal = super.deserializeField(hdr, readBuffer);
				break;
		}
		
		return retVal;
	}
	
	/**
	 * Write data to an OutputStream
	 *
	 * @param writeTo   OutputStream to use
	 *
	 * @throws CodecException On error
	 * @throws IOException On error
	 */
	@Override
	protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
	{
		super.serializeAllFields(writeTo);
		if(hasHostId())
		{
			Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
		}
		
		int count = countData();
		for(int i=0; i<count; i++)
		{
			IfaceActionConfig listElem = _valData.get(i);
			// Each entry is written into its own buffer first so it can be added as one field,
			// with its size known, under FIELD_ID_DATA.
			ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
			listElem.serializeData(tmpBuf);
			Codec.appendField(writeTo, tmpBuf, FIELD_ID_DATA);
		}
	}
	
	/**
	 * Fills this message from a generic Message, if its type matches this message's type.
	 *
	 * @param baseMsg Base message to fill data from.
	 *
	 * @return True if this message was filled, false otherwise.
	 *
	 * @throws CodecException On error (invalid param, type mismatch, etc)
	 */
	@Override
	public boolean deserializeFromBase(Message baseMsg) throws CodecException
	{
		if(baseMsg == null)
		{
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		if((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType())))
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		
		return super.deserializeFromBase(baseMsg);
	}
	
	/**
	 * Generates a SetMasIfaceConfig message. The returned instance is initialized with baseMsg.
	 *
	 * @param baseMsg Base message to create type info from.
	 * @return a filled and initialized SetMasIfaceConfig message
	 * @throws CodecException On error
	 */
	@Override
	public SetMasIfaceConfig generate(Message baseMsg) throws CodecException
	{
		SetMasIfaceConfig msg = new SetMasIfaceConfig();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}
	
	
}
