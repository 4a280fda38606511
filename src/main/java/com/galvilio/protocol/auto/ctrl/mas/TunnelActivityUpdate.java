/*
 * Fixes the generic update to one message type and adds one required boolean, IsActive, kept as a
 * bit pair inside the bit storage inherited from Update rather than as a field of its own.
 * serializeAllFields and deserializeField add nothing here, so any encoding of that storage is
 * left to the superclass. validate demands the fixed type and a present flag. deserializeFromBase
 * checks the type before the superclass parses the base message.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

public class TunnelActivityUpdate extends Update
{
    public static final Integer DEF_TYPE = Integer.valueOf(308);

    // Bit 8 of the bit storage marks the field as set, bit 9 holds its value.
    public boolean hasIsActive() {
        return hasBitStorage() && ((getBitStorage() >> 8) & 0x01) == 0x01;
    }

    public Boolean getIsActive() {
        // An unset flag reads as false, the same as one set to false; only hasIsActive tells the
        // two apart.
        if(!hasIsActive()) return false;
        return (((getBitStorage() >> 9) & 0x01) == 0x01);
    }

    public void setIsActive(Boolean newValue) {
        // Starting from the current storage keeps every other bit of the shared storage as it was.
        int curVal = 0;

        if (hasBitStorage()) {
            curVal = getBitStorage();
        }

        // A null argument throws NullPointerException on unboxing. From empty storage, true gives
        // 0x300 (768) and false gives 0x100 (256); both set bit 8, so the flag counts as present
        // either way.
        if(newValue) {
            setBitStorage(curVal | (1 << 8) | (1 << 9));
        } else {
            setBitStorage((curVal & (~(1 << 9))) | (1 << 8));
        }
    }

    public void unsetIsActive() {
        // Clears both the presence and value bits, so 0x300 becomes 0; other bits are kept, and
        // with no storage nothing is done.
        if(hasBitStorage()) setBitStorage(getBitStorage() & ~((1 << 8) | (1 << 9)));
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);
        // The flag must be present, but a value of false passes as long as bit 8 is set.
        if(!hasIsActive()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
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

        if((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) throw new CodecException(ErrorCode.InvalidParameter);

        boolean ret;

        switch(hdr.fieldId)
        {
            default:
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
        // The type is checked before the superclass runs, so a base message of another type is
        // refused without parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public TunnelActivityUpdate generate(Message baseMsg) throws CodecException {
        // A new instance is filled, leaving the receiver's own state untouched.
        TunnelActivityUpdate msg = new TunnelActivityUpdate();
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
