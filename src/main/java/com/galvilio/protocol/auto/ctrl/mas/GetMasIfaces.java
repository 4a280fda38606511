package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.OutputStream;

/**
 * Message asking for the list of interfaces
 */
public class GetMasIfaces extends Request {
    /* ------------------- Defines ------------------- */
    public static final Integer DEF_TYPE = Integer.valueOf(241);

    /* ------------------- Field IDs ------------------- */
    public static final int FIELD_ID_HOST_ID = 10;

    /* ------------------- HostId ------------------- */
    private Short _valHostId = null;

    /**
     * Checks if the (optional) HostId field is set
     * @return True if HostId is set, false otherwise.
     */
    public boolean hasHostId() {
        // HostId is optional here. validate() does not require it.
        return _valHostId != null;
    }

    /**
     * Gets the value of the HostId field
     * @return Current HostId field value, or null if not set.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Set the new value of the HostId field
     * @param newValue New value for this field
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    /**
     * Unsets current value of the HostId field
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /* ------------------- IncludeConfig ------------------- */

    /**
     * Checks if the (optional) IncludeConfig field is set
     * @return True if IncludeConfig is set, false otherwise.
     */
    public boolean hasIncludeConfig() {
        // IncludeConfig has no storage of its own and lives in the shared bit storage. It reports
        // as set whenever the bit storage holds any value, even when only other bits were written.
        return hasBitStorage();
    }

    /**
     * Gets the value of the IncludeConfig field (bit 8 of the bit storage)
     * @return Current IncludeConfig field value, false if not set.
     */
    public Boolean getIncludeConfig() {
        // Bit 8 is read by shifting and masking. For storage 0x105 (261): 261 >> 8 = 1, and 1 & 1
        // = 1, so the result is true.
        return hasIncludeConfig() ?
                Boolean.valueOf((getBitStorage().intValue() >> 8 & 1) == 1) :
                Boolean.valueOf(false);
    }

    /**
     * Set the new value of the IncludeConfig field
     * @param newValue New value for this field
     */
    public void setIncludeConfig(Boolean newValue) {
        // Other bits already in the storage are kept; only bit 8 (mask 256) changes. Example:
        // storage 5 set true gives 5 | 256 = 261, and setting it false again gives 5.
        int curVal;

        if(hasBitStorage()) {
            curVal = getBitStorage().intValue();
        } else {
            // With no storage yet, the value starts from 0, so setting false still marks the bit
            // storage as present.
            curVal = 0;
        }

        // A null newValue throws NullPointerException here when it is unboxed.
        if(newValue.booleanValue()) {
            setBitStorage(curVal | 256);
        } else {
            setBitStorage(curVal & ~256);
        }
    }
    /**
     * Clears ALL the fields. Subsequent .has*() calls will return false,
     * and all get*() calls will return values that are either null,
     * or the default values (if specified).
     */
    @Override
    public void clear() {
        super.clear();
        // Only HostId is reset here. The bit storage holding IncludeConfig belongs to the
        // superclass's clear().
        _valHostId = null;
    }

    /**
    * Checks if current configuration of the object is "valid".
    * @throws CodecException If current field values do not represent a valid message.
    */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE (241). No field is required.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Sets up all the values that are defined by MsgType definition.
     */
    @Override public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    /**
     * Deserializes a single field. Depending on the data type
     * of the field being read, it will invoke appropriate Codec.read*()
     * method to parse the field.
     *
     * If the field is specified in multiple locations, the last value is used.
     *
     * @param hdr Header of the field that was already read from readBuffer
     * @param readBuffer ReadBuffer that contains the field payload
     *
     * @return True if the given field was recognized and deserialized,
     * otherwise the result of the superclass deserializer.
     */
    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
            throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must contain exactly this field's payload: offset + fieldSize must equal the
        // buffer size.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean fieldDeserialized = true;

        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID:
                // A repeated HostId replaces the earlier value, so the last one wins.
                this._valHostId = Codec.readShort(hdr, readBuffer);
                break;
            default:
                // IncludeConfig is not handled here. The bit storage it lives in is parsed by the
                // superclass.
                fieldDeserialized = super.deserializeField(hdr, readBuffer);
                break;
        }

        return fieldDeserialized;
    }

    /**
     * Serializes all the fields and writes them to the given OutputStream.
     * Fields from superclasses are always written before the fields of the given
     * subclass.
     *
     * @param writeTo Stream to write fields to
     */
    @Override
     protected void serializeAllFields(final OutputStream writeTo)
                 throws java.io.IOException, CodecException {
        // IncludeConfig is emitted through the superclass's bit storage, and HostId follows it.
        super.serializeAllFields(writeTo);

        if (hasHostId()) {
            Codec.appendField(writeTo, this._valHostId, FIELD_ID_HOST_ID);
        }
    }

    /**
     * Deserializes the nested message by copying
     * all its fields over the current object.
     * @param baseMsg The "base" message to read from
     * @return True if any data was read, false otherwise.
     *
     * @throws CodecException If baseMsg is null or its type does not match,
     * or if some data was read, but was invalid.
     */
    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } else if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // The superclass does the field copy only after the type has matched 241.
        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public GetMasIfaces generate(final Message baseMsg) throws CodecException {
        GetMasIfaces msg = new GetMasIfaces();
        // The result of deserializeFromBase is ignored.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
