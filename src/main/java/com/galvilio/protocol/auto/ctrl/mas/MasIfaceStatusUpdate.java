package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Informs about the current interface status
 */
public class MasIfaceStatusUpdate extends Update
{
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_IFACE_INDEX = 11;
    public static final int FIELD_ID_IFACE_STATUS = 12;
    public static final int FIELD_ID_CON_METHOD = 13;

    /**
     * Message type code; setupDefines writes it and validate and deserializeFromBase demand it.
     */
    public static final Integer DEF_TYPE = 304;

    /**
     * Identifier of the host with which this message is related to
     */
    private Short _valHostId = null;

    public boolean hasHostId() { return (_valHostId != null); }

    public Short getHostId() { return _valHostId; }

    public void setHostId(Short newValue) { _valHostId = newValue; }

    public void unsetHostId() { _valHostId = null; }

    /**
     * Index (identifier) of the iface within a host
     */
    private Byte _valIfaceIndex = null;

    public boolean hasIfaceIndex() { return (_valIfaceIndex != null); }

    public Byte getIfaceIndex() { return _valIfaceIndex; }

    public void setIfaceIndex(Byte newValue) { _valIfaceIndex = newValue; }

    public void unsetIfaceIndex() { _valIfaceIndex = null; }

    /**
     * Status of the interface
     */
    private IfaceStatus _valIfaceStatus = null;

    public boolean hasIfaceStatus() { return (_valIfaceStatus != null); }

    public IfaceStatus getIfaceStatus() { return _valIfaceStatus; }

    public void setIfaceStatus(IfaceStatus newValue) { _valIfaceStatus = newValue; }

    public void unsetIfaceStatus() { _valIfaceStatus = null; }

    /**
     * The present connection method
     */
    private ConnectionMethod _valConMethod = null;

    public boolean hasConMethod() { return (_valConMethod != null); }

    public ConnectionMethod getConMethod() { return _valConMethod; }

    public void setConMethod(ConnectionMethod newValue) { _valConMethod = newValue; }

    public void unsetConMethod() { _valConMethod = null; }

    /**
     * Is QoS active? Stored as bit 8 of the bit storage.
     */
    public boolean hasQosActive() { return hasBitStorage(); }

    /**
     * Returns false when no bit storage exists, so "unset" and "false" look the same.
     */
    public Boolean getQosActive()
    {
        if(!hasQosActive()) { return false; }

        // Bit 8 of the shared bit storage; for example 0x1FF gives true.
        return (getBitStorage() >> 8 & 1) == 1;
    }

    public void setQosActive(Boolean newValue)
    {
        // Other bits in the shared storage stay as they are; a null argument throws on unboxing.
        int curVal = hasBitStorage() ? getBitStorage() : 0;

        if(newValue) curVal = curVal | (1 << 8);
        else curVal = curVal & ~(1 << 8);

        setBitStorage(curVal);
    }

    @Override
    public void clear()
    {
        super.clear();

        _valHostId = null;

        _valIfaceIndex = null;

        _valIfaceStatus = null;

        _valConMethod = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) { throw new CodecException(ErrorCode.DefinedValueMismatch); }

        if(!hasHostId()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }

        if(!hasIfaceIndex()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }

        // Host id, iface index and status are required; the connection method is optional but must
        // be valid if present.
        if(!hasIfaceStatus()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }

        if(hasConMethod()) { _valConMethod.validate(); }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        // The nested connection method needs its defined values written too, or its own validation
        // could fail.
        if(_valConMethod != null) { _valConMethod.setupDefines(); }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must exactly fill what remains of the buffer from the current offset.
        if((readBuffer == null) ||
           (hdr.fieldSize < 0) ||
           (readBuffer.getOffset() < 0) ||
           (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
            {
                _valHostId = Codec.readShort(hdr, readBuffer);

                break;
            }

            case FIELD_ID_IFACE_INDEX:
            {
                _valIfaceIndex = Codec.readByte(hdr, readBuffer);

                break;
            }

            case FIELD_ID_IFACE_STATUS:
            {
                _valIfaceStatus = IfaceStatus.deserializeEnum(hdr, readBuffer);

                // An unknown status code gives null and is rejected as invalid data.
                if(_valIfaceStatus == null) { throw new CodecException(ErrorCode.InvalidData); }

                break;
            }

            case FIELD_ID_CON_METHOD:
            {
                // The connection method is a nested structure; a field header flagged as
                // variable-length is a protocol error.
                if(hdr.isVarLen()) { throw new CodecException(ErrorCode.ProtocolError); }

                ConnectionMethod tmpVal = new ConnectionMethod();

                // The nested object is kept even when this returns false, and that result is
                // passed back as the outcome for this field.
                boolean ret = tmpVal.deserializeData(readBuffer);

                _valConMethod = tmpVal;

                return ret;
            }

            default:
            {
                return super.deserializeField(hdr, readBuffer);
            }
        }

        return true;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        if(hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);

        }

        if(hasIfaceIndex())
        {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);

        }

        if(hasIfaceStatus())
        {
            _valIfaceStatus.serializeEnum(writeTo, FIELD_ID_IFACE_STATUS);

        }

        if(hasConMethod())
        {
            // The connection method is encoded into a buffer first, so it can be written as one
            // field with its id.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            _valConMethod.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_CON_METHOD);
        }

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

        // The type is checked before any data is loaded from the base message.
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
    public MasIfaceStatusUpdate generate(Message baseMsg) throws CodecException
    {
        MasIfaceStatusUpdate msg = new MasIfaceStatusUpdate();

        // The boolean result is dropped; only an exception signals a failed load.
        msg.deserializeFromBase(baseMsg); // might throw

        return msg;
    }
}
