/*
 * Defines a request of type 74-less form: type 71 with one optional string field, a name pattern,
 * under field ID 10. The pattern is written after the base fields only when set, and read back
 * with Codec.readString. validate checks the type alone, so a request without a pattern is still
 * valid, but setupDefines has to stamp type 71 first.
 */
package com.galvilio.protocol.auto.ctrl;

public class GetLogList extends Request
{
	public static final int FIELD_ID_NAME_PATTERN=10;
	public static final Integer DEF_TYPE=71;

	/**
	 * Null means the pattern is absent; it is not required, and serializeAllFields writes nothing
	 * for it then.
	 */
	private String _valNamePattern=null;

	public GetLogList() { }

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


	@Override
	public void clear()
	{
		super.clear();

		_valNamePattern=null;

	}


	@Override
	public void validate()
			throws com.galvilio.protocol.CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()) )
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);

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

		// The buffer has to end exactly at the end of this field, for example offset 4 plus
		// fieldSize 12 needs size 16.
		if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		boolean handled=false;

		switch(hdr.fieldId)
		{
		case FIELD_ID_NAME_PATTERN:

			// A repeated field 10 overwrites the earlier value, so the last occurrence wins.
			_valNamePattern=com.galvilio.protocol.Codec.readString(hdr, readBuffer);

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

		// An unset pattern leaves no field on the wire, so it decodes back as absent.
		if(hasNamePattern())
			com.galvilio.protocol.Codec.appendField(writeTo, _valNamePattern, FIELD_ID_NAME_PATTERN);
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
	public GetLogList generate(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		// Builds a fresh instance; the type check in deserializeFromBase throws for base messages
		// not of type 71.
		GetLogList msg=new GetLogList();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}

}
