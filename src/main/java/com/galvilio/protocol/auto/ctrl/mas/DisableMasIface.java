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
 * Request to disable one interface on a host, type 244; host_id and iface_index are both required.
 */
public class DisableMasIface extends Request {
    /** Numeric identifier of the DisableMasIface type. */
    public static final Integer DEF_TYPE = 244;

    public static final int FIELD_ID_HOST_ID = 10;

    /**
     * Checks if the 'host_id' field is set.
     *
     * @return True if the 'host_id' field is set
     */
    public boolean hasHostId() {
        return _valHostId != null;
    }

    /**
     * Gets the value of the 'host_id' field that is currently set.
     *
     * Check the hasHostId() method before calling this method to see if this field is set
     *
     * @return the value of the 'host_id' field that is currently set
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the 'host_id' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /** Storage for the host_id of type Short. */
    private Short _valHostId = null;

    public static final int FIELD_ID_IFACE_INDEX = 11;

    /**
     * Checks if the 'iface_index' field is set.
     *
     * @return True if the 'iface_index' field is set
     */
    public boolean hasIfaceIndex() {
        return _valIfaceIndex != null;
    }

    /**
     * Gets the value of the 'iface_index' field that is currently set.
     *
     * Check the hasIfaceIndex() method before calling this method to see if this field is set
     *
     * @return the value of the 'iface_index' field that is currently set
     */
    public Byte getIfaceIndex() {
        return _valIfaceIndex;
    }

    /**
     * Sets the 'iface_index' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setIfaceIndex(Byte newValue) {
        _valIfaceIndex = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetIfaceIndex() {
        _valIfaceIndex = null;
    }

    /** Storage for the iface_index of type Byte. */
    private Byte _valIfaceIndex = null;

    /**
     * Attempts to clear (delete) contents of all fields in this object.
     */
    @Override
    public void clear() {
        super.clear();
        _valHostId = null;
        _valIfaceIndex = null;
    }

    /**
     * Attempts to validate the object.
     *
     * @throws CodecException
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        // Type must be exactly 244, which setupDefines() sets; building without it fails here.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasIfaceIndex()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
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

    }

    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        boolean retVal = false;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // A field whose declared size does not reach exactly to the buffer end is treated as a bad
        // call, not bad data.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            // Something's wrong with the parameters
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Both fields of this class count as successfully read; the default branch alone can
        // return false.
        retVal = true;
        switch (hdr.fieldId) {
        case FIELD_ID_HOST_ID: {
            // host_id is read as a Short and iface_index as a Byte, so their encoded widths
            // differ.
            _valHostId = Codec.readShort(hdr, readBuffer);
            break;
        }

        case FIELD_ID_IFACE_INDEX: {
            _valIfaceIndex = Codec.readByte(hdr, readBuffer);
            break;
        }

        default:
            // Ids other than 10 and 11 are decided by the base class.
            retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        // Fields are written in id order and only when set; validate() is not called here, so an
        // incomplete message can still be serialized.
        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasIfaceIndex()) {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Only a base Message of type 244 converts; anything else raises DefinedValueMismatch.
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
    public DisableMasIface generate(final Message baseMsg) throws CodecException {
        // Failures surface only as exceptions; the boolean result of deserializeFromBase is
        // dropped.
        DisableMasIface msg = new DisableMasIface();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
