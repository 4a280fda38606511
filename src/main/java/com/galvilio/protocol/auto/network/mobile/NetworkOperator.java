/*
 * Extends the network identifier with a required name string carried under field id 10. Each
 * override calls the parent's version, so the inherited codes and flag storage are cleared,
 * validated, decoded and written along with the name.
 */
package com.galvilio.protocol.auto.network.mobile;

public class NetworkOperator extends NetworkId {
	public static final int FIELD_ID_NAME = 10;
	private String _valName = null;

	public boolean hasName() {
		return (_valName != null);
	}

	public String getName() {
		return _valName;
	}

	public void setName(final String newValue) {
		_valName = newValue;
	}

	public void unsetName() {
		_valName = null;
	}

	@Override
	public void clear() {
		super.clear();
		_valName = null;
	}

	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		super.validate();
		// Runs only after the parent's checks, so a missing code is reported before a missing
		// name, and both cases give the same error code.
		if (!hasName()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

	}

	@Override
	public void setupDefines() {
		super.setupDefines();

	}

	@Override
	protected boolean deserializeField(final com.galvilio.protocol.Codec.FieldHeader hdr,
			final com.galvilio.protocol.ReadBuffer readBuffer) throws com.galvilio.protocol.CodecException {
		assert (readBuffer != null);

		assert (readBuffer.getOffset() >= 0);

		if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
				|| ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		// Field 10 is handled here. Any other id goes to the parent, and the parent's false result
		// for an unknown id is passed back up.
		switch (hdr.fieldId) {
		case FIELD_ID_NAME:
			_valName = com.galvilio.protocol.Codec.readString(hdr, readBuffer);
			return true;

		default:
			break;
		}

		return super.deserializeField(hdr, readBuffer);
	}

	@Override
	protected void serializeAllFields(final java.io.OutputStream writeTo) throws java.io.IOException,
			com.galvilio.protocol.CodecException {
		// Parent fields go out first, so the output order is ids 1, 2, 3, then 10.
		super.serializeAllFields(writeTo);
		if (hasName()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valName, FIELD_ID_NAME);
		}

	}
}
