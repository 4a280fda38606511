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
 * Used by a client to indicate that it wants to be notified about interface traffic stats
 */
public class MasIfaceTrafficStatsSubRequest extends SubscriptionRequest
{
    /**
     * Message type code for this subscription; it adds no fields beyond those of
     * SubscriptionRequest.
     */
    public static final Integer DEF_TYPE = 305;

    @Override
    public void clear()
    {
        super.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // A type that is missing or different means setupDefines was not run, or the object holds
        // another message.
        if(!hasType() || !DEF_TYPE.equals(getType())) { throw new CodecException(ErrorCode.DefinedValueMismatch); }

    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must end exactly at the buffer's end, or it is rejected before decoding.
        if((readBuffer == null) ||
           (hdr.fieldSize < 0) ||
           (readBuffer.getOffset() < 0) ||
           (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {

            default:
            {
                // With no fields of its own, every field id is handed to SubscriptionRequest.
                return super.deserializeField(hdr, readBuffer);
            }
        }

    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

    }

    /**
     * Loads new data into this object using raw data from another object
     * @param baseMsg Base object with the data to load.
     * @return true - if the load was successful, meaning it was correct data and it has successfully loaded.
     * @throws CodecException - if there was any error while reading the data (and the data was not correct)
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if(baseMsg == null) { throw new CodecException(ErrorCode.InvalidParameter); }

        // Messages of any other type are refused before anything is loaded.
        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a new copy of this type, using parsed data from another object. See deserializeFromBase.
     * Note that this method is only for the message-type-specific object
     * @param baseMsg Base object with the data to load.
     * @return A new object with the loaded data.
     * @throws CodecException - if there was any error while reading the data (and the data was not correct)
     */
    @Override
    public MasIfaceTrafficStatsSubRequest generate(Message baseMsg) throws CodecException
    {
        MasIfaceTrafficStatsSubRequest msg = new MasIfaceTrafficStatsSubRequest();

        // Failure shows up only as an exception; the boolean result is not returned.
        msg.deserializeFromBase(baseMsg); // might throw

        return msg;
    }
}
