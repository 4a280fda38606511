/*
 * Holds link statistics from the core side: send rate, receive rate, and one byte that packs a
 * packet-loss flag with a packet-loss value. The flag lives in bit 0 and a 7-bit value in bits 1
 * to 7. Accessors read and write both parts by editing that byte in place, while the raw byte's
 * setters are protected. deserializeField and serializeAllFields move the three stored fields by
 * wire id, and validate requires nothing.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This message contains link-related statistics sent by the core
 */
public class CoreLinkStats extends Serializable
{
    public static final int FIELD_ID_SEND_RATE = 5;
    public static final int FIELD_ID_RCV_RATE = 6;
    public static final int FIELD_ID_PACKET_LOSS_STORAGE = 7;

    private Integer _valSendRate = null;
    private Integer _valRcvRate = null;
    /**
     * Bit 0 is the packet-loss flag and bits 1 to 7 hold a value from 0 to 127; only this whole
     * byte is stored and sent.
     */
    private Byte _valPacketLossStorage = null;

    public boolean hasSendRate()
    {
        return (_valSendRate != null);
    }

    public Integer getSendRate()
    {
        return _valSendRate;
    }

    public void setSendRate(Integer newValue)
    {
        _valSendRate = newValue;
    }

    public void unsetSendRate()
    {
        _valSendRate = null;
    }

    public boolean hasRcvRate()
    {
        return (_valRcvRate != null);
    }

    public Integer getRcvRate()
    {
        return _valRcvRate;
    }

    public void setRcvRate(Integer newValue)
    {
        _valRcvRate = newValue;
    }

    public void unsetRcvRate()
    {
        _valRcvRate = null;
    }

    public boolean hasPacketLossStorage()
    {
        return (_valPacketLossStorage != null);
    }

    public Byte getPacketLossStorage()
    {
        return _valPacketLossStorage;
    }

    protected void setPacketLossStorage(Byte newValue)
    {
        _valPacketLossStorage = newValue;
    }

    protected void unsetPacketLossStorage()
    {
        _valPacketLossStorage = null;
    }

    /**
     * Both derived views report presence as soon as the shared byte exists, even if only the other
     * part was set.
     */
    public boolean hasWasPacketLoss()
    {
        return hasPacketLossStorage();
    }

    public Boolean getWasPacketLoss()
    {
        if (!hasWasPacketLoss())
        {
            return false;
        }
        return ((getPacketLossStorage() & 0x1) == 0x1);
    }

    public void setWasPacketLoss(Boolean newValue)
    {
        // Keeps bits 1 to 7 and changes only bit 0; unset storage starts from 0. A null argument
        // throws NullPointerException on unboxing.
        byte curVal = (hasPacketLossStorage()) ? getPacketLossStorage() : 0;

        if (newValue)
        {
            setPacketLossStorage((byte) (curVal | 0x1));
        }
        else
        {
            setPacketLossStorage((byte) (curVal & (~0x1)));
        }
    }

    public boolean hasPacketLoss()
    {
        return hasPacketLossStorage();
    }

    public Byte getPacketLoss()
    {
        // An unset byte reads as 0, the same as a stored value of 0.
        if (!hasPacketLoss())
        {
            return 0;
        }
        // The byte is sign-extended before the shift, so the mask drops the copied sign bits:
        // storage (byte) 0xFF gives -1 >> 1 = -1, masked to 127.
        return (byte) ((getPacketLossStorage() >> 1) & 0x7F);
    }

    public boolean bsetPacketLoss(Byte newValue)
    {
        // Values outside 0 to 127 are refused: for -1, -1 & 0x7F is 127, which is not -1, so the
        // method returns false and leaves storage unchanged.
        if ((newValue & 0x7F) != newValue)
        {
            return false;
        }

        byte curVal = (hasPacketLossStorage()) ? getPacketLossStorage() : 0;

        // Clears bits 1 to 7, keeps bit 0 and inserts the shifted value. Storage 1 with value 5
        // gives 1 | 10 = 11, which reads back as value 5 with the flag set; value 127 with the
        // flag set gives 255, stored as (byte) -1.
        setPacketLossStorage((byte) ((curVal & (~(0x7F << 1))) | ((newValue & 0x7F) << 1)));

        return true;
    }

    @Override
    public void clear()
    {
        _valSendRate = null;
        _valRcvRate = null;
        _valPacketLossStorage = null;
    }

    @Override
    public void validate() throws CodecException
    {}

    @Override
    public void setupDefines()
    {}

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must end exactly where this field ends, or InvalidParameter is thrown.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean retVal = true;

        switch (hdr.fieldId)
        {
            case FIELD_ID_SEND_RATE:
                _valSendRate = Codec.readInteger(hdr, readBuffer);
                break;
            case FIELD_ID_RCV_RATE:
                _valRcvRate = Codec.readInteger(hdr, readBuffer);
                break;
            case FIELD_ID_PACKET_LOSS_STORAGE:
                _valPacketLossStorage = Codec.readByte(hdr, readBuffer);
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        if (hasSendRate())
        {
            Codec.appendField(writeTo, _valSendRate, FIELD_ID_SEND_RATE);
        }

        if (hasRcvRate())
        {
            Codec.appendField(writeTo, _valRcvRate, FIELD_ID_RCV_RATE);
        }

        // The packed byte is written whole, so the flag and the value always travel together.
        if (hasPacketLossStorage())
        {
            Codec.appendField(writeTo, _valPacketLossStorage, FIELD_ID_PACKET_LOSS_STORAGE);
        }
    }
}
