package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Subscription request with no fields of its own; only its subtype sets it apart.
 */
public class SeamlessEventSubRequest extends SubscriptionRequest {
    public SeamlessEventSubRequest() {
        super();
    }

    /**
     * Sets defines of all sub-messages
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        // Subtype 313 marks this subscription; validate and deserializeFromBase require it.
        setType(DEF_TYPE);
    }

    /** Clears all attributes of this message */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Checks if all required fields are set and if we can deserialize this type of mesage
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The message is valid once the base checks pass and the subtype matches.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

    }

    /**
     * Deserialize single field from a read buffer
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The field must end exactly at the end of the buffer. A negative size or offset is also
        // rejected.
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // No fields are declared here, so the base decodes every field.
        return super.deserializeField(hdr, readBuffer);
    }

    /**
     * Serializes the object's data into an output stream
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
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

        // A base message with any other subtype, or none, is rejected before any field is copied.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    // The subtype value for this message
    public static final Integer DEF_TYPE = 313;

    /**
     * Generates a new instance of this type of message.
     */
    @Override
    public SeamlessEventSubRequest generate(Message baseMsg) throws CodecException {
        SeamlessEventSubRequest msg = new SeamlessEventSubRequest();

        // An exception from the type check propagates to the caller.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
