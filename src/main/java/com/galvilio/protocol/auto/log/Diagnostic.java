package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Information about a diagnostic counter.
 */

public class Diagnostic extends Serializable {
    /**
     * Field IDs start at 1 because this class has no parent fields to share the ID space with.
     */
    public final static int FIELD_ID_KEY = 1;
    public final static int FIELD_ID_VALUE = 2;
    public final static int FIELD_ID_TIMESTAMP = 3;

    /** The key uniquely identifying the source of this diagnostic value (set and not null) */
    private String _valKey = null;

    /** The diagnostic value */
    private String _valValue = null;

    /** The timestamp (milliseconds, UTS) (set and not null) */
    private Long _valTimestamp = null;

    /**
     * Checks if the The key uniquely identifying the source of this diagnostic value has been set
     * @return True if the The key uniquely identifying the source of this diagnostic value has been set (value is not null)
     */
    public boolean hasKey() {
        return _valKey != null;
    }

    /**
     * Gives read-only access to the The key uniquely identifying the source of this diagnostic value.
     * @return The key uniquely identifying the source of this diagnostic value
     */
    public String getKey() {
        return _valKey;
    }

    /**
     * Defines the The key uniquely identifying the source of this diagnostic value
     * @param newValue The new value for the The key uniquely identifying the source of this diagnostic value
     */
    public void setKey(String newValue) {
        _valKey = newValue;
    }

    /**
     * Unsets the The key uniquely identifying the source of this diagnostic value
     */
    public void unsetKey() {
        this._valKey = null;
    }

    /**
     * Checks if the The diagnostic value has been set
     * @return True if the The diagnostic value has been set (value is not null)
     */
    public boolean hasValue() {
        return _valValue != null;
    }

    /**
     * Gives read-only access to the The diagnostic value.
     * @return The diagnostic value
     */
    public String getValue() {
        return _valValue;
    }

    /**
     * Defines the The diagnostic value
     * @param newValue The new value for the The diagnostic value
     */
    public void setValue(String newValue) {
        _valValue = newValue;
    }

    /**
     * Unsets the The diagnostic value
     */
    public void unsetValue() {
        this._valValue = null;
    }

    /**
     * Checks if the The timestamp (milliseconds, UTS) has been set
     * @return True if the The timestamp (milliseconds, UTS) has been set (value is not null)
     */
    public boolean hasTimestamp() {
        return _valTimestamp != null;
    }

    /**
     * Gives read-only access to the The timestamp (milliseconds, UTS).
     * @return The timestamp (milliseconds, UTS)
     */
    public Long getTimestamp() {
        return _valTimestamp;
    }

    /**
     * Defines the The timestamp (milliseconds, UTS)
     * @param newValue The new value for the The timestamp (milliseconds, UTS)
     */
    public void setTimestamp(Long newValue) {
        _valTimestamp = newValue;
    }

    /**
     * Unsets the The timestamp (milliseconds, UTS)
     */
    public void unsetTimestamp() {
        this._valTimestamp = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Unlike the message classes, there is no super.clear() call here, so only these three
        // fields are reset.
        this._valKey = null;
        this._valValue = null;
        this._valTimestamp = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws CodecException {
        // The key and the timestamp are required. The value may be left unset and the diagnostic
        // still validates.
        if (!this.hasKey())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

        if (!this.hasTimestamp())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupDefines() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The buffer passed in must end exactly where this field ends, so one field's parser
        // cannot read into the next field.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_KEY:
            _valKey = Codec.readString(hdr, readBuffer);
            break;

        case FIELD_ID_VALUE:
            _valValue = Codec.readString(hdr, readBuffer);
            break;

        case FIELD_ID_TIMESTAMP:
            _valTimestamp = Codec.readLong(hdr, readBuffer);
            break;

        // Unknown field IDs return false instead of throwing. The caller sees that the field was
        // not consumed.
        default:
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Unset fields are omitted entirely, so an empty Diagnostic serializes to no bytes.
        if (this.hasKey())
            Codec.appendField(writeTo, _valKey, FIELD_ID_KEY);

        if (this.hasValue())
            Codec.appendField(writeTo, _valValue, FIELD_ID_VALUE);

        if (this.hasTimestamp())
            Codec.appendField(writeTo, _valTimestamp, FIELD_ID_TIMESTAMP);
    }
}
