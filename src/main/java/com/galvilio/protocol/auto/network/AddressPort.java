package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Defines an Address:Port pair
 *
 */
public class AddressPort extends Serializable
{
    /**
     * Address
     *
     * Field ID: 1
     * Field type: InetAddress (0)
     */
    public static final int FIELD_ID_ADDR = 1;

    /**
     * Port number (host order)
     *
     * Field ID: 2
     * Field type: short (8)
     */
    public static final int FIELD_ID_PORT = 2;

    /**
     * Stored value of Addr field
     */
    private InetAddress _valAddr = null;

    /**
     * Stored value of Port field
     */
    private Short _valPort = null;

    /**
     * @see AddressPort#hasAddr()
     * @see AddressPort#getAddr()
     * @see AddressPort#setAddr(InetAddress)
     * @see AddressPort#unsetAddr()
     */
    public boolean hasAddr()
    {
        return _valAddr != null;
    }

    /**
     * Address
     *
     * Field ID: 1
     * Field type: InetAddress (0)
     *
     * @return The stored value of Address, or null if it hasn't been set yet.
     */
    public InetAddress getAddr()
    {
        return _valAddr;
    }

    /**
     * Sets Address
     *
     * Field ID: 1
     * Field type: InetAddress (0)
     *
     * @param newValue New value for Address
     * @see AddressPort#hasAddr()
     * @see AddressPort#getAddr()
     * @see AddressPort#setAddr(InetAddress)
     * @see AddressPort#unsetAddr()
     */
    public void setAddr(InetAddress newValue)
    {
        _valAddr = newValue;
    }

    /**
     * Unsets the stored value of Address
     *
     * Field ID: 1
     *
     * @see AddressPort#hasAddr()
     * @see AddressPort#getAddr()
     * @see AddressPort#setAddr(InetAddress)
     * @see AddressPort#unsetAddr()
     */
    public void unsetAddr()
    {
        _valAddr = null;
    }

    /**
     * @see AddressPort#hasPort()
     * @see AddressPort#getPort()
     * @see AddressPort#setPort(Short)
     * @see AddressPort#unsetPort()
     */
    public boolean hasPort()
    {
        return _valPort != null;
    }

    /**
     * Port number (host order)
     *
     * Field ID: 2
     * Field type: short (8)
     *
     * @return The stored value of Port number (host order), or null if it hasn't been set yet.
     */
    public Short getPort()
    {
        // Unlike the counters in SchedulerLinkStats, this getter returns null when the port is
        // unset, not 0.
        return _valPort;
    }

    /**
     * Sets Port number (host order)
     *
     * Field ID: 2
     * Field type: short (8)
     *
     * @param newValue New value for Port number (host order)
     * @see AddressPort#hasPort()
     * @see AddressPort#getPort()
     * @see AddressPort#setPort(Short)
     * @see AddressPort#unsetPort()
     */
    public void setPort(Short newValue)
    {
        // A Java Short is signed, so ports above 32767 are held as negative values. For example,
        // 40000 is stored as -25536.
        _valPort = newValue;
    }

    /**
     * Unsets the stored value of Port number (host order)
     *
     * Field ID: 2
     *
     * @see AddressPort#hasPort()
     * @see AddressPort#getPort()
     * @see AddressPort#setPort(Short)
     * @see AddressPort#unsetPort()
     */
    public void unsetPort()
    {
        _valPort = null;
    }

    @Override
    public void clear()
    {
        _valAddr = null;
        _valPort = null;
    }

    @Override
    public void validate() throws CodecException
    {
        // Both the address and the port are required; a serialized AddressPort missing either of
        // them fails validation.
        if (!hasAddr()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasPort()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines()
    {
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        boolean ret = true;

        // The payload must fill the buffer exactly from the current offset to its end.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId) {
        case FIELD_ID_ADDR:
            _valAddr = Codec.readInetAddress(hdr, readBuffer);
            break;

        case FIELD_ID_PORT:
            // A repeated id overwrites the earlier value.
            _valPort = Codec.readShort(hdr, readBuffer);
            break;

        default:
            // Unknown ids return false and are left for the caller to handle.
            ret = false;
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException
    {
        // Only fields that are set are written, in id order: address, then port.
        if (hasAddr()) {
            Codec.appendField(writeTo, _valAddr, FIELD_ID_ADDR);
        }

        if (hasPort()) {
            Codec.appendField(writeTo, _valPort, FIELD_ID_PORT);
        }
    }
}
