package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.OutputStream;

/**
 * Gets the current default scheduler
 */
public class GetDefaultMasScheduler extends Request {
    /* ------------------- Defines ------------------- */
    public static final Integer DEF_TYPE = Integer.valueOf(251);

    /* ------------------- Field IDs ------------------- */
    public static final int FIELD_ID_HOST_ID = 10;

    /* ------------------- HostId ------------------- */
    private Short _valHostId = null;

    /**
     * Checks if the (optional) HostId field is set
     * @return True if HostId is set, false otherwise.
     */
    public boolean hasHostId() {
        // HostId is optional to hold here, but validate() rejects the message while it is unset.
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
        // The superclass is cleared first, then this class's own field.
        super.clear();
        _valHostId = null;
    }

    /**
    * Checks if current configuration of the object is "valid".
    * @throws CodecException If current field values do not represent a valid message.
    */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE (251). A message built without setupDefines(), or whose
        // type was changed, fails here.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // HostId is required on the wire even though the accessors treat it as optional.
        if (hasHostId() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Sets up all the values that are defined by MsgType definition.
     */
    @Override public void setupDefines() {
        // Superclass defines are applied first, so this type then overrides any type the
        // superclass set.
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
        // Assertions only run when the JVM enables them. The explicit check below always runs.
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must hold exactly this field's payload: the current offset plus the field
        // size must equal the buffer size. A negative size or offset is also rejected.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean fieldDeserialized = true;

        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID:
                // A repeated HostId field replaces the earlier value, so the last one wins.
                this._valHostId = Codec.readShort(hdr, readBuffer);
                break;
            default:
                // Unknown field IDs go to the superclass. Its result decides whether the field
                // counts as recognized.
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
        // Superclass fields are written before this class's fields to keep the wire order.
        super.serializeAllFields(writeTo);

        // An unset HostId is simply not written. validate() is what enforces its presence.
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
        // The null and type checks come before any copying, so a mismatched base message leaves
        // this object untouched.
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } else if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public GetDefaultMasScheduler generate(final Message baseMsg) throws CodecException {
        GetDefaultMasScheduler msg = new GetDefaultMasScheduler();
        // The boolean result is ignored, so a message is returned even when no data was read.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
