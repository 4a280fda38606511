package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A route given by an address and a prefix length
 *
 */
public class Route extends Serializable {
    public static final int FIELD_ID_ADDRESS = 1;
    public static final int FIELD_ID_PREFIX_LENGTH = 2;
    private InetAddress _valAddress = null;
    /**
     * Stored as a signed Byte, so values above 127 appear negative when read back.
     */
    private Byte _valPrefixLength = null;

    /**
     * Checks whether there is a value of 'address' set
     *  'address' is required.
     *  @return true if set, false otherwise
     */
    public boolean hasAddress() {
        return _valAddress != null;
    }

    /**
     * Gets the value of 'address'.
     *  'address' is required.
     *  @return 'address' field
     */
    public InetAddress getAddress() {
        return _valAddress;
    }

    /**
     * Sets the value of 'address'.
     *  'address' is required.
     *  @param newValue Value to set
     */
    public void setAddress(InetAddress newValue) {
        _valAddress = newValue;
    }

    /**
     * Unsets the 'address' field.
     *  'address' is required.
     */
    public void unsetAddress() {
        _valAddress = null;
    }

    /**
     * Checks whether there is a value of 'prefix_length' set
     *  'prefix_length' is required.
     *  @return true if set, false otherwise
     */
    public boolean hasPrefixLength() {
        return _valPrefixLength != null;
    }

    /**
     * Gets the value of 'prefix_length'.
     *  'prefix_length' is required.
     *  @return 'prefix_length' field
     */
    public Byte getPrefixLength() {
        return _valPrefixLength;
    }

    /**
     * Sets the value of 'prefix_length'.
     *  'prefix_length' is required.
     *  @param newValue Value to set
     */
    public void setPrefixLength(Byte newValue) {
        _valPrefixLength = newValue;
    }

    /**
     * Unsets the 'prefix_length' field.
     *  'prefix_length' is required.
     */
    public void unsetPrefixLength() {
        _valPrefixLength = null;
    }

    /** {@inheritDoc} **/
    @Override
    public void clear() {
        _valAddress = null;
        _valPrefixLength = null;
    }

    /** {@inheritDoc} **/
    @Override
    public void validate() throws CodecException {
        if (!hasAddress()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasPrefixLength()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /** {@inheritDoc} **/
    @Override
    public void setupDefines() {
    }

    /** {@inheritDoc} **/
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // Field payloads must fill the remaining buffer exactly, because each field is decoded
        // from its own slice.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_ADDRESS: {
                // The address is decoded from the field bytes by Codec. This class adds no check
                // that the prefix length fits the address family.
                _valAddress = Codec.readInetAddress(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_PREFIX_LENGTH: {
                _valPrefixLength = Codec.readByte(hdr, readBuffer);
                return true;
            }

            default: {
                break;
            }
        }

        return false;
    }

    /** {@inheritDoc} **/
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if (hasAddress()) {
            Codec.appendField(writeTo, _valAddress, FIELD_ID_ADDRESS);
        }

        if (hasPrefixLength()) {
            Codec.appendField(writeTo, _valPrefixLength, FIELD_ID_PREFIX_LENGTH);
        }

    }
}
