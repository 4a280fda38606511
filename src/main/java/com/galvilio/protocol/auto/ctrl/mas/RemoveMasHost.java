package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request carrying a single required hostId.
 */
public class RemoveMasHost extends Request {
    public RemoveMasHost() {
        super();
    }

    /**
     * Sets defines of all sub-messages
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        // Sets this request's subtype, which validate and deserializeFromBase then check.
        setType(DEF_TYPE);
    }

    //
    // Field: 10 - hostId
    //

    public static final int FIELD_ID_HOST_ID = 10;
    private Short _valHostId = null;

    public boolean hasHostId() {
        return _valHostId != null;
    }

    public Short getHostId() {
        return _valHostId;
    }

    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    public void unsetHostId() {
        _valHostId = null;
    }

    /** Clears all attributes of this message */
    @Override
    public void clear() {
        super.clear();

        // Resets hostId after the base clear so a reused instance starts empty.
        _valHostId = null;
    }

    /**
     * Checks if all required fields are set and if we can deserialize this type of mesage
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // hostId is required; an unset value fails validation with RequiredFieldNotSet.
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /**
     * Deserialize single field from a read buffer
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // Rejects a field whose declared size does not reach exactly to the end of the buffer, as
        // well as a negative size or offset.
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean success = true;

        switch (hdr.fieldId) {
            // Field 10 holds hostId; any other id is handed to the base.
            case FIELD_ID_HOST_ID:
                // Reading <Short>
                _valHostId = Codec.readShort(hdr, readBuffer);
                break;

            default:
                success = super.deserializeField(hdr, readBuffer);
        }

        return success;
    }

    /**
     * Serializes the object's data into an output stream
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        // An unset hostId is omitted from the output, and validate would reject the message.
        if (hasHostId()) {
            // Adding <Short>
            Codec.appendField(writeTo, this._valHostId, FIELD_ID_HOST_ID);
        }
    }

    /**
     * Deserializes data from a base class.
     * Current object fields will NOT be cleared prior to data deserialization!
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Only a base message of subtype 234 can become this request. Existing field values are
        // kept, not cleared.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    // The subtype value for this message
    public static final Integer DEF_TYPE = 234;

    /**
     * Generates a new instance of this type of message.
     */
    @Override
    public RemoveMasHost generate(Message baseMsg) throws CodecException {
        RemoveMasHost msg = new RemoveMasHost();

        // Any CodecException from the type check propagates before the instance is returned.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
