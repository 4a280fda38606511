/*
 * Holds a named profile with an access point name, a list of network identifiers and a list of
 * network types, and encodes it in the protocol's field format. Each list is written as one
 * repeated field per element and read back by appending each occurrence in arrival order. Each
 * identifier is encoded as a nested message inside its field, so decoding and validation both
 * recurse into the identifier code. validate requires both strings, at least one identifier and at
 * least one type, and it validates each identifier in turn.
 */
package com.galvilio.protocol.auto.network.mobile;

import java.util.List;

public class NetworkProfile extends com.galvilio.protocol.Serializable {
	public static final int FIELD_ID_PROFILE = 1;
	private String _valProfile = null;

	public boolean hasProfile() {
		return (_valProfile != null);
	}

	public String getProfile() {
		return _valProfile;
	}

	public void setProfile(final String newValue) {
		_valProfile = newValue;
	}

	public void unsetProfile() {
		_valProfile = null;
	}

	public static final int FIELD_ID_APN = 2;
	private String _valApn = null;

	public boolean hasApn() {
		return (_valApn != null);
	}

	public String getApn() {
		return _valApn;
	}

	public void setApn(final String newValue) {
		_valApn = newValue;
	}

	public void unsetApn() {
		_valApn = null;
	}

	public static final int FIELD_ID_ID = 3;
	private List<NetworkId> _valId = null;

	/**
	 * True only for a non-empty list, so an empty list passed to setId counts as absent.
	 */
	public boolean hasId() {
		return (countId() > 0);
	}

	/**
	 * Creates and keeps an empty list on the first call, so callers can add elements to the
	 * returned list directly.
	 */
	public List<NetworkId> getId() {
		if (_valId == null) {
			_valId = new java.util.ArrayList<>();
		}
		return _valId;
	}

	public int countId() {
		return ((_valId == null) ? 0 : (_valId.size()));
	}

	/**
	 * Stores the given list itself, so later changes through either reference show in both, and
	 * unsetId or clear will empty the caller's list.
	 */
	public void setId(final List<NetworkId> newValue) {
		_valId = newValue;
	}

	/**
	 * Empties the list in place rather than dropping it, so countId becomes 0 and hasId becomes
	 * false.
	 */
	public void unsetId() {
		if (_valId != null) {
			_valId.clear();
		}
	}

	public static final int FIELD_ID_MODES = 4;
	private List<NetworkType> _valModes = null;

	public boolean hasModes() {
		return (countModes() > 0);
	}

	public List<NetworkType> getModes() {
		if (_valModes == null) {
			_valModes = new java.util.ArrayList<>();
		}
		return _valModes;
	}

	public int countModes() {
		return ((_valModes == null) ? 0 : (_valModes.size()));
	}

	public void setModes(final List<NetworkType> newValue) {
		_valModes = newValue;
	}

	public void unsetModes() {
		if (_valModes != null) {
			_valModes.clear();
		}
	}

	@Override
	public void clear() {
		_valProfile = null;
		_valApn = null;
		if (_valId != null) {
			_valId.clear();
		}
		if (_valModes != null) {
			_valModes.clear();
		}
	}

	@Override
	public void validate() throws com.galvilio.protocol.CodecException {
		if (!hasProfile()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

		if (!hasApn()) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
		}

		if (countId() < 1) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ListSizeOutOfRange);
		}

		final int lSize = countId();

		// Each identifier must pass its own validate. A profile whose second identifier lacks an
		// MNC fails here with RequiredFieldNotSet.
		for (int i = 0; i < lSize; i++) {
			final NetworkId idElem = _valId.get(i);
			idElem.validate();
		}

		// Network type elements need no further checks here, because decoding already rejected raw
		// codes that have no constant.
		if (countModes() < 1) {
			throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ListSizeOutOfRange);
		}

	}

	@Override
	public void setupDefines() {
		final int lSize = countId();

		// Forwards setupDefines to each identifier, skipping null entries.
		for (int i = 0; i < lSize; i++) {
			if (_valId.get(i) != null) {
				_valId.get(i).setupDefines();
			}
		}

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

		switch (hdr.fieldId) {
		case FIELD_ID_PROFILE:
			_valProfile = com.galvilio.protocol.Codec.readString(hdr, readBuffer);
			return true;
		case FIELD_ID_APN:
			_valApn = com.galvilio.protocol.Codec.readString(hdr, readBuffer);
			return true;
		case FIELD_ID_ID:
			// An identifier must arrive as a fixed-length field; a variable-length header is
			// treated as a protocol error.
			if (hdr.isVarLen() == true) {
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
			}

			final NetworkId tmpVal = new NetworkId();

			// The nested decode reads from the same buffer, which the check above requires to end
			// where this field ends, and its result becomes this call's result.
			final boolean retVal = tmpVal.deserializeData(readBuffer);
			if (_valId == null) {
				_valId = new java.util.ArrayList<>();
			}

			// Appends at the end, whether or not the nested decode returned true, so three
			// identifier fields in the input give a list of three in the same order.
			_valId.add(_valId.size(), tmpVal);
			return retVal;
		case FIELD_ID_MODES:
			final NetworkType modesVal = NetworkType.deserializeEnum(hdr, readBuffer);
			// createFromRaw returns null for a code with no constant, such as 9, and that becomes
			// an InvalidData error.
			if (modesVal == null) {
				throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData);
			}

			if (_valModes == null) {
				_valModes = new java.util.ArrayList<>();
			}

			_valModes.add(_valModes.size(), modesVal);

			return true;

		default:
			break;
		}

		return false;
	}

	@Override
	protected void serializeAllFields(final java.io.OutputStream writeTo) throws java.io.IOException,
			com.galvilio.protocol.CodecException {
		if (hasProfile()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valProfile, FIELD_ID_PROFILE);
		}

		if (hasApn()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valApn, FIELD_ID_APN);
		}

		{
			final int lSize = countId();

			for (int i = 0; i < lSize; i++) {
				final NetworkId listElem = _valId.get(i);

				// Each identifier is encoded into its own buffer first, so the whole nested
				// message can be appended as one field with id 3.
				final java.io.ByteArrayOutputStream tmpBuf = new java.io.ByteArrayOutputStream();

				listElem.serializeData(tmpBuf);

				com.galvilio.protocol.Codec.appendField(writeTo, tmpBuf, FIELD_ID_ID);
			}

		}

		{
			final int lSize = countModes();

			for (int i = 0; i < lSize; i++) {
				final NetworkType listElem = _valModes.get(i);

				listElem.serializeEnum(writeTo, FIELD_ID_MODES);
			}

		}

	}
}
