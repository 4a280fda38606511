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
 * Defines a Network Address and its mask length
 *
 * Such entry does not have to be valid (for instance, first 32 bits of an IPv6 address may not be valid
 * in order to use it for IPv4), but a 'validate()' call will not fail if the entry is not valid.
 *
 */
public class AddressMask extends Serializable
{
    /**
     * Address
     *
     * Field ID: 1
     * Field type: InetAddress (0)
     */
    public static final int FIELD_ID_ADDR = 1;

    /**
     * Mask (in bits)
     *
     * Field ID: 2
     * Field type: byte (2)
     */
    public static final int FIELD_ID_MASK = 2;

    /**
     * Stored value of Addr field
     */
    private InetAddress _valAddr = null;

    /**
     * Stored value of Mask field
     */
    private Byte _valMask = null;

    /**
     * @see AddressMask#hasAddr()
     * @see AddressMask#getAddr()
     * @see AddressMask#setAddr(InetAddress)
     * @see AddressMask#unsetAddr()
     */
    public boolean hasAddr()
    {
        // An address of any family counts as set; the class does not check that it matches the
        // mask length.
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
     * @see AddressMask#hasAddr()
     * @see AddressMask#getAddr()
     * @see AddressMask#setAddr(InetAddress)
     * @see AddressMask#unsetAddr()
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
     * @see AddressMask#hasAddr()
     * @see AddressMask#getAddr()
     * @see AddressMask#setAddr(InetAddress)
     * @see AddressMask#unsetAddr()
     */
    public void unsetAddr()
    {
        _valAddr = null;
    }

    /**
     * @see AddressMask#hasMask()
     * @see AddressMask#getMask()
     * @see AddressMask#setMask(Byte)
     * @see AddressMask#unsetMask()
     */
    public boolean hasMask()
    {
        return _valMask != null;
    }

    /**
     * Mask (in bits)
     *
     * Field ID: 2
     * Field type: byte (2)
     *
     * @return The stored value of Mask (in bits), or null if it hasn't been set yet.
     */
    public Byte getMask()
    {
        return _valMask;
    }

    /**
     * Sets Mask (in bits)
     *
     * Field ID: 2
     * Field type: byte (2)
     *
     * @param newValue New value for Mask (in bits)
     * @see AddressMask#hasMask()
     * @see AddressMask#getMask()
     * @see AddressMask#setMask(Byte)
     * @see AddressMask#unsetMask()
     */
    public void setMask(Byte newValue)
    {
        _valMask = newValue;
    }

    /**
     * Unsets the stored value of Mask (in bits)
     *
     * Field ID: 2
     *
     * @see AddressMask#hasMask()
     * @see AddressMask#getMask()
     * @see AddressMask#setMask(Byte)
     * @see AddressMask#unsetMask()
     */
    public void unsetMask()
    {
        _valMask = null;
    }

    /**
     * No parent clear is called because this class extends Serializable directly and holds only
     * these two fields.
     */
    @Override
    public void clear()
    {
        _valAddr = null;
        _valMask = null;
    }

    /**
     * Both address and mask must be set. Their values are not checked against each other, so a
     * mask longer than the address still passes.
     */
    @Override
    public void validate() throws CodecException
    {
        if (!hasAddr()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasMask()) {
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

        // The field's payload must run exactly to the end of the buffer; any other offset or size
        // is rejected.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId) {
        case FIELD_ID_ADDR:
            // A repeated id overwrites the earlier value.
            _valAddr = Codec.readInetAddress(hdr, readBuffer);
            break;

        case FIELD_ID_MASK:
            _valMask = Codec.readByte(hdr, readBuffer);
            break;

        default:
            // Unknown ids return false instead of throwing, so the caller decides what to do with
            // them.
            ret = false;
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException
    {
        // Fields that are unset are skipped, so serializing before validate() can emit an
        // incomplete entry.
        if (hasAddr()) {
            Codec.appendField(writeTo, _valAddr, FIELD_ID_ADDR);
        }

        if (hasMask()) {
            Codec.appendField(writeTo, _valMask, FIELD_ID_MASK);
        }
    }
}
