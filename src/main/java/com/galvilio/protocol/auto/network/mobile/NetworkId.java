/*
 * Holds a mobile network identifier made of two short codes and one flag, and moves it to and from
 * the protocol's field-based encoding. Each value stays null until set, and the has methods test
 * for that null. The flag has no field of its own: it lives in two bits of an integer storage
 * field, and that integer is what gets encoded. Decoding accepts any subset of the three fields,
 * and only validate requires both codes to be present.
 */
package com.galvilio.protocol.auto.network.mobile;

public class NetworkId extends com.galvilio.protocol.Serializable {
	public static final int FIELD_ID_MCC = 1;
	private Short _valMcc = null;

	public boolean hasMcc() {
		return (_valMcc != null);
	}

	public Short getMcc() {
		return _valMcc;
	}

	public void setMcc(final Short newValue) {
		_valMcc = newValue;
	}

	public void unsetMcc() {
		_valMcc = null;
	}

	public static final int FIELD_ID_MNC = 2;
	private Short _valMnc = null;

	public boolean hasMnc() {
		return (_valMnc != null);
	}

	public Short getMnc() {
		return _valMnc;
	}

	public void setMnc(final Short newValue) {
		_valMnc = newValue;
	}

	public void unsetMnc() {
		_valMnc = null;
	}

	public static final int FIELD_ID_BIT_STORAGE = 3;
	private Integer _valBitStorage = null;

	public boolean hasBitStorage() {
		return (_valBitStorage != null);
	}

	public Integer getBitStorage() {
		return _valBitStorage;
	}

	/**
	 * Private so that callers change the stored bits only through the PcsDigit methods, which keep
	 * bit 0 in step with bit 1.
	 */
	private void setBitStorage(final Integer newValue) {
		_valBitStorage = newValue;
	}

	// Bit 0 marks PcsDigit as set, bit 1 holds its value.
	public boolean hasPcsDigit() {
		return (hasBitStorage() && (((getBitStorage() >> 0) & (0x1)) == 1));
	}

	/**
	 * Returns false both when the flag is unset and when it is set to false, so use hasPcsDigit to
	 * tell the two apart.
	 */
	public Boolean getPcsDigit() {
		if (!hasPcsDigit()) {
			return false;
		}

		return (((getBitStorage() >> 1) & (0x1)) == 1);
	}

	/**
	 * Starts from 0 when no storage exists, so true yields 3 (both bits) and false yields 1
	 * (marked set, value clear). Any other bits already stored are kept.
	 */
	public void setPcsDigit(final Boolean newValue) {
		final int curVal = (hasBitStorage() ? getBitStorage() : 0);

		if (newValue) {
			setBitStorage(curVal | 0x03);
		} else {
			setBitStorage((curVal & (~(0x02))) | 0x01);
		}
	}

	/**
	 * Clears both bits but leaves the storage field present. A storage of 3 becomes 0, and
	 * serializeAllFields still writes it.
	 */
	public void unsetPcsDigit() {
		if (hasBitStorage()) {
			setBitStorage(getBitStorage() & ~0x03);
		}
	}

	@Override
	public void clear() {
		_valMcc = null;
		_valMnc = null;
		_valBitStorage = null;
	}

	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		if (!hasMcc()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

		if (!hasMnc()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

	}

	@Override
	public void setupDefines() {
	}

	@Override
	protected boolean deserializeField(final com.galvilio.protocol.Codec.FieldHeader hdr,
			final com.galvilio.protocol.ReadBuffer readBuffer) throws com.galvilio.protocol.CodecException {
		assert (readBuffer != null);

		assert (readBuffer.getOffset() >= 0);

		// The field must end exactly at the end of the buffer: with offset 10 and size 14, only a
		// fieldSize of 4 passes.
		if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
				|| ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
		}

		switch (hdr.fieldId) {
		case FIELD_ID_MCC:
			_valMcc = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			return true;
		case FIELD_ID_MNC:
			_valMnc = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			return true;
		case FIELD_ID_BIT_STORAGE:
			_valBitStorage = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			return true;

		default:
			break;
		}

		// An unknown field id returns false instead of throwing, which lets a subclass handle its
		// own ids and fall back here.
		return false;
	}

	@Override
	protected void serializeAllFields(final java.io.OutputStream writeTo) throws java.io.IOException,
			com.galvilio.protocol.CodecException {
		// Only fields that are set are written, in id order 1, 2, 3.
		if (hasMcc()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valMcc, FIELD_ID_MCC);
		}

		if (hasMnc()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valMnc, FIELD_ID_MNC);
		}

		if (hasBitStorage()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
		}

	}
}
