package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostDesc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Update message carrying one required nested HostDesc; its type value is fixed at 231 and checked
 * on validate and on conversion from a base Message.
 */
public class CreateMasHostResp extends Update {
    /** Numeric identifier of the CreateMasHostResp type. */
    public static final Integer DEF_TYPE = 231;

    public static final int FIELD_ID_HOST_DESC = 10;

    /**
     * Checks if the 'host_desc' field is set.
     *
     * @return True if the 'host_desc' field is set
     */
    public boolean hasHostDesc() {
        return _valHostDesc != null;
    }

    /**
     * Gets the value of the 'host_desc' field that is currently set.
     *
     * Check the hasHostDesc() method before calling this method to see if this field is set
     *
     * @return the value of the 'host_desc' field that is currently set
     */
    public HostDesc getHostDesc() {
        return _valHostDesc;
    }

    /**
     * Sets the 'host_desc' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setHostDesc(HostDesc newValue) {
        _valHostDesc = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetHostDesc() {
        _valHostDesc = null;
    }

    /** Storage for the host_desc of type HostDesc. */
    private HostDesc _valHostDesc = null;

    /**
     * Attempts to clear (delete) contents of all fields in this object.
     */
    @Override
    public void clear() {
        super.clear();
        _valHostDesc = null;
    }

    /**
     * Attempts to validate the object.
     *
     * @throws CodecException
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        // A missing or different type value fails here, so setupDefines() must run before
        // validating a freshly built message.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (!hasHostDesc()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // Always true after the check above; the nested HostDesc is validated only once its
        // presence is known.
        if (hasHostDesc()) {
            _valHostDesc.validate();
        }
    }

    /**
     * Sets up the hardcoded values for this message type.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        // Setting up values for Type
        setType(DEF_TYPE);

        // Setting up nested object(s)
        if (_valHostDesc != null) {
            // Nested defines are applied only when the HostDesc exists; one set later needs its
            // own setupDefines() call.
            _valHostDesc.setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        boolean retVal = false;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must end exactly where this field ends, so a header size that disagrees with
        // the remaining bytes is rejected before any decoding.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            // Something's wrong with the parameters
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_HOST_DESC: {
            // HostDesc is a nested object and must arrive as a fixed-length field; a
            // variable-length header means the peer used a different type.
            if (hdr.isVarLen()) {
                // Wrong type, fail
                throw new CodecException(ErrorCode.ProtocolError);
            }

            HostDesc tmpVal = new HostDesc();
            retVal = tmpVal.deserializeData(readBuffer);
            // The field is replaced even when deserializeData returns false, and that false result
            // is passed back to the caller.
            _valHostDesc = tmpVal;
            break;
        }

        default:
            // Field ids not defined here are handed to the base class, which owns ids below 10.
            retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        if (hasHostDesc()) {
            // The HostDesc is encoded into a scratch buffer first so appendField can write its
            // length before the bytes.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valHostDesc.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_HOST_DESC);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Conversion from a raw Message only proceeds when its type is 231; any other type is a
        // mismatch, not an empty result.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates an object of this type based on the raw Message object.
     *
     * @param baseMsg Raw message object
     *
     * @return New message of this type, with field values taken from the baseMsg
     *
     * @throws CodecException - If this is attempted on a wrong message type (type value different than {@value #DEF_TYPE}) or if
     *                          other codec error occurs
     */
    @Override
    public CreateMasHostResp generate(final Message baseMsg) throws CodecException {
        // Errors from deserializeFromBase propagate; its boolean result is discarded, so a
        // returned message may lack fields.
        CreateMasHostResp msg = new CreateMasHostResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
