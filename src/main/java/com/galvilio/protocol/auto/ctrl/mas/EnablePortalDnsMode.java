package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Request with one required DNS address, type 280.
 */
public class EnablePortalDnsMode extends Request {
    /** Numeric identifier of the EnablePortalDnsMode type. */
    public static final Integer DEF_TYPE = 280;

    public static final int FIELD_ID_DNS_ADDR = 10;

    /**
     * Checks if the 'dns_addr' field is set.
     *
     * @return True if the 'dns_addr' field is set
     */
    public boolean hasDnsAddr() {
        return _valDnsAddr != null;
    }

    /**
     * Gets the value of the 'dns_addr' field that is currently set.
     *
     * Check the hasDnsAddr() method before calling this method to see if this field is set
     *
     * @return the value of the 'dns_addr' field that is currently set
     */
    public InetAddress getDnsAddr() {
        return _valDnsAddr;
    }

    /**
     * Sets the 'dns_addr' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setDnsAddr(InetAddress newValue) {
        _valDnsAddr = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetDnsAddr() {
        _valDnsAddr = null;
    }

    /** Storage for the dns_addr of type InetAddress. */
    private InetAddress _valDnsAddr = null;

    /**
     * Attempts to clear (delete) contents of all fields in this object.
     */
    @Override
    public void clear() {
        super.clear();
        _valDnsAddr = null;
    }

    /**
     * Attempts to validate the object.
     *
     * @throws CodecException
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        // Type must be 280, which setupDefines() sets, before the address check applies.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (!hasDnsAddr()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Sets up the hardcoded values for this message type.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        // Setting up values for Type
        setType(DEF_TYPE);

    }

    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        boolean retVal = false;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The address must occupy exactly the rest of the buffer; any other size is rejected
        // first.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            // Something's wrong with the parameters
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_DNS_ADDR: {
            _valDnsAddr = Codec.readInetAddress(hdr, readBuffer);
            // Unlike the sibling classes, success is set only in this case; other ids depend on
            // the base class result.
            retVal = true;
            break;
        }

        default:
            retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        // An unset address is simply not written; validate() is the only place that requires it.
        if (hasDnsAddr()) {
            Codec.appendField(writeTo, _valDnsAddr, FIELD_ID_DNS_ADDR);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A raw Message without type 280 is rejected before any field is copied.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates an object of this type based on the raw Message object.
     *
     * @param baseMsg Raw message object
     *
     * @return New message of this type, with field values taken from the baseMsg
     *
     * @throws CodecException - If this is attempted on a wrong message type (type value different than {@value #DEF_TYPE}) or if
     *                          other codec error occurs
     */
    @Override
    public EnablePortalDnsMode generate(final Message baseMsg) throws CodecException {
        // The boolean result of deserializeFromBase is dropped, so only exceptions report failure.
        EnablePortalDnsMode msg = new EnablePortalDnsMode();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
