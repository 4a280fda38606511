package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.OutputStream;

/**
 * Gets scheduler config (and settings)
 */
public class GetMasSchedulerConfig extends Request {
    /* ------------------- Defines ------------------- */
    public static final Integer DEF_TYPE = Integer.valueOf(261);

    /* ------------------- Field IDs ------------------- */
    public static final int FIELD_ID_SCHEDULER = 10;
    /**
     * Field IDs 10 to 12 must stay distinct from the superclass field IDs handled in
     * deserializeField's default branch.
     */
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;
    public static final int FIELD_ID_HOST_ID = 12;

    /* ------------------- Scheduler ------------------- */
    private Scheduler _valScheduler = null;

    /**
     * Checks if the (optional) Scheduler field is set
     * @return True if Scheduler is set, false otherwise.
     */
    public boolean hasScheduler() {
        return _valScheduler != null;
    }

    /**
     * Gets the value of the Scheduler field
     * @return Current Scheduler field value, or null if not set.
     */
    public Scheduler getScheduler() {
        return _valScheduler;
    }

    /**
     * Set the new value of the Scheduler field
     * @param newValue New value for this field
     */
    public void setScheduler(Scheduler newValue) {
        _valScheduler = newValue;
    }

    /**
     * Unsets current value of the Scheduler field
     */
    public void unsetScheduler() {
        _valScheduler = null;
    }

    /* ------------------- SchedGroupIndex ------------------- */
    private Byte _valSchedGroupIndex = null;

    /**
     * Checks if the (optional) SchedGroupIndex field is set
     * @return True if SchedGroupIndex is set, false otherwise.
     */
    public boolean hasSchedGroupIndex() {
        return _valSchedGroupIndex != null;
    }

    /**
     * Gets the value of the SchedGroupIndex field
     * @return Current SchedGroupIndex field value, or its default value if not set.
     */
    public Byte getSchedGroupIndex() {
        // An unset index reads as 0, but it is not serialized unless set explicitly, so the reader
        // also sees 0 by default.
        return !hasSchedGroupIndex() ? Byte.valueOf((byte)0) : _valSchedGroupIndex;
    }

    /**
     * Set the new value of the SchedGroupIndex field
     * @param newValue New value for this field
     */
    public void setSchedGroupIndex(Byte newValue) {
        _valSchedGroupIndex = newValue;
    }

    /**
     * Unsets current value of the SchedGroupIndex field
     * (it will have a default value)
     */
    public void unsetSchedGroupIndex() {
        // After unsetting, the getter returns 0 again and the field is no longer written.
        _valSchedGroupIndex = null;
    }

    /* ------------------- HostId ------------------- */
    private Short _valHostId = null;

    /**
     * Checks if the (optional) HostId field is set
     * @return True if HostId is set, false otherwise.
     */
    public boolean hasHostId() {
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

    /**
     * Clears ALL the fields. Subsequent .has*() calls will return false,
     * and all get*() calls will return values that are either null,
     * or the default values (if specified).
     */
    @Override
    public void clear() {
        super.clear();
        // All three fields are reset. SchedGroupIndex then reads back as its default 0.
        _valScheduler = null;
        _valSchedGroupIndex = null;
        _valHostId = null;
    }

    /**
    * Checks if current configuration of the object is "valid".
    * @throws CodecException If current field values do not represent a valid message.
    */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE (261).
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Both Scheduler and HostId must be set. SchedGroupIndex may be left at its default.
        if (hasScheduler() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasHostId() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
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

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean fieldDeserialized = true;

        switch (hdr.fieldId) {
            case FIELD_ID_SCHEDULER:
                // An enum value that deserializeEnum cannot map comes back as null and is rejected
                // as InvalidData instead of leaving the field unset.
                this._valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
                if (this._valScheduler == null) {
                   throw new CodecException(ErrorCode.InvalidData);
                }
                break;
            case FIELD_ID_SCHED_GROUP_INDEX:
                // A repeated field replaces the earlier value, so the last one wins, for this
                // field and for HostId.
                this._valSchedGroupIndex = Codec.readByte(hdr, readBuffer);
                break;
            case FIELD_ID_HOST_ID:
                this._valHostId = Codec.readShort(hdr, readBuffer);
                break;
            default:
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
        super.serializeAllFields(writeTo);

        // Fields are written in ID order (10, 11, 12) after the superclass fields. Unset ones are
        // skipped.
        if (hasScheduler()) {
          this._valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

        // Only an explicitly set index is written. The default 0 never goes on the wire.
        if (hasSchedGroupIndex()) {
            Codec.appendField(writeTo, this._valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }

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
        // The field copy happens only after the type has matched 261.
        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public GetMasSchedulerConfig generate(final Message baseMsg) throws CodecException {
        GetMasSchedulerConfig msg = new GetMasSchedulerConfig();
        // The boolean result is ignored, and the returned message is not validated.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
