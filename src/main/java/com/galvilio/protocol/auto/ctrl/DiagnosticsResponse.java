/*
 * Carries a list of Diagnostic entries as a message of type 81. Each entry travels as its own
 * occurrence of field 10: serializeAllFields writes one field per list element after the base
 * fields, and deserializeField appends one decoded Diagnostic per occurrence, so list order
 * survives a round trip. setupDefines has to run before validate, because validate rejects any
 * instance whose type is not 81; setupDefines also passes down into each non-null entry.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.auto.log.Diagnostic;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsResponse extends Update
{
	/**
	 * The same field ID is written once per list element, so the list is encoded as repeated
	 * fields rather than as one field holding every entry.
	 */
	public static final int FIELD_ID_DIAGNOSTICS=10;
	public static final Integer DEF_TYPE=81;

	/**
	 * Stays null until first needed; getDiagnostics and deserializeField create it lazily, and
	 * countDiagnostics treats null as zero entries.
	 */
	private java.util.List<com.galvilio.protocol.auto.log.Diagnostic> _valDiagnostics=null;

	public DiagnosticsResponse() { }

	public boolean hasDiagnostics()
	{
		// An empty list reports false exactly like a null one, so an emptied list counts as
		// absent.
		return countDiagnostics()>0;
	}

	/**
	 * Returns the live list, creating it if needed, so entries are added by changing the returned
	 * list.
	 */
	public List<Diagnostic> getDiagnostics()
	{
		if(_valDiagnostics==null)
			_valDiagnostics=new ArrayList<Diagnostic>();

		return _valDiagnostics;
	}

	public int countDiagnostics()
	{
		return (_valDiagnostics==null? 0 : _valDiagnostics.size());
	}

	public void setDiagnostics(java.util.List<com.galvilio.protocol.auto.log.Diagnostic> newValue)
	{
		// Stores the given reference as is; passing null puts the field back into its unset state.
		_valDiagnostics=newValue;
	}

	/**
	 * Empties the existing list in place rather than dropping it, so a list obtained earlier from
	 * getDiagnostics is emptied as well.
	 */
	public void unsetDiagnostics()
	{
		if(_valDiagnostics!=null)
			_valDiagnostics.clear();
	}


	@Override
	public void clear()
	{
		super.clear();

		if(_valDiagnostics!=null)
			_valDiagnostics.clear();

	}


	@Override
	public void validate()
			throws com.galvilio.protocol.CodecException
	{
		super.validate();

		// A message built without setupDefines, or decoded with another type, fails here with
		// DefinedValueMismatch before any entry is checked.
		if(!hasType() || !DEF_TYPE.equals(getType()) )
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);

		int lSize=countDiagnostics();

		for(int i=0; i<lSize; i++)
		{
			com.galvilio.protocol.auto.log.Diagnostic diagnostic=_valDiagnostics.get(i);

			diagnostic.validate();

		}

	}

	@Override
	public void setupDefines()
	{
		super.setupDefines();

		setType(DEF_TYPE);

		int lSize=countDiagnostics();

		for(int i=0; i<lSize; i++)
		{
			if(_valDiagnostics.get(i)!=null)
				_valDiagnostics.get(i).setupDefines();

		}

	}

	@Override
	protected boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
			throws com.galvilio.protocol.CodecException
	{
		assert (readBuffer!=null);
		assert (readBuffer.getOffset()>=0);

		// The buffer has to end exactly where this field ends: with offset 4 and fieldSize 12 its
		// size must be 16, otherwise InvalidParameter is thrown.
		if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);

		boolean handled=false;

		switch(hdr.fieldId)
		{
		case FIELD_ID_DIAGNOSTICS:

			// A nested Diagnostic field with a variable-length header is rejected as a
			// ProtocolError.
			if(hdr.isVarLen())
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);

			com.galvilio.protocol.auto.log.Diagnostic tmpVal0=new com.galvilio.protocol.auto.log.Diagnostic();
			// handled takes the entry's own decoding result, and the entry is appended on the next
			// lines whether that result is true or false.
			handled=tmpVal0.deserializeData(readBuffer);

			if(_valDiagnostics==null)
				_valDiagnostics=new ArrayList<Diagnostic>();

			_valDiagnostics.add(_valDiagnostics.size(), tmpVal0);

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

		com.galvilio.protocol.auto.log.Diagnostic listElem;
		int lSize=countDiagnostics();

		for(int i=0; i<lSize; i++)
		{
			listElem=_valDiagnostics.get(i);

			// Each entry is encoded into its own buffer, so appendField receives its complete
			// payload as one field with ID 10.
			java.io.ByteArrayOutputStream tmpBuf=new java.io.ByteArrayOutputStream();

			listElem.serializeData(tmpBuf);

			com.galvilio.protocol.Codec.appendField(writeTo, tmpBuf, FIELD_ID_DIAGNOSTICS);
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
	public DiagnosticsResponse generate(Message baseMsg)
			throws com.galvilio.protocol.CodecException
	{
		// Builds a fresh instance and fills it from the base message; deserializeFromBase throws
		// for a null base message or one whose type is not 81.
		DiagnosticsResponse msg=new DiagnosticsResponse();
		msg.deserializeFromBase(baseMsg);
		return msg;
	}

}
