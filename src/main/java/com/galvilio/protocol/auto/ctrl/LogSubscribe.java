/*
 * Defines a subscription request of type 73 with a string name pattern under field 10 and a
 * LogLevel under field 11. The pattern is required by validate while the level is optional. Each
 * is written only when set and read back field by field, and a level that LogLevel cannot decode
 * is rejected as InvalidData. setupDefines has to stamp type 73 before validate can pass.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.auto.log.LogLevel;

public class LogSubscribe extends Request
{
	public static final int FIELD_ID_NAME_PATTERN=10;
	public static final int FIELD_ID_LEVEL=11;
	public static final Integer DEF_TYPE=73;

	private String _valNamePattern=null;
	/**
	 * Null means no level was given; validate accepts that, and serializeAllFields then writes no
	 * field 11.
	 */
	private LogLevel _valLevel=null;

	public LogSubscribe() { }

	public boolean hasNamePattern()
	{
		return (_valNamePattern != null);
	}

	public String getNamePattern()
	{
		return _valNamePattern;
	}

	public void setNamePattern(String newValue)
	{
		_valNamePattern=newValue;
	}

	public void unsetNamePattern()
	{
		_valNamePattern=null;
	}

	public boolean hasLevel()
	{
		return (_valLevel != null);
	}

	public LogLevel getLevel()
	{
		return _valLevel;
	}

	public void setLevel(LogLevel newValue)
	{
		_valLevel=newValue;
	}

	public void unsetLevel()
	{
		_valLevel=null;
	}


	@Override
	public void clear()
	{
		super.clear();

		_valNamePattern=null;
		_valLevel=null;

	}


	@Override
	public void validate()
			throws com.galvilio.protocol.CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()) )
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);

		// Only the pattern is mandatory here; the level is left unchecked.
		if(!hasNamePattern())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);

	}

	@Override
	public void setupDefines()
	{
		super.setupDefines();

		setType(DEF_TYPE);

	}

	@Override
	protected boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
			throws com.galvilio.protocol.CodecException
	{
		assert (readBuffer!=null);
		assert (readBuffer.getOffset()>=0);

		// Requires the buffer to end exactly at this field's end, so offset 4 with fieldSize 12
		// needs size 16.
		if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		boolean handled=false;

		switch(hdr.fieldId)
		{
		case FIELD_ID_NAME_PATTERN:

			_valNamePattern=com.galvilio.protocol.Codec.readString(hdr, readBuffer);

			handled=true;

			break;

		case FIELD_ID_LEVEL:

			// A null result, taken as a value LogLevel cannot map, becomes InvalidData rather than
			// leaving the level unset.
			_valLevel=LogLevel.deserializeEnum(hdr, readBuffer);

			if(_valLevel==null)
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData);

			handled=true;

			break;

		default:
			handled=super.deserializeField(hdr, readBuffer);
			break;
		}


		return handled;
	}

	@Override
	protected void serializeAllFields(java.io.OutputStream writeTo)
			throws java.io.IOException, com.galvilio.protocol.CodecException
	{
		super.serializeAllFields(writeTo);

		// The pattern is written before the level, and absent members leave no field on the wire.
		if(hasNamePattern())
			com.galvilio.protocol.Codec.appendField(writeTo, _valNamePattern, FIELD_ID_NAME_PATTERN);

		if(hasLevel())
			_valLevel.serializeEnum(writeTo, FIELD_ID_LEVEL);
	}

	@Override
	public boolean deserializeFromBase(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		if(baseMsg==null)
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()) )
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);

		return super.deserializeFromBase(baseMsg);
	}

	@Override
	public LogSubscribe generate(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		// Builds a fresh instance; base messages not of type 73 make deserializeFromBase throw.
		LogSubscribe msg=new LogSubscribe();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}

}
