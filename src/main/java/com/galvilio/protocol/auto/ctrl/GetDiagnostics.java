/*
 * Defines a request of type 80 that has no fields of its own. It only sets and checks the type and
 * leaves field decoding, encoding and clearing to Request. A built message needs setupDefines
 * before validate, and deserializeFromBase accepts only base messages already typed 80.
 */
package com.galvilio.protocol.auto.ctrl;

public class GetDiagnostics extends Request
{
	public static final Integer DEF_TYPE=80;

	public GetDiagnostics() { }


	@Override
	public void clear()
	{
		super.clear();

	}


	@Override
	public void validate()
			throws com.galvilio.protocol.CodecException
	{
		super.validate();

		// Fails with DefinedValueMismatch unless the type is set and equals 80, which setupDefines
		// ensures.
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

		if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		boolean handled=false;

		switch(hdr.fieldId)
		{
		// Every field ID, known or not, is handed to Request, because this message adds no fields.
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
	public GetDiagnostics generate(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		// Builds a fresh instance from the base message; a base message of any other type makes
		// deserializeFromBase throw.
		GetDiagnostics msg=new GetDiagnostics();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}

}
