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
 * A request to set the iface rate limit for the MAS.
 *
 */
public class SetMasIfaceRateLimit extends Request
{
	/*
	 * Field enumerator
	 */
	public static final int FIELD_ID_HOST_ID = 10;
	public static final int FIELD_ID_IFACE_INDEX = 11;
	public static final int FIELD_ID_DOWN_LIMIT = 12;
	public static final int FIELD_ID_UP_LIMIT = 13;
	
	// Value of the type field for this message
	public static final Integer DEF_TYPE = 401;
	
	/*
	 * Fields
	 */
	
	
	/**
	 * Host ID.
	 */
	private Short _valHostId = null;
	/**
	 * Iface index.
	 */
	private Byte _valIfaceIndex = null;
	/**
	 * Download limit for iface.
	 */
	private Integer _valDownLimit = null;
	/**
	 * Upload limit for iface.
	 */
	private Integer _valUpLimit = null;
	
	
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
	* Gets a flag indicating if ifaceIndex field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasIfaceIndex()
	{
	return (_valIfaceIndex != null);
	}
	
	/**
	* Gets the value of the field: ifaceIndex.
	*
	* @return Value of the field.
	*/
	public Byte getIfaceIndex()
	{
	return _valIfaceIndex;
	}
	/**
	* Sets the value of the field: ifaceIndex.
	*
	* @param[in] newValue The value to use.
	*/
	public void setIfaceIndex(Byte newValue)
	{
	_valIfaceIndex = newValue;
	}
	/**
	* Unsets the field: ifaceIndex.
	*/
	public void unsetIfaceIndex()
	{
	_valIfaceIndex = null;
	}
	
	/**
	* Gets a flag indicating if downLimit field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasDownLimit()
	{
	return (_valDownLimit != null);
	}
	
	/**
	* Gets the value of the field: downLimit.
	*
	* @return Value of the field.
	*/
	public Integer getDownLimit()
	{
	return _valDownLimit;
	}
	/**
	* Sets the value of the field: downLimit.
	*
	* @param[in] newValue The value to use.
	*/
	public void setDownLimit(Integer newValue)
	{
	_valDownLimit = newValue;
	}
	/**
	* Unsets the field: downLimit.
	*/
	public void unsetDownLimit()
	{
	_valDownLimit = null;
	}
	
	/**
	* Gets a flag indicating if upLimit field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasUpLimit()
	{
	return (_valUpLimit != null);
	}
	
	/**
	* Gets the value of the field: upLimit.
	*
	* @return Value of the field.
	*/
	public Integer getUpLimit()
	{
	return _valUpLimit;
	}
	/**
	* Sets the value of the field: upLimit.
	*
	* @param[in] newValue The value to use.
	*/
	public void setUpLimit(Integer newValue)
	{
	_valUpLimit = newValue;
	}
	/**
	* Unsets the field: upLimit.
	*/
	public void unsetUpLimit()
	{
	_valUpLimit = null;
	}
	
	/**
	* Clears this message, attempting to reset it to a state as if it was just constructed.
	*/
	@Override
	public void clear() {
		super.clear();
		_valHostId = null;
		_valIfaceIndex = null;
		_valDownLimit = null;
		_valUpLimit = null;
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
		
		if((!hasType()) || (!DEF_TYPE.equals(getType())))
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		// hostId and ifaceIndex are required; a missing down or up limit is allowed and is just
		// not sent.
		if(!hasHostId())
		{
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		
		// Only presence is checked; no range is enforced for the index or for the limits.
		if(!hasIfaceIndex())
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
			case FIELD_ID_IFACE_INDEX:
				_valIfaceIndex = Codec.readByte(hdr, readBuffer);
				break;
			case FIELD_ID_DOWN_LIMIT:
				// Both limits use the same integer reader; there is no check that a value read is
				// non-negative.
				_valDownLimit = Codec.readInteger(hdr, readBuffer);
				break;
			case FIELD_ID_UP_LIMIT:
				_valUpLimit = Codec.readInteger(hdr, readBuffer);
				break;
			default:
				// Field ids not listed here go to the base class, whose result is returned
				// unchanged.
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
		// Base fields come first, then host, iface index, down and up limit, each written only if
		// set.
		super.serializeAllFields(writeTo);
		if(hasHostId())
		{
			Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
		}
		
		if(hasIfaceIndex())
		{
			Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
		}
		
		if(hasDownLimit())
		{
			Codec.appendField(writeTo, _valDownLimit, FIELD_ID_DOWN_LIMIT);
		}
		
		if(hasUpLimit())
		{
			Codec.appendField(writeTo, _valUpLimit, FIELD_ID_UP_LIMIT);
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
		// The type is compared before the base copy runs, so a mismatched message never fills this
		// one.
		if((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType())))
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		
		return super.deserializeFromBase(baseMsg);
	}
	
	/**
	 * Generates a SetMasIfaceRateLimit message. The returned instance is initialized with baseMsg.
	 *
	 * @param baseMsg Base message to create type info from.
	 * @return a filled and initialized SetMasIfaceRateLimit message
	 * @throws CodecException On error
	 */
	@Override
	public SetMasIfaceRateLimit generate(Message baseMsg) throws CodecException
	{
		SetMasIfaceRateLimit msg = new SetMasIfaceRateLimit();
		// The boolean result is ignored; errors reach the caller only as exceptions.
		msg.deserializeFromBase(baseMsg);
		return msg;
	}
	
	
}
