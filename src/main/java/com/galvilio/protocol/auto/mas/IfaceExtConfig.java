/*
 * Extends the interface configuration with an interface index (field 10, required by validate) and
 * an interface name (field 11), layered over the base encoding. Decoding tries these two ids first
 * and hands every other id to the base class, and encoding writes them after all base fields.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class IfaceExtConfig extends IfaceConfig
{
    public static final int FIELD_ID_IFACE_INDEX = 10;

    public static final int FIELD_ID_IFACE_NAME = 11;

    private Byte _valIfaceIndex;

    private String _valIfaceName;

    public boolean hasIfaceIndex()
    {
        return _valIfaceIndex != null;
    }

    public Byte getIfaceIndex()
    {
        return _valIfaceIndex;
    }

    public void setIfaceIndex(Byte newValue)
    {
        _valIfaceIndex = newValue;
    }

    public void unsetIfaceIndex()
    {
        _valIfaceIndex = null;
    }

    public boolean hasIfaceName()
    {
        return _valIfaceName != null;
    }

    public String getIfaceName()
    {
        return _valIfaceName;
    }

    public void setIfaceName(String newValue)
    {
        _valIfaceName = newValue;
    }

    public void unsetIfaceName()
    {
        _valIfaceName = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        _valIfaceIndex  = null;
        _valIfaceName   = null;
    }

    @Override
    public void validate() throws CodecException
    {
        // Base rules run first, so a missing interface type is reported before a missing index;
        // both give RequiredFieldNotSet.
        super.validate();
        if (!hasIfaceIndex()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean valid = true;
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);
        // Same bounds check as the base class; the base repeats it for delegated ids against the
        // same, still unread buffer.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset()< 0
                || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        switch (hdr.fieldId) {
        case IfaceExtConfig.FIELD_ID_IFACE_INDEX: {
            this._valIfaceIndex = Codec.readByte(hdr, readBuffer);
            break;
        }
        case IfaceExtConfig.FIELD_ID_IFACE_NAME: {
            this._valIfaceName = Codec.readString(hdr, readBuffer);
            break;
        }
        default:
            // Ids other than 10 and 11 go to IfaceConfig, which returns false for ids it does not
            // know either.
            valid = super.deserializeField(hdr, readBuffer);
            break;
        }
        return valid;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Base fields come first, then ids 10 and 11, so the output stays in ascending id order.
        super.serializeAllFields(writeTo);
        if (hasIfaceIndex()) {
            Codec.appendField(writeTo, this._valIfaceIndex, IfaceExtConfig.FIELD_ID_IFACE_INDEX);
        }
        if (hasIfaceName()) {
            Codec.appendField(writeTo, this._valIfaceName, IfaceExtConfig.FIELD_ID_IFACE_NAME);
        }
    }
}
