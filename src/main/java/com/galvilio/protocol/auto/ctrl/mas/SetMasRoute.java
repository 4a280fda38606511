package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.HostRoute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * A request to set a MAS route.
 *
 */
public class SetMasRoute extends Request
{
	/*
	 * Field enumerator
	 */
	public static final int FIELD_ID_ROUTE = 11;
	
	// Value of the type field for this message
	public static final Integer DEF_TYPE = 223;
	
	/*
	 * Fields
	 */
	
	
	/**
	 * Route information.
	 */
	private HostRoute _valRoute = null;
	
	
	/*
	 * Methods
	 */
	/**
	* Gets a flag indicating if route field is set.
	*
	* @return <b>true</b> if the field is set.
	*/
	public boolean hasRoute()
	{
	return (_valRoute != null);
	}
	
	/**
	* Gets the value of the field: route.
	*
	* @return Value of the field.
	*/
	public HostRoute getRoute()
	{
	return _valRoute;
	}
	/**
	* Sets the value of the field: route.
	*
	* @param[in] newValue The value to use.
	*/
	public void setRoute(HostRoute newValue)
	{
	_valRoute = newValue;
	}
	/**
	* Unsets the field: route.
	*/
	public void unsetRoute()
	{
	_valRoute = null;
	}
	
	/**
	* Clears this message, attempting to reset it to a state as if it was just constructed.
	*/
	@Override
	public void clear() {
		super.clear();
		_valRoute = null;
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
		// Route is the only field and must be present before its own checks run.
		if(!hasRoute())
		{
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		
		// Validate route
		if(hasRoute())
		{
			_valRoute.validate();
		}
		
	}
	
	/*
	 * Inherited public methods
	 */
	
	/**
	* Sets the defined values (the message type and those of the route).
	*/
	@Override
	public void setupDefines() {
		super.setupDefines();
		
		setType(DEF_TYPE);
		
		// The route's own defined values are set too, so setupDefines() should run before
		// validate() on a route that was built by hand.
		if(_valRoute != null)
		{
			_valRoute.setupDefines();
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
			case FIELD_ID_ROUTE:
				// The route is a nested message and has to arrive as a fixed-length field;
				// variable length is a protocol error.
				if(hdr.isVarLen())
				{
					throw new CodecException(ErrorCode.ProtocolError);
				}
				else
				{
					HostRoute tmpVal = new HostRoute();
					retVal = tmpVal.deserializeData(readBuffer);
					// The route is stored even if deserializeData returned false, and a repeated
					// route field replaces the earlier one.
					_valRoute = tmpVal;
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
		if(hasRoute())
		{
			// The route goes to a separate buffer first so its full size is known when it is added
			// as one field.
			ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
			_valRoute.serializeData(tmpBuf);
			Codec.appendField(writeTo, tmpBuf, FIELD_ID_ROUTE);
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
	 * Generates a SetMasRoute message. The returned instance is initialized with baseMsg.
	 *
	 * @param baseMsg Base message to create type info from.
	 * @return a filled and initialized SetMasRoute message
	 * @throws CodecException On error
	 */
	@Override
	public SetMasRoute generate(Message baseMsg) throws CodecException
	{
		SetMasRoute msg = new SetMasRoute();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}
	
	
}
