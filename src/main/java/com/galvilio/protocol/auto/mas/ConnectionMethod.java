/*
 * Describes one way to reach an endpoint: an address and a port, which validate requires, and an
 * optional transport protocol that reads as UDP when unset. It also holds an integer of packed
 * flags whose bit 0 is exposed as the unencrypted flag. deserializeField fills one field per call
 * by wire id, and serializeAllFields writes each set field in ascending id order. The flag integer
 * has no public setter: setUnencrypted edits it bit by bit, and clear is the only way to unset it.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.TransportProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Stores encapsulation information
 */
public class ConnectionMethod extends Serializable
{
    public static final int FIELD_ID_ADDRESS = 1;
    public static final int FIELD_ID_PORT = 2;
    public static final int FIELD_ID_PROTOCOL = 3;
    public static final int FIELD_ID_BIT_STORAGE = 4;

    /**
     * Null means unset for each field, and serializeAllFields writes only the non-null ones.
     */
    private InetAddress _valAddress = null;
    private Short _valPort = null;
    private TransportProtocol _valProtocol = null;
    /**
     * Packed flag bits. Only bit 0 has an accessor here; setUnencrypted keeps the other bits
     * unchanged, and they are written out as they were read.
     */
    private Integer _valBitStorage = null;

    public boolean hasAddress()
    {
        return (_valAddress != null);
    }

    public InetAddress getAddress()
    {
        return _valAddress;
    }

    public void setAddress(InetAddress newValue)
    {
        _valAddress = newValue;
    }

    public void unsetAddress()
    {
        _valAddress = null;
    }

    public boolean hasPort()
    {
        return (_valPort != null);
    }

    public Short getPort()
    {
        return _valPort;
    }

    public void setPort(Short newValue)
    {
        _valPort = newValue;
    }

    public void unsetPort()
    {
        _valPort = null;
    }

    public boolean hasProtocol()
    {
        return (_valProtocol != null);
    }

    public TransportProtocol getProtocol()
    {
        // An unset protocol reads as UDP but is not written out, so hasProtocol stays false until
        // a value is set.
        if (!hasProtocol())
        {
            return TransportProtocol.UDP;
        }
        return _valProtocol;
    }

    public void setProtocol(TransportProtocol newValue)
    {
        _valProtocol = newValue;
    }

    public void unsetProtocol()
    {
        _valProtocol = null;
    }

    public boolean hasBitStorage()
    {
        return (_valBitStorage != null);
    }

    public Integer getBitStorage()
    {
        return _valBitStorage;
    }

    /**
     * Private, so callers change the bits only through the flag accessors.
     */
    private void setBitStorage(Integer newValue)
    {
        _valBitStorage = newValue;
    }

    /**
     * Presence follows the whole storage integer, so this is true whenever any flag value has been
     * stored or read, even with bit 0 clear.
     */
    public boolean hasUnencrypted()
    {
        return hasBitStorage();
    }

    public Boolean getUnencrypted()
    {
        if (!hasUnencrypted())
        {
            // Unset storage reads as false, the same as a stored 0 in bit 0.
            return false;
        }
        return ((getBitStorage() & 0x1) == 0x1);
    }

    public void setUnencrypted(Boolean newValue)
    {
        // Starts from the current bits, or from 0 when unset, so other bits survive; for example,
        // storage 6 becomes 7 on true, and 7 becomes 6 on false. Setting false on unset storage
        // stores 0, which makes hasBitStorage true and puts the field on the wire. A null argument
        // throws NullPointerException when unboxed.
        int curVal = (hasBitStorage()) ? getBitStorage() : 0;

        if (newValue)
        {
            setBitStorage(curVal | 0x1);
        }
        else
        {
            setBitStorage(curVal & (~0x1));
        }
    }

    @Override
    public void clear()
    {
        _valAddress = null;
        _valPort = null;
        _valProtocol = null;
        _valBitStorage = null;
    }

    @Override
    public void validate() throws CodecException
    {
        // Address and port are required; the protocol and the flags may be absent.
        if (!hasAddress())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasPort())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines()
    {}

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must end exactly where this field ends, or InvalidParameter is thrown before
        // anything is read.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean retVal = true;

        switch (hdr.fieldId)
        {
            case FIELD_ID_ADDRESS:
                _valAddress = Codec.readInetAddress(hdr, readBuffer);
                break;
            case FIELD_ID_PORT:
                _valPort = Codec.readShort(hdr, readBuffer);
                break;
            case FIELD_ID_PROTOCOL:
                _valProtocol = TransportProtocol.deserializeEnum(hdr, readBuffer);

                // A null from deserializeEnum means the value matched no TransportProtocol, and it
                // is treated as bad data.
                if (_valProtocol == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;
            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(hdr, readBuffer);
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
        if (hasAddress())
        {
            Codec.appendField(writeTo, _valAddress, FIELD_ID_ADDRESS);
        }

        if (hasPort())
        {
            Codec.appendField(writeTo, _valPort, FIELD_ID_PORT);
        }

        if (hasProtocol())
        {
            _valProtocol.serializeEnum(writeTo, FIELD_ID_PROTOCOL);
        }

        if (hasBitStorage())
        {
            Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }
    }
}
