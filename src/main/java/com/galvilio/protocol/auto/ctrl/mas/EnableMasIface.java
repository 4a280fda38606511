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
 * Request to enable an interface on a host, type 243; host_id and iface_index are required, the
 * rest optional.
 */
public class EnableMasIface extends Request {
    /** Numeric identifier of the EnableMasIface type. */
    public static final Integer DEF_TYPE = 243;

    public static final int FIELD_ID_HOST_ID = 10;

    /**
     * Checks if the 'host_id' field is set.
     *
     * @return True if the 'host_id' field is set
     */
    public boolean hasHostId() {
        return _valHostId != null;
    }

    /**
     * Gets the value of the 'host_id' field that is currently set.
     *
     * Check the hasHostId() method before calling this method to see if this field is set
     *
     * @return the value of the 'host_id' field that is currently set
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the 'host_id' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /** Storage for the host_id of type Short. */
    private Short _valHostId = null;

    public static final int FIELD_ID_IFACE_INDEX = 11;

    /**
     * Checks if the 'iface_index' field is set.
     *
     * @return True if the 'iface_index' field is set
     */
    public boolean hasIfaceIndex() {
        return _valIfaceIndex != null;
    }

    /**
     * Gets the value of the 'iface_index' field that is currently set.
     *
     * Check the hasIfaceIndex() method before calling this method to see if this field is set
     *
     * @return the value of the 'iface_index' field that is currently set
     */
    public Byte getIfaceIndex() {
        return _valIfaceIndex;
    }

    /**
     * Sets the 'iface_index' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setIfaceIndex(Byte newValue) {
        _valIfaceIndex = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetIfaceIndex() {
        _valIfaceIndex = null;
    }

    /** Storage for the iface_index of type Byte. */
    private Byte _valIfaceIndex = null;

    public static final int FIELD_ID_METHOD_INDEX = 12;

    /**
     * Checks if the 'method_index' field is set.
     *
     * @return True if the 'method_index' field is set
     */
    public boolean hasMethodIndex() {
        return _valMethodIndex != null;
    }

    /**
     * Gets the value of the 'method_index' field that is currently set.
     *
     * Check the hasMethodIndex() method before calling this method to see if this field is set
     *
     * @return the value of the 'method_index' field that is currently set
     */
    public Short getMethodIndex() {
        return _valMethodIndex;
    }

    /**
     * Sets the 'method_index' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setMethodIndex(Short newValue) {
        _valMethodIndex = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetMethodIndex() {
        _valMethodIndex = null;
    }

    /** Storage for the method_index of type Short. */
    private Short _valMethodIndex = null;

    public static final int FIELD_ID_BIND_TO_ADDR = 13;

    /**
     * Checks if the 'bind_to_addr' field is set.
     *
     * @return True if the 'bind_to_addr' field is set
     */
    public boolean hasBindToAddr() {
        return _valBindToAddr != null;
    }

    /**
     * Gets the value of the 'bind_to_addr' field that is currently set.
     *
     * Check the hasBindToAddr() method before calling this method to see if this field is set
     *
     * @return the value of the 'bind_to_addr' field that is currently set
     */
    public InetAddress getBindToAddr() {
        return _valBindToAddr;
    }

    /**
     * Sets the 'bind_to_addr' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setBindToAddr(InetAddress newValue) {
        _valBindToAddr = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetBindToAddr() {
        _valBindToAddr = null;
    }

    /** Storage for the bind_to_addr of type InetAddress. */
    private InetAddress _valBindToAddr = null;

    public static final int FIELD_ID_ASSIGN_NETWORK_ID = 14;

    /**
     * Checks if the 'assign_network_id' field is set.
     *
     * @return True if the 'assign_network_id' field is set
     */
    public boolean hasAssignNetworkId() {
        return _valAssignNetworkId != null;
    }

    /**
     * Gets the value of the 'assign_network_id' field that is currently set.
     *
     * Check the hasAssignNetworkId() method before calling this method to see if this field is set
     *
     * @return the value of the 'assign_network_id' field that is currently set
     */
    public Integer getAssignNetworkId() {
        return _valAssignNetworkId;
    }

    /**
     * Sets the 'assign_network_id' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setAssignNetworkId(Integer newValue) {
        _valAssignNetworkId = newValue;
    }

    /**
     * Unsets (removes or clears) the currently set value of this field.
     */
    public void unsetAssignNetworkId() {
        _valAssignNetworkId = null;
    }

