/*
 * Lists service states with integer codes 0 to 7 and converts them to and from the protocol's
 * integer field encoding. Decoding reads an integer and maps it to a constant; encoding writes the
 * code under the field id the caller passes.
 */
package com.galvilio.protocol.auto.network.mobile;

public enum ServiceStatus {
	Unknown(0),

	ServiceAvailable(1),

	NoService(2),

	LimitedService(3),

	LimitedRegionalService(4),

	EmergencyService(5),

	PowerSaveOrDeepSleep(6),

	PowerOff(7),

	;

	public static ServiceStatus getDefault() {
		return Unknown;
	}

	public static ServiceStatus deserializeEnum(final com.galvilio.protocol.Codec.FieldHeader hdr,
			final com.galvilio.protocol.ReadBuffer readBuffer) throws com.galvilio.protocol.CodecException {
		final Integer tmpVal = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);

		return createFromRaw(tmpVal);
	}

	/**
	 * Returns null instead of Unknown for any code outside 0 to 7, so a caller must check for
	 * null. Code 0 is the only input that gives Unknown.
	 */
	public static ServiceStatus createFromRaw(final Integer rawValue) {
		switch (rawValue) {
		case 0: {
			return ServiceStatus.Unknown;
		}

		case 1: {
			return ServiceStatus.ServiceAvailable;
		}

		case 2: {
			return ServiceStatus.NoService;
		}

		case 3: {
			return ServiceStatus.LimitedService;
		}

		case 4: {
			return ServiceStatus.LimitedRegionalService;
		}

		case 5: {
			return ServiceStatus.EmergencyService;
		}

		case 6: {
			return ServiceStatus.PowerSaveOrDeepSleep;
		}

		case 7: {
			return ServiceStatus.PowerOff;
		}

		}
		return null;
	}

	private final Integer value;

	ServiceStatus(final int value) {
		this.value = value;
	}

	public void serializeEnum(final java.io.OutputStream writeTo, final int fieldId) throws java.io.IOException,
			com.galvilio.protocol.CodecException {
		// The stored code happens to equal the ordinal, but the code is what gets written, so
		// reordering the constants would not change the encoded values.
		com.galvilio.protocol.Codec.appendField(writeTo, value, fieldId);
	}

	@Override
	public String toString() {
		switch (this) {
		case Unknown:
			return "Unknown";

		case ServiceAvailable:
			return "ServiceAvailable";

		case NoService:
			return "NoService";

		case LimitedService:
			return "LimitedService";

		case LimitedRegionalService:
			return "LimitedRegionalService";

		case EmergencyService:
			return "EmergencyService";

		case PowerSaveOrDeepSleep:
			return "PowerSaveOrDeepSleep";

		case PowerOff:
			return "PowerOff";

		}

		// No constant reaches this line, since each has a case; it only gives the method a value
		// to return after the switch.
		return "Unknown";
	}
}
