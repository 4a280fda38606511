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
 * Subscription request that adds no fields of its own; it differs from its base only in the fixed
 * type value.
 */
public class MasIfaceDataSubRequest extends SubscriptionRequest
{

    public static final Integer DEF_TYPE = 301;

    @Override
    public void clear()
    {
        super.clear();

    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // Rejects any message whose type was not set to DEF_TYPE, normally by setupDefines().
        if(!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean retVal = false;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // Offset plus field size must reach exactly the buffer end, otherwise the field is
        // rejected.
        if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {

            // No fields of its own, so every field id is handled by the base class.
            default:
                retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

    }

    /**
     * Deserializes a message from a base message (@see Message).
     *
     * Note: The type of the Message passed as the argument must be the same as type defined by this message.
     *
     * @param baseMsg The base message used as the source (see above).
     *
     * @return True if deserialization was successful, false otherwise.
     *
     * @throws CodecException
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if(baseMsg == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        // A base message of another type is rejected before decoding so it cannot be read as this
        // request.
        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates and generates a new instance of a message based on a base message (@see Message).
     *
     * @param baseMsg The base message used as the source for the new instance.
     *
     * @return A new instance of a message initialized from (the data stored in) baseMsg.
     *
     * @throws CodecException
     */
    @Override
    public MasIfaceDataSubRequest generate(Message baseMsg) throws CodecException
    {
        MasIfaceDataSubRequest msg = new MasIfaceDataSubRequest();

        // The boolean result is ignored; decoding failures are reported only through exceptions.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
