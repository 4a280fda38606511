package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * quality measurement info sent by the client
 */
public class ClientUpdate extends UpdateMessage {

    public static final UpdateMessage.Type DEF_TYPE = UpdateMessage.Type.ClientUpdate;


    /**
     * Clears current object data.
     */
    @Override
    public void clear() {
        super.clear();
    }


    /**
     * Validates current object.
     * If this method fails other methods such as serialize(), serializeData(), etc. should not be used.
     * @throws CodecException If object data is not complete.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type field is fixed for this subclass; a message whose type is missing or different
        // fails validation after the base class checks pass.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

    }

    /**
     * Sets up all defined data.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();
        // Forces type to ClientUpdate so that a message built with setupDefines() passes
        // validate().
        setType(DEF_TYPE);
    }

    /**
     * Deserializes a single field of object data from readBuffer.
     * @param  hdr       Codec Field Header (should be returned by Codec.readField())
     * @param  readBuffer Buffer from which data should be read.
     * @return           True if field was processed. False if field is unknown.
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The field must end exactly at the buffer end; this mirrors the per-field buffer rule of
        // the other messages.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (hdr.fieldId) {

            default: {
                // ClientUpdate adds no fields of its own, so every field is delegated to
                // UpdateMessage.
                return super.deserializeField(hdr, readBuffer);
            }

        }
    }


    /**
     * Serializes all set fields of current object data to writeTo.
     * If validate() fails this method should not be used.
     * @param  writeTo Buffer for serialized data.
     * @throws IOException    If writing to writeTo fails.
     * @throws CodecException In case of other errors.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);


    }

    /**
     * Deserializes data from specified base UpdateMessage.
     * @param  baseMsg Message from which the data will be copied.
     * @return True in case of success. False in case of failure.
     * @throws CodecException If baseMsg is null, or its 'type' field is not set or does not match DEF_TYPE
     */
    @Override
    public boolean deserializeFromBase(UpdateMessage baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Checked before copying, so a base message of another type is rejected rather than partly
        // copied.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a new ClientUpdate from specified base UpdateMessage.
     * @param  baseMsg Message from which the data will be copied.
     * @return Deserialized message.
     * @throws CodecException If deserialization from baseMsg fails.
     */
    @Override
    public ClientUpdate generate(UpdateMessage baseMsg) throws CodecException {
        ClientUpdate msg = new ClientUpdate();
        // The return value of deserializeFromBase is ignored; a mismatch surfaces only through the
        // CodecException it throws.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
