package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request used to start network test using the specified host
 */
public class StartNetworkTest extends Request
{
    public static final int FIELD_ID_HOST_ID = 10;

    public static final int FIELD_ID_DURATION = 11;

    public static final int FIELD_ID_TEST_TYPE = 12;

    public static final int FIELD_ID_EARLY_RETURN_CRITERIA = 13;

    /**
     * Type code of this request, enforced on validation and on downcast.
     */
    public static final Integer DEF_TYPE = 0x122;

    private Short _valHostId = null;

    private Integer _valDuration = null;

    /**
     * Each field is unset when null. Host ID, duration and test type are required by validate, and
     * the criteria are optional.
     */
    private NetworkTestType _valTestType = null;

    private QualityCriteria _valEarlyReturnCriteria = null;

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
        return _valHostId;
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
     * @return True if the duration field is set. False otherwise.
     */
    public boolean hasDuration()
    {
        return (_valDuration != null);
    }

    /**
     * @return The duration field.
     */
    public Integer getDuration()
    {
        return _valDuration;
    }

    /**
     * Sets the duration field.
     * @param newValue The duration new value.
     */
    public void setDuration(Integer newValue)
    {
        _valDuration = newValue;
    }

    /**
     * Unsets the duration field.
     */
    public void unsetDuration()
    {
        _valDuration = null;
    }

    /**
     * @return True if the test type field is set. False otherwise.
     */
    public boolean hasTestType()
    {
        return (_valTestType != null);
    }

    /**
     * @return The test type field.
     */
    public NetworkTestType getTestType()
    {
        return _valTestType;
    }

    /**
     * Sets the test type field.
     * @param newValue The test type new value.
     */
    public void setTestType(NetworkTestType newValue)
    {
        _valTestType = newValue;
    }

    /**
     * Unsets the test type field.
     */
    public void unsetTestType()
    {
        _valTestType = null;
    }

    /**
     * @return True if the early return criteria field is set. False otherwise.
     */
    public boolean hasEarlyReturnCriteria()
    {
        return (_valEarlyReturnCriteria != null);
    }

    /**
     * @return The early return criteria field, or null if it is not set.
     */
    public QualityCriteria getEarlyReturnCriteria()
    {
        return _valEarlyReturnCriteria;
    }

    /**
     * Sets the early return criteria field.
     * @param newValue The early return criteria message.
     */
    public void setEarlyReturnCriteria(QualityCriteria newValue)
    {
        _valEarlyReturnCriteria = newValue;
    }

    /**
     * Unsets the early return criteria field.
     */
    public void unsetEarlyReturnCriteria()
    {
        _valEarlyReturnCriteria = null;
    }

    /**
     * Resets the state of the object (it clears all of the fields).
     * This method is automatically called from the parent generate() and deserialize() methods.
     */
    public void clear()
    {
        super.clear();

        _valHostId = null;

        _valDuration = null;

        _valTestType = null;

        _valEarlyReturnCriteria = null;
    }

    /**
     * This method goes through all of the fields and validates them against our specification.
     * (i.e. it is possible to deserialize data where fields are corrupted, but not match the spec.)
     * @throws CodecException
     */
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHostId())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasDuration())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // The duration must be at least 500. For example, 499 gives FieldValueOutOfRange, while
        // 500 passes.
        if (hasDuration() && (_valDuration < 500))
        {
            throw new CodecException(ErrorCode.FieldValueOutOfRange);
        }

        if (!hasTestType())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // The nested criteria are validated only when present, and their errors propagate to the
        // caller.
        if (hasEarlyReturnCriteria())
        {
            _valEarlyReturnCriteria.validate();
        }
    }

    /**
     * Sets all of the fields defined by the message definition (fields with default values).
     * This method is called automatically when the generate() method is called.
     */
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        // Defines are applied to the nested message too, so its own fixed fields are filled before
        // serialization.
        if (_valEarlyReturnCriteria != null)
        {
            _valEarlyReturnCriteria.setupDefines();
        }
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

        if ((readBuffer == null)
            || (hdr.fieldSize < 0)
            || (readBuffer.getOffset() < 0)
            || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                break;

            case FIELD_ID_DURATION:
                _valDuration = Codec.readInteger(hdr, readBuffer);
                break;

            case FIELD_ID_TEST_TYPE:
                // An enum code NetworkTestType does not recognise gives null. That is turned into
                // InvalidData.
                _valTestType = NetworkTestType.deserializeEnum(hdr, readBuffer);

                if (_valTestType == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;

            case FIELD_ID_EARLY_RETURN_CRITERIA:
                {
                    // The nested message must be encoded as a variable-length field. Any other
                    // encoding is a ProtocolError.
                    if (hdr.isVarLen())
                    {
                        throw new CodecException(ErrorCode.ProtocolError);
                    }

                    QualityCriteria tmpVal = new QualityCriteria();

                    // The result of the nested parse replaces true, so an unknown field inside the
                    // criteria makes this method return false. The value is stored either way.
                    result = tmpVal.deserializeData(readBuffer);

                    _valEarlyReturnCriteria = tmpVal;
                }
                break;

            default:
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

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasDuration())
        {
            Codec.appendField(writeTo, _valDuration, FIELD_ID_DURATION);
        }

        if (hasTestType())
        {
            _valTestType.serializeEnum(writeTo, FIELD_ID_TEST_TYPE);
        }

        if (hasEarlyReturnCriteria())
        {
            // The criteria are serialized into a temporary buffer first, so the field header can
            // be written with the encoded length.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            _valEarlyReturnCriteria.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_EARLY_RETURN_CRITERIA);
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

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a StartNetworkTest message object from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public StartNetworkTest generate(Message baseMsg) throws CodecException
    {
        StartNetworkTest msg = new StartNetworkTest();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