    /** Storage for the assign_network_id of type Integer. */
    private Integer _valAssignNetworkId = null;

    /**
     * Checks if the 'force_reconnect' field is set.
     *
     * @return True if the 'force_reconnect' field is set
     */
    public boolean hasForceReconnect() {
        // force_reconnect has no own field: it lives in bit 8 of the shared bit storage, so it
        // counts as set whenever any bit storage exists.
        return hasBitStorage();
    }

    /**
     * Gets the value of the 'force_reconnect' field that is currently set.
     *
     * Check the hasForceReconnect() method before calling this method to see if this field is set
     *
     * @return the value of the 'force_reconnect' field that is currently set
     */
    public Boolean getForceReconnect() {
        // Unset storage reads as false; for storage 0x100 the shift gives 1, so the value is true.
        return !hasForceReconnect() ? Boolean.FALSE : ((getBitStorage().intValue() >> 8) & 0x01) == 1;
    }

    /**
     * Sets the 'force_reconnect' field to the specified value.
     *
     * @param newValue The new value for this field
     */
    public void setForceReconnect(Boolean newValue) {
        // Other bits in the shared storage are kept; starting from 0 when none exists means
        // setting false still creates storage with value 0.
        int curVal = 0;
        if (hasBitStorage()) {
            curVal = getBitStorage().intValue();
        }

        // Unboxing a null newValue throws NullPointerException, so this setter cannot be used to
        // clear the flag.
        if (newValue) {
            // Storage 0x0 becomes 0x100; clearing takes 0x1FF back to 0xFF, leaving the other bits
            // alone.
            curVal |= 0x01 << 8;
        } else {
            curVal &= ~(0x01 << 8);
        }

        setBitStorage(curVal);
    }

    /**
     * Attempts to clear (delete) contents of all fields in this object.
     */
    @Override
    public void clear() {
        super.clear();
        _valHostId = null;
        _valIfaceIndex = null;
        _valMethodIndex = null;
        _valBindToAddr = null;
        // force_reconnect is not cleared here because its bit is held in base-class storage reset
        // by super.clear().
        _valAssignNetworkId = null;
    }

    /**
     * Attempts to validate the object.
     *
     * @throws CodecException
     */
    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // method_index, bind_to_addr, assign_network_id and force_reconnect are optional and never
        // checked.
        if (!hasIfaceIndex()) {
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

        // Each field's bytes must end exactly at the buffer end; other sizes are rejected before
        // reading.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            // Something's wrong with the parameters
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Every field handled in this class counts as read; only the default branch can return
        // false.
        retVal = true;
        switch (hdr.fieldId) {
        case FIELD_ID_HOST_ID: {
            _valHostId = Codec.readShort(hdr, readBuffer);
            break;
        }

        case FIELD_ID_IFACE_INDEX: {
            _valIfaceIndex = Codec.readByte(hdr, readBuffer);
            break;
        }

        case FIELD_ID_METHOD_INDEX: {
            _valMethodIndex = Codec.readShort(hdr, readBuffer);
            break;
        }

        case FIELD_ID_BIND_TO_ADDR: {
            // bind_to_addr is decoded as an InetAddress, so its size must match one of the address
            // forms Codec accepts.
            _valBindToAddr = Codec.readInetAddress(hdr, readBuffer);
            break;
        }

        case FIELD_ID_ASSIGN_NETWORK_ID: {
            _valAssignNetworkId = Codec.readInteger(hdr, readBuffer);
            break;
        }

        default:
            // Ids other than 10 through 14, including the bit storage, are handled by the base
            // class.
            retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
        // force_reconnect travels inside the base fields written here, ahead of the fields below.
        super.serializeAllFields(writeTo);

        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasIfaceIndex()) {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }

        if (hasMethodIndex()) {
            Codec.appendField(writeTo, _valMethodIndex, FIELD_ID_METHOD_INDEX);
        }

        if (hasBindToAddr()) {
            Codec.appendField(writeTo, _valBindToAddr, FIELD_ID_BIND_TO_ADDR);
        }

        if (hasAssignNetworkId()) {
            Codec.appendField(writeTo, _valAssignNetworkId, FIELD_ID_ASSIGN_NETWORK_ID);
        }
    }

    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Only a base Message of type 243 converts into this request.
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
    public EnableMasIface generate(final Message baseMsg) throws CodecException {
        // Exceptions are the only failure signal; the boolean from deserializeFromBase is
        // discarded.
        EnableMasIface msg = new EnableMasIface();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
