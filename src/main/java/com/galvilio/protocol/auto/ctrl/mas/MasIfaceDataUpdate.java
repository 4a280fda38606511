package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.InterfaceType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Provides information about a particular interface (network)
 */
public class MasIfaceDataUpdate extends Update
{
    /**
     * Field ids are the on-wire tags; changing one breaks compatibility with peers that encode or
     * decode this message.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_IFACE_INDEX = 11;
    public static final int FIELD_ID_IFACE_TYPE = 12;
    public static final int FIELD_ID_IFACE_NAME = 13;
    public static final int FIELD_ID_PROXY_ADDR = 21;
    public static final int FIELD_ID_PROXY_PORT = 22;

    /**
     * Message type code; setupDefines writes it, and validate and deserializeFromBase reject any
     * other value.
     */
    public static final Integer DEF_TYPE = 302;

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
     * Type of the interface (iface)
     */
    private InterfaceType _valIfaceType = null;

    public boolean hasIfaceType() { return (_valIfaceType != null); }

    public InterfaceType getIfaceType() { return _valIfaceType; }

    public void setIfaceType(InterfaceType newValue) { _valIfaceType = newValue; }

    public void unsetIfaceType() { _valIfaceType = null; }

    /**
     * Name of the interface (iface)
     */
    private String _valIfaceName = null;

    public boolean hasIfaceName() { return (_valIfaceName != null); }

    public String getIfaceName() { return _valIfaceName; }

    public void setIfaceName(String newValue) { _valIfaceName = newValue; }

    public void unsetIfaceName() { _valIfaceName = null; }

    /**
     * Address of the proxy. Only set if it exists.
     */
    private InetAddress _valProxyAddr = null;

    public boolean hasProxyAddr() { return (_valProxyAddr != null); }

    public InetAddress getProxyAddr() { return _valProxyAddr; }

    public void setProxyAddr(InetAddress newValue) { _valProxyAddr = newValue; }

    public void unsetProxyAddr() { _valProxyAddr = null; }

    /**
     * Port of the proxy. Only set if it exists.
     */
    private Short _valProxyPort = null;

    public boolean hasProxyPort() { return (_valProxyPort != null); }

    public Short getProxyPort() { return _valProxyPort; }

    public void setProxyPort(Short newValue) { _valProxyPort = newValue; }

    public void unsetProxyPort() { _valProxyPort = null; }

    /**
     * Is the interface sending and receiving traffic through the proxy?
     * Stored as bit 8 of the bit storage.
     */
    public boolean hasUsesProxy() { return hasBitStorage(); }

    /**
     * Returns false, not null, when no bit storage is present, so "unset" and "false" cannot be
     * told apart here.
     */
    public Boolean getUsesProxy()
    {
        if(!hasUsesProxy()) { return false; }

        // Shift before mask: with bit storage 0x100 this gives 1, so the proxy flag is set; 0x0FF
        // gives 0.
        return (getBitStorage() >> 8 & 1) == 1;
    }

    /**
     * A null argument throws when unboxed.
     */
    public void setUsesProxy(Boolean newValue)
    {
        // Other bits already in the shared bit storage are kept; only bit 8 is changed.
        int curVal = hasBitStorage() ? getBitStorage() : 0;

        if(newValue) curVal = curVal | (1 << 8);
        else curVal = curVal & ~(1 << 8);

        setBitStorage(curVal);
    }

    @Override
    public void clear()
    {
        // The proxy flag lives in the inherited bit storage, so the base clear is what resets it.
        super.clear();

        _valHostId = null;

        _valIfaceIndex = null;

        _valIfaceType = null;

        _valIfaceName = null;

        _valProxyAddr = null;

        _valProxyPort = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // A type that is missing or different means the object was not prepared through
        // setupDefines, or it holds another message.
        if(!hasType() || !DEF_TYPE.equals(getType())) { throw new CodecException(ErrorCode.DefinedValueMismatch); }

        // Host id and iface index are the only required fields; type, name and proxy data may be
        // absent.
        if(!hasHostId()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }

        if(!hasIfaceIndex()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }

    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must exactly fill the buffer from the current offset; a field shorter or
        // longer than the remaining bytes is rejected before any read.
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

            case FIELD_ID_IFACE_TYPE:
            {
                _valIfaceType = InterfaceType.deserializeEnum(hdr, readBuffer);

                // An enum code with no matching InterfaceType gives null and is treated as invalid
                // data instead of leaving the field unset.
                if(_valIfaceType == null) { throw new CodecException(ErrorCode.InvalidData); }

                break;
            }

            case FIELD_ID_IFACE_NAME:
            {
                _valIfaceName = Codec.readString(hdr, readBuffer);

                break;
            }

            case FIELD_ID_PROXY_ADDR:
            {
                _valProxyAddr = Codec.readInetAddress(hdr, readBuffer);

                break;
            }

            case FIELD_ID_PROXY_PORT:
            {
                _valProxyPort = Codec.readShort(hdr, readBuffer);

                break;
            }

            default:
            {
                // Ids not handled here go to the parent, which decodes its own fields or decides
                // about unknown ones.
                return super.deserializeField(hdr, readBuffer);
            }
        }

        return true;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException
    {
        // Parent fields go first, then this class's fields in ascending id order, each written
        // only when set.
        super.serializeAllFields(writeTo);

        if(hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);

        }

        if(hasIfaceIndex())
        {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);

        }

        if(hasIfaceType())
        {
            _valIfaceType.serializeEnum(writeTo, FIELD_ID_IFACE_TYPE);

        }

        if(hasIfaceName())
        {
            Codec.appendField(writeTo, _valIfaceName, FIELD_ID_IFACE_NAME);

        }

        if(hasProxyAddr())
        {
            Codec.appendField(writeTo, _valProxyAddr, FIELD_ID_PROXY_ADDR);

        }

        if(hasProxyPort())
        {
            Codec.appendField(writeTo, _valProxyPort, FIELD_ID_PROXY_PORT);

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

        // The base message's type is checked before anything is copied, so a message of another
        // type never fills this object.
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
    public MasIfaceDataUpdate generate(Message baseMsg) throws CodecException
    {
        MasIfaceDataUpdate msg = new MasIfaceDataUpdate();

        // Any return value is dropped; the caller only learns of failure through the exception.
        msg.deserializeFromBase(baseMsg); // might throw

        return msg;
    }
}
