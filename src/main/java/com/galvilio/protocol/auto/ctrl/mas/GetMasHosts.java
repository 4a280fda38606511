package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.OutputStream;

/**
 * Gets a list of host IDs
 */
public class GetMasHosts extends Request {
    /* ------------------- Defines ------------------- */
    public static final Integer DEF_TYPE = Integer.valueOf(232);

    /**
     * Clears ALL the fields. Subsequent .has*() calls will return false,
     * and all get*() calls will return values that are either null,
     * or the default values (if specified).
     */
    @Override
    public void clear() {
        // This class has no fields of its own, so only the superclass state is cleared.
        super.clear();
    }

    /**
    * Checks if current configuration of the object is "valid".
    * @throws CodecException If current field values do not represent a valid message.
    */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE (232). This is the only rule this message adds.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Sets up all the values that are defined by MsgType definition.
     */
    @Override public void setupDefines() {
        super.setupDefines();
        // The superclass defines run first, then the type is set to this message's value.
        setType(DEF_TYPE);
    }

    /**
     * Deserializes a single field. This message has no fields of its own,
     * so every field is passed on to the superclass.
     *
     * @param hdr Header of the field that was already read from readBuffer
     * @param readBuffer ReadBuffer that contains the field payload
     *
     * @return The result of the superclass deserializer.
     */
    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
            throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must hold exactly this field's payload (offset + fieldSize == size). A
        // negative size or offset is rejected even though this class reads no field itself.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean fieldDeserialized = true;

        switch (hdr.fieldId) {
            // Every field ID is handed to the superclass, since this message declares none.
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
        // Only superclass fields exist, so nothing follows this call.
        super.serializeAllFields(writeTo);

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
        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public GetMasHosts generate(final Message baseMsg) throws CodecException {
        GetMasHosts msg = new GetMasHosts();
        // The boolean result is ignored, and the new message is returned either way.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
