/*
 * Maps mobile radio technologies to fixed integer codes used in the encoding: 0 to 8 and 20 to 25,
 * with 9 to 19 unassigned. Decoding reads an integer and looks up its constant, and encoding
 * writes the code under whatever field id the caller gives.
 */
package com.galvilio.protocol.auto.network.mobile;

public enum NetworkType {
	Unknown(0),

	GPRS(1),

	EDGE(2),

	UMTS(3),

	HSPA(4),

	HSDPA(5),

	HSUPA(6),

	HSPAP(7),

	LTE(8),

	CDMA(20),

	CDMA_1X(21),

	EVDO_0(22),

	EVDO_A(23),

	EVDO_B(24),

	EHRPD(25),

	;

	public static NetworkType getDefault() {
		return Unknown;
	}

	public static NetworkType deserializeEnum(final com.galvilio.protocol.Codec.FieldHeader hdr,
			final com.galvilio.protocol.ReadBuffer readBuffer) throws com.galvilio.protocol.CodecException {
		final Integer tmpVal = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);

		return createFromRaw(tmpVal);
	}

	/**
	 * Returns null rather than the default for any code without a constant, such as 9 or 26, while
	 * 21 gives CDMA_1X.
	 */
	public static NetworkType createFromRaw(final Integer rawValue) {
		switch (rawValue) {
		case 0: {
			return NetworkType.Unknown;
		}

		case 1: {
			return NetworkType.GPRS;
		}

		case 2: {
			return NetworkType.EDGE;
		}

		case 3: {
			return NetworkType.UMTS;
		}

		case 4: {
			return NetworkType.HSPA;
		}

		case 5: {
			return NetworkType.HSDPA;
		}

		case 6: {
			return NetworkType.HSUPA;
		}

		case 7: {
			return NetworkType.HSPAP;
		}

		case 8: {
			return NetworkType.LTE;
		}

		case 20: {
			return NetworkType.CDMA;
		}

		case 21: {
			return NetworkType.CDMA_1X;
		}

		case 22: {
			return NetworkType.EVDO_0;
		}

		case 23: {
			return NetworkType.EVDO_A;
		}

		case 24: {
			return NetworkType.EVDO_B;
		}

		case 25: {
			return NetworkType.EHRPD;
		}

		}
		return null;
	}

	private final Integer value;

	NetworkType(final int value) {
		this.value = value;
	}

	/**
	 * Writes the numeric code, not the ordinal, so CDMA is written as 20 even though its ordinal
	 * is 9.
	 */
	public void serializeEnum(final java.io.OutputStream writeTo, final int fieldId) throws java.io.IOException,
			com.galvilio.protocol.CodecException {
		com.galvilio.protocol.Codec.appendField(writeTo, value, fieldId);
	}

	@Override
	public String toString() {
		switch (this) {
		case Unknown:
			return "Unknown";

		case GPRS:
			return "GPRS";

		case EDGE:
			return "EDGE";

		case UMTS:
			return "UMTS";

		case HSPA:
			return "HSPA";

		case HSDPA:
			return "HSDPA";

		case HSUPA:
			return "HSUPA";

		case HSPAP:
			return "HSPAP";

		case LTE:
			return "LTE";

		case CDMA:
			return "CDMA";

		case CDMA_1X:
			return "CDMA_1X";

		case EVDO_0:
			return "EVDO_0";

		case EVDO_A:
			return "EVDO_A";

		case EVDO_B:
			return "EVDO_B";

		case EHRPD:
			return "EHRPD";

		}

		// Every constant has a case above, so this return only meets Java's rule that the method
		// end with a value.
		return "Unknown";
	}
}
