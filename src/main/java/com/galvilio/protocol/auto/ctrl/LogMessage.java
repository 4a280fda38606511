/*
 * Wraps a single log-package LogMessage as a control message of type 70 under field ID 10. The
 * nested message is encoded into its own buffer and appended as one field after the base fields,
 * and decoding builds a new nested instance from that field's buffer. validate requires the type
 * and the nested message and then validates the nested message; setupDefines stamps type 70 and
 * passes down into it.
 */
package com.galvilio.protocol.auto.ctrl;

public class LogMessage extends Update
{
	public static final int FIELD_ID_LOG_MESSAGE=10;
	public static final Integer DEF_TYPE=70;

	/**
	 * Held by reference: setLogMessage stores the caller's object and getLogMessage returns it, so
	 * changes on either side are shared.
	 */
	private com.galvilio.protocol.auto.log.LogMessage _valLogMessage=null;

	public LogMessage() { }

	public boolean hasLogMessage()
	{
		return (_valLogMessage != null);
	}

	public com.galvilio.protocol.auto.log.LogMessage getLogMessage()
	{
		return _valLogMessage;
	}

	public void setLogMessage(com.galvilio.protocol.auto.log.LogMessage newValue)
	{
		_valLogMessage=newValue;
	}

	public void unsetLogMessage()
	{
		_valLogMessage=null;
	}


	@Override
	public void clear()
	{
		super.clear();

		_valLogMessage=null;

	}


	@Override
	public void validate()
			throws com.galvilio.protocol.CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()) )
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);

		// A missing nested message fails with RequiredFieldNotSet, so the nested check below
		// always runs on a non-null value.
		if(!hasLogMessage())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);

		if(hasLogMessage())
			_valLogMessage.validate();

	}

	@Override
	public void setupDefines()
	{
		super.setupDefines();

		setType(DEF_TYPE);

		if(_valLogMessage!=null)
			_valLogMessage.setupDefines();

	}

	@Override
	protected boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
			throws com.galvilio.protocol.CodecException
	{
		assert (readBuffer!=null);
		assert (readBuffer.getOffset()>=0);

		// Offset plus fieldSize has to equal the buffer size exactly, for example 4 plus 12 needs
		// 16.
		if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		boolean handled=false;

		switch(hdr.fieldId)
		{
		case FIELD_ID_LOG_MESSAGE:

			// A nested message field marked variable-length is rejected as a ProtocolError.
			if(hdr.isVarLen())
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);

			com.galvilio.protocol.auto.log.LogMessage tmpVal0=new com.galvilio.protocol.auto.log.LogMessage();
			// Decoded through deserializeBase rather than deserializeData, and handled is set to
			// true whatever that call does short of throwing.
			tmpVal0.deserializeBase(readBuffer);

			_valLogMessage=tmpVal0;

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

		// Nothing is written when the nested message is unset, so such a message decodes back
		// without it and then fails validate.
		if(hasLogMessage())
		{
			java.io.ByteArrayOutputStream tmpBuf=new java.io.ByteArrayOutputStream();

			_valLogMessage.serializeData(tmpBuf);

			com.galvilio.protocol.Codec.appendField(writeTo, tmpBuf, FIELD_ID_LOG_MESSAGE);
		}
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
	public LogMessage generate(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		// Builds a fresh instance; deserializeFromBase throws for a null base message or one whose
		// type is not 70.
		LogMessage msg=new LogMessage();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}

}
