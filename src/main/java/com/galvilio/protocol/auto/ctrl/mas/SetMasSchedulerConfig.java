package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request to set the MAS scheduler configuration.
 */
public class SetMasSchedulerConfig extends Request
{
    /**
     * Field IDs are the wire tags written by serializeAllFields and matched in deserializeField.
     * Changing one breaks compatibility with peers that still use the old value.
     */
    public static final int FIELD_ID_SCHEDULER = 10;

    public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;

    public static final int FIELD_ID_HOST_ID = 12;

    /**
     * Message type code. setupDefines writes it, and validate and deserializeFromBase reject any
     * other value.
     */
    public static final Integer DEF_TYPE = 0x104;

    private Scheduler _valScheduler = null;

    /**
     * A null value means the field is unset. getSchedGroupIndex then reports 0, but
     * serializeAllFields sends nothing for it.
     */
    private Byte _valSchedGroupIndex = null;

    private Short _valHostId = null;

    /**
     * @return True if the scheduler field is set. False otherwise.
     */
    public boolean hasScheduler()
    {
        return (_valScheduler != null);
    }

    /**
     * @return The scheduler field.
     */
    public Scheduler getScheduler()
    {
        return _valScheduler;
    }

    /**
     * Sets the scheduler field.
     * @param newValue The scheduler new value.
     */
    protected void setScheduler(Scheduler newValue)
    {
        _valScheduler = newValue;
    }

    /**
     * Unsets the scheduler field.
     */
    protected void unsetScheduler()
    {
        _valScheduler = null;
    }

    /**
     * @return True if the sched_group_index field is set. False otherwise.
     */
    public boolean hasSchedGroupIndex()
    {
        return (_valSchedGroupIndex != null);
    }

    /**
     * @return The sched_group_index field or the default (0) value if the field is not set.
     */
    public Byte getSchedGroupIndex()
    {
        // An unset field and an explicit 0 read the same here. Use hasSchedGroupIndex to tell them
        // apart.
        return !hasSchedGroupIndex() ? ((byte) 0) : _valSchedGroupIndex;
    }

    /**
     * Sets the sched_group_index field.
     * @param newValue The sched_group_index new value.
     */
    public void setSchedGroupIndex(Byte newValue)
    {
        _valSchedGroupIndex = newValue;
    }

    /**
     * Sets the sched_group_index field to the default value.
     */
    public void unsetSchedGroupIndex()
    {
        _valSchedGroupIndex = null;
    }

    /**
     * @return True if the host_id field is set. False otherwise.
     */
    public boolean hasHostId()
    {
        return (_valHostId != null);
    }

    /**
     * @return The host_id field.
     */
    public Short getHostId()
    {
        // Unlike the group index, this getter has no default. It returns null when the field is
        // unset.
        return (_valHostId);
    }

    /**
     * Sets the host_id field.
     * @param newValue The host_id new value.
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Unsets the host_id field.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * Resets the state of the object (it clears all of the fields).
     * This method is automatically called from the parent generate() and deserialize() methods.
     */
    public void clear()
    {
        // Parent fields are reset first, so a reused object keeps no values from an earlier
        // message.
        super.clear();

        _valScheduler = null;

        _valSchedGroupIndex = null;

        _valHostId = null;
    }

    /**
     * This method goes through all of the fields and validates them against our specification.
     * (i.e. it is possible to deserialize data where fields are corrupted, but not match the spec.)
     * @throws CodecException
     */
    public void validate() throws CodecException
    {
        super.validate();

        // The type must be present and must equal DEF_TYPE. A base message with any other type is
        // not this request.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The scheduler and the host ID are required. The group index is optional and may stay
        // unset.
        if (!hasScheduler())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // No need to validate sub-messages because they are always deserialized when they are parsed.
        // Fields that are set are already valid.
    }

    /**
     * Sets all of the fields defined by the message definition (fields with default values).
     * This method is called automatically when the generate() method is called.
     */
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    /**
     * Deserialize a single field (next field is already loaded when this method is called).
     * @param hdr The header of the field that was loaded.
     * @param readBuffer The array with the data. The next field already has its header removed.
     * @return False if the field with this field ID is not defined for the parent header.
     * @throws CodecException (ErrorCode.ProtocolError) When field is malformed, but the data is being skipped;
     *                        (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *                        a required field is missing; (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value.
     */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean result = true;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must fill exactly the rest of the buffer. For example, offset 4 plus size 2
        // must equal a buffer size of 6. The readBuffer null test sits before the dereferences
        // because asserts may be disabled.
        if ((readBuffer == null)
            || (hdr.fieldSize < 0)
            || (readBuffer.getOffset() < 0)
            || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId)
        {
            case FIELD_ID_SCHEDULER:
                // An enum code that Scheduler does not recognise gives null. That is turned into
                // InvalidData so an unknown value is never kept as unset.
                _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);

                if (_valScheduler == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;

            case FIELD_ID_SCHED_GROUP_INDEX:
            	_valSchedGroupIndex = Codec.readByte(hdr, readBuffer);
            	
            	break;

            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                break;

            default:
                // IDs not handled here go to the parent. Its return value becomes this method's
                // result, which is false for an unknown field.
                result = super.deserializeField(hdr, readBuffer);
        }

        return result;
    }

    /**
     * Serializes all of the fields to a stream, without encapsulation header.
     * @param writeTo The stream where the data should be written (at the current buffer offset).
     *     This stream should be ready to write data - i.e. its buffer should be able to store
     *     the specified number of bytes.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // Only fields that are set get written, so unset optional fields take no space on the
        // wire.
        if (hasScheduler())
        {
            _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

        if (hasSchedGroupIndex())
        {
            Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }
    }

    /**
     * Deserializes data from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @return false If an unrecognized optional field was found.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before the parent parses the payload, so a mismatched message fails
        // without filling any fields.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a SetMasSchedulerConfig message object from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public SetMasSchedulerConfig generate(Message baseMsg) throws CodecException
    {
        SetMasSchedulerConfig msg = new SetMasSchedulerConfig();

        // The result of deserializeFromBase is ignored. An unrecognized optional field still
        // yields a message.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
