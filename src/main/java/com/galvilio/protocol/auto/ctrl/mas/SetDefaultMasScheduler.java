package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * A request to set the default MAS scheduler.
 *
 */
public class SetDefaultMasScheduler extends Request
{
	/*
	 * Field enumerator
	 */
	public static final int FIELD_ID_HOST_ID = 10;
	public static final int FIELD_ID_SCHEDULER = 11;
	public static final int FIELD_ID_GROUP_INDEX = 12;
	
	// Value of the type field for this message
	public static final Integer DEF_TYPE = 250;
	
	/*
	 * Fields
	 */
	
	
	/**
	 * Host ID.
	 */
	private Short _valHostId = null;
	/**
	 * Scheduler.
	 */
	private Scheduler _valScheduler = null;
	/**
	 * Group index.
	 */
	private Byte _valGroupIndex = null;
	
	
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
	* Gets a flag indicating if scheduler field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasScheduler()
	{
	return (_valScheduler != null);
	}
	
	/**
	* Gets the value of the field: scheduler.
	*
	* @return Value of the field.
	*/
	public Scheduler getScheduler()
	{
	return _valScheduler;
	}
	/**
	* Sets the value of the field: scheduler.
	*
	* @param[in] newValue The value to use.
	*/
	public void setScheduler(Scheduler newValue)
	{
	_valScheduler = newValue;
	}
	/**
	* Unsets the field: scheduler.
	*/
	public void unsetScheduler()
	{
	_valScheduler = null;
	}
	
	/**
	* Gets a flag indicating if groupIndex field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasGroupIndex()
	{
	return (_valGroupIndex != null);
	}
	
	/**
	* Gets the value of the field: groupIndex.
	*
	* @return Value of the field, or 0 if it is not set.
	*/
	public Byte getGroupIndex()
	{
	// An unset group index reads as 0, so use hasGroupIndex() to tell an unset field from a real
	// index 0; the other getters here return null when unset.
	return (!hasGroupIndex()) ? 0 : _valGroupIndex;
	}
	/**
	* Sets the value of the field: groupIndex.
	*
	* @param[in] newValue The value to use.
	*/
	public void setGroupIndex(Byte newValue)
	{
	_valGroupIndex = newValue;
	}
	/**
	* Unsets the field: groupIndex.
	*/
	public void unsetGroupIndex()
	{
	_valGroupIndex = null;
	}
	
	/**
	* Clears this message, attempting to reset it to a state as if it was just constructed.
	*/
	@Override
	public void clear() {
		super.clear();
		_valHostId = null;
		_valScheduler = null;
		_valGroupIndex = null;
	}
	
	/**
	 * Validates this message.
	 * @throws CodecException If this message does not contain all required fields
	 *                        or if the type does not match.
	 * @remarks This function does not clear any internal fields.
	 */
	@Override
	public void validate() throws CodecException
	{
		super.validate();
		
		// The type must already be set, normally by setupDefines(); a message built by hand and
		// validated before that fails here with DefinedValueMismatch.
		if((!hasType()) || (!DEF_TYPE.equals(getType())))
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		// Only hostId and scheduler are required; groupIndex may be left out and is then simply
		// not written.
		if(!hasHostId())
		{
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		
		if(!hasScheduler())
		{
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		
	}
	
	/*
	 * Inherited public methods
	 */
	
	/**
	* Sets the defined values (the message type).
	*/
	@Override
	public void setupDefines() {
		super.setupDefines();
		
		setType(DEF_TYPE);
		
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
		// The field must run exactly to the end of the buffer, so the reader is expected to hand
		// over a buffer bounded to this one field; a size that leaves bytes over or falls short is
		// rejected, not skipped.
		if((readBuffer == null) ||
		   (hdr.fieldSize < 0) ||
		   (readBuffer.getOffset() < 0) ||
		   (readBuffer.getOffset()+hdr.fieldSize != readBuffer.getSize()))
		{
			throw new CodecException(ErrorCode.InvalidParameter);
		}
		
		switch(hdr.fieldId)
		{
			case FIELD_ID_HOST_ID:
				_valHostId = Codec.readShort(hdr, readBuffer);
				break;
			case FIELD_ID_SCHEDULER:
				_valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
				// A raw value that maps to no Scheduler constant comes back as null, which would
				// otherwise look like an unset field, so it is turned into InvalidData here.
				if (_valScheduler == null)
				{
					throw new CodecException(ErrorCode.InvalidData);
				}
				break;
			case FIELD_ID_GROUP_INDEX:
				_valGroupIndex = Codec.readByte(hdr, readBuffer);
				break;
			default:
				// Unknown field ids go to the base class, whose return value decides whether the
				// field counts as consumed.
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
		// Base fields are written first, then this message's fields in id order; fields that are
		// not set are left out of the output.
		super.serializeAllFields(writeTo);
		if(hasHostId())
		{
			Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
		}
		
		if(hasScheduler())
		{
			_valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
		}
		
		if(hasGroupIndex())
		{
			Codec.appendField(writeTo, _valGroupIndex, FIELD_ID_GROUP_INDEX);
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
		// The type is checked before copying anything, so a mismatched base message leaves this
		// instance untouched.
		if((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType())))
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		
		return super.deserializeFromBase(baseMsg);
	}
	
	/**
	 * Generates a SetDefaultMasScheduler message. The returned instance is initialized with baseMsg.
	 *
	 * @param baseMsg Base message to create type info from.
	 * @return a filled and initialized SetDefaultMasScheduler message
	 * @throws CodecException On error
	 */
	@Override
	public SetDefaultMasScheduler generate(Message baseMsg) throws CodecException
	{
		SetDefaultMasScheduler msg = new SetDefaultMasScheduler();
		// The boolean result is dropped; a mismatch still shows up as the exception thrown above.
		msg.deserializeFromBase(baseMsg);
		return msg;
	}
	
	
}
