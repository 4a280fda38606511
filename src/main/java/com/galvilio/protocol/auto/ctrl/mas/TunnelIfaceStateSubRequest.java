/*
 * Fixes the generic subscription request to one message type without adding fields. setupDefines
 * stamps DEF_TYPE, validate rejects any other type, and deserializeFromBase refuses a base message
 * of another type before SubscriptionRequest parses it.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;

import java.io.IOException;
import java.io.OutputStream;

public class TunnelIfaceStateSubRequest extends SubscriptionRequest
{
    public static final Integer DEF_TYPE = Integer.valueOf(315);

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // A type that was never set fails here too, so a fresh instance needs setupDefines before
        // validate.
        if(!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // The buffer must end exactly at this field's end: offset 4 with fieldSize 6 requires size
        // 10, otherwise InvalidParameter is thrown.
        if((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) throw new CodecException(ErrorCode.InvalidParameter);

        boolean ret;

        switch(hdr.fieldId)
        {
            default:
                // This class owns no field ids, so each one goes to the superclass and its result
                // is returned as is.
                ret = super.deserializeField(hdr, readBuffer);
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
    }

    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if(baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);
        // The type is checked before the superclass runs, so a mismatched message is refused
        // without parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public TunnelIfaceStateSubRequest generate(Message baseMsg) throws CodecException {
        // A new instance is filled, so the receiver only acts as a factory.
        TunnelIfaceStateSubRequest msg = new TunnelIfaceStateSubRequest();
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
