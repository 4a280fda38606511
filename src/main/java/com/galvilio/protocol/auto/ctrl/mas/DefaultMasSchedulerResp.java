package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Update message reporting a host's default scheduler; host_id and scheduler are required,
 * group_index is optional.
 */
public class DefaultMasSchedulerResp extends Update {
    /** Numeric identifier of the DefaultMasSchedulerResp type. */
    public static final Integer DEF_TYPE = 252;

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

    public static final int FIELD_ID_SCHEDULER = 11;

    /**
     * Checks if the 'scheduler' field is set.
     *
     * @return True if the 'scheduler' field is set
     */
    public boolean hasScheduler() {
        return _valScheduler != null;
    }

    /**
     * Gets the value of the 'scheduler' field that is currently set.
     *
     * Check the hasScheduler() method before calling this method to see if this field is set
     *
     * @return the value of the 'scheduler' field that is currently set
     */
    public Scheduler getScheduler() {
        return _valScheduler;
    }

    /**
     * Sets the 'scheduler' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setScheduler(Scheduler newValue) {
        _valScheduler = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetScheduler() {
        _valScheduler = null;
    }

    /** Storage for the scheduler of type Scheduler. */
    private Scheduler _valScheduler = null;

    public static final int FIELD_ID_GROUP_INDEX = 12;

    /**
     * Checks if the 'group_index' field is set.
     *
     * @return True if the 'group_index' field is set
     */
    public boolean hasGroupIndex() {
        return _valGroupIndex != null;
    }

    /**
     * Gets the value of the 'group_index' field that is currently set.
     *
     * Check the hasGroupIndex() method before calling this method to see if this field is set
     *
     * @return the value of the 'group_index' field that is currently set
     */
    public Byte getGroupIndex() {
        return _valGroupIndex;
    }

    /**
     * Sets the 'group_index' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setGroupIndex(Byte newValue) {
        _valGroupIndex = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetGroupIndex() {
        _valGroupIndex = null;
    }

    /** Storage for the group_index of type Byte. */
    private Byte _valGroupIndex = null;

    /**
     * Attempts to clear (delete) contents of all fields in this object.
     */
    @Override
    public void clear() {
        super.clear();
        _valHostId = null;
        _valScheduler = null;
        _valGroupIndex = null;
    }

    /**
     * Attempts to validate the object.
     *
     * @throws CodecException
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // group_index is never checked, so a message without it still validates.
        if (!hasScheduler()) {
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

        // Each field's data must run exactly to the end of the buffer; a size mismatch is rejected
        // before any read.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            // Something's wrong with the parameters
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Starting at true means every field handled in this class reports success; only the
        // default branch can return false.
        retVal = true;
        switch (hdr.fieldId) {
        case FIELD_ID_HOST_ID: {
            _valHostId = Codec.readShort(hdr, readBuffer);
            break;
        }

        case FIELD_ID_SCHEDULER: {
            // An unknown enum code yields null, which is turned into InvalidData instead of
            // leaving the field unset.
            _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
            if (_valScheduler == null) {
                throw new CodecException(ErrorCode.InvalidData);
            }
            break;
        }

        case FIELD_ID_GROUP_INDEX: {
            _valGroupIndex = Codec.readByte(hdr, readBuffer);
            break;
        }

        default:
            // Unknown field ids go to the base class, which decides whether they are accepted.
            retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        // Only set fields are written, so an unset group_index is simply absent on the wire and
        // reads back as null.
        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasScheduler()) {
            _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

        if (hasGroupIndex()) {
            Codec.appendField(writeTo, _valGroupIndex, FIELD_ID_GROUP_INDEX);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A raw Message with no type or a type other than 252 is rejected before any field is
        // copied.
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
    public DefaultMasSchedulerResp generate(final Message baseMsg) throws CodecException {
        // The boolean from deserializeFromBase is ignored; only exceptions signal failure here.
        DefaultMasSchedulerResp msg = new DefaultMasSchedulerResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
