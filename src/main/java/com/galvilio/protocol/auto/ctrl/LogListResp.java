/*
 * Answers with two lists of logs as a message of type 72: plain text log names under field 10 and
 * binary log descriptors (the nested LogDesc, holding a name and a LogType) under field 11. Both
 * lists are encoded as repeated fields, one per element, with every text entry written before
 * every binary entry, and decoding appends each occurrence to its list in arrival order. validate
 * checks the type and then each LogDesc, which has to carry both a name and a type; setupDefines
 * stamps type 72 and passes down into each descriptor.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.auto.log.LogType;

import java.util.ArrayList;
import java.util.List;

public class LogListResp extends Update
{
	public static final int FIELD_ID_TEXT_LOGS=10;
	public static final int FIELD_ID_BIN_LOGS=11;
	public static final Integer DEF_TYPE=72;

	/**
	 * Lazily created list of names; null and empty are both treated as zero entries, and no entry
	 * is validated.
	 */
	private java.util.List<String> _valTextLogs=null;
	/**
	 * Lazily created list of descriptors; each one has to pass LogDesc.validate for the message to
	 * be valid.
	 */
	private java.util.List<LogListResp.LogDesc> _valBinLogs=null;

	public LogListResp() { }

	public boolean hasTextLogs()
	{
		return countTextLogs()>0;
	}

	public List<String> getTextLogs()
	{
		if(_valTextLogs==null)
			_valTextLogs=new ArrayList<String>();

		return _valTextLogs;
	}

	public int countTextLogs()
	{
		return (_valTextLogs==null? 0 : _valTextLogs.size());
	}

	public void setTextLogs(java.util.List<String> newValue)
	{
		_valTextLogs=newValue;
	}

	public void unsetTextLogs()
	{
		// Empties the list in place, so a list obtained earlier from getTextLogs is emptied too.
		if(_valTextLogs!=null)
			_valTextLogs.clear();
	}

	public boolean hasBinLogs()
	{
		return countBinLogs()>0;
	}

	public List<LogListResp.LogDesc> getBinLogs()
	{
		if(_valBinLogs==null)
			_valBinLogs=new ArrayList<LogListResp.LogDesc>();

		return _valBinLogs;
	}

	public int countBinLogs()
	{
		return (_valBinLogs==null? 0 : _valBinLogs.size());
	}

	public void setBinLogs(java.util.List<LogListResp.LogDesc> newValue)
	{
		_valBinLogs=newValue;
	}

	public void unsetBinLogs()
	{
		if(_valBinLogs!=null)
			_valBinLogs.clear();
	}


	@Override
	public void clear()
	{
		super.clear();

		if(_valTextLogs!=null)
			_valTextLogs.clear();

		if(_valBinLogs!=null)
			_valBinLogs.clear();

	}


	@Override
	public void validate()
			throws com.galvilio.protocol.CodecException
	{
		super.validate();

		if(!hasType() || !DEF_TYPE.equals(getType()) )
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);

		// Only the binary descriptors are checked here, because text entries are bare strings with
		// no rules of their own.
		int lSize=countBinLogs();

		for(int i=0; i<lSize; i++)
		{
			LogListResp.LogDesc logDesc=_valBinLogs.get(i);

			logDesc.validate();

		}

	}

	@Override
	public void setupDefines()
	{
		super.setupDefines();

		setType(DEF_TYPE);

		int lSize=countBinLogs();

		for(int i=0; i<lSize; i++)
		{
			if(_valBinLogs.get(i)!=null)
				_valBinLogs.get(i).setupDefines();

		}

	}

	@Override
	protected boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
			throws com.galvilio.protocol.CodecException
	{
		assert (readBuffer!=null);
		assert (readBuffer.getOffset()>=0);

		// Requires the buffer to end exactly at this field's end: offset 4 and fieldSize 12 need
		// size 16, otherwise InvalidParameter.
		if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		boolean handled=false;

		switch(hdr.fieldId)
		{
		case FIELD_ID_TEXT_LOGS:

			// Each occurrence of field 10 adds one string, so three such fields give a list of
			// three names in wire order.
			String tmpVal0=com.galvilio.protocol.Codec.readString(hdr, readBuffer);

			if(_valTextLogs==null)
				_valTextLogs=new ArrayList<String>();

			_valTextLogs.add(_valTextLogs.size(), tmpVal0);

			handled=true;

			break;

		case FIELD_ID_BIN_LOGS:

			// A descriptor field marked variable-length is rejected as a ProtocolError.
			if(hdr.isVarLen())
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);

			LogListResp.LogDesc tmpVal1=new LogListResp.LogDesc();
			// handled takes the descriptor's own decoding result, and the descriptor is appended
			// whatever that result is.
			handled=tmpVal1.deserializeData(readBuffer);

			if(_valBinLogs==null)
				_valBinLogs=new ArrayList<LogDesc>();

			_valBinLogs.add(_valBinLogs.size(), tmpVal1);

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

		String listElem0;
		int lSize=countTextLogs();

		// Text entries are all written before any binary entry, so on the wire the two lists never
		// interleave even if they were filled in mixed order.
		for(int i=0; i<lSize; i++)
		{
			listElem0=_valTextLogs.get(i);

			com.galvilio.protocol.Codec.appendField(writeTo, listElem0, FIELD_ID_TEXT_LOGS);
		}

		LogListResp.LogDesc listElem1;
		lSize=countBinLogs();

		for(int i=0; i<lSize; i++)
		{
			listElem1=_valBinLogs.get(i);

			// Each descriptor is encoded into its own buffer so appendField gets its complete
			// payload as one field with ID 11.
			java.io.ByteArrayOutputStream tmpBuf=new java.io.ByteArrayOutputStream();

			listElem1.serializeData(tmpBuf);

			com.galvilio.protocol.Codec.appendField(writeTo, tmpBuf, FIELD_ID_BIN_LOGS);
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
	public LogListResp generate(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		LogListResp msg=new LogListResp();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}

	/**
	 * Nested structure with no base class fields: a name under field 1 and a LogType under field
	 * 2, both required by validate.
	 */
	public static class LogDesc extends com.galvilio.protocol.Serializable
	{
		public static final int FIELD_ID_NAME=1;
		public static final int FIELD_ID_TYPE=2;

		private String _valName=null;
		private LogType _valType=null;

		public LogDesc() { }

		public boolean hasName()
		{
			return (_valName != null);
		}

		public String getName()
		{
			return _valName;
		}

		public void setName(String newValue)
		{
			_valName=newValue;
		}

		public void unsetName()
		{
			_valName=null;
		}

		public boolean hasType()
		{
			return (_valType != null);
		}

		public LogType getType()
		{
			return _valType;
		}

		public void setType(LogType newValue)
		{
			_valType=newValue;
		}

		public void unsetType()
		{
			_valType=null;
		}


		@Override
		public void clear()
		{
			_valName=null;
			_valType=null;

		}


		@Override
		public void validate()
				throws com.galvilio.protocol.CodecException
		{
			// Name is checked before type, so a descriptor missing both reports the missing name
			// first; both cases use RequiredFieldNotSet.
			if(!hasName())
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);

			if(!hasType())
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);

		}

		@Override
		public void setupDefines()
		{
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
			case FIELD_ID_NAME:

				_valName=com.galvilio.protocol.Codec.readString(hdr, readBuffer);

				handled=true;

				break;

			case FIELD_ID_TYPE:

				// A null result, taken as an enum value this code cannot map, is turned into
				// InvalidData instead of being stored as absent.
				_valType=LogType.deserializeEnum(hdr, readBuffer);

				if(_valType==null)
					throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData);

				handled=true;

				break;

			default:
				// Unknown field IDs are not passed anywhere and make this method return false,
				// since LogDesc has no superclass fields to try.
				break;
			}


			return handled;
		}

		@Override
		protected void serializeAllFields(java.io.OutputStream writeTo)
				throws java.io.IOException, com.galvilio.protocol.CodecException
		{
			// Unset members are skipped, so a descriptor encoded before validate may decode with
			// the name or type missing.
			if(hasName())
				com.galvilio.protocol.Codec.appendField(writeTo, _valName, FIELD_ID_NAME);

			if(hasType())
				_valType.serializeEnum(writeTo, FIELD_ID_TYPE);
		}

	}

}
