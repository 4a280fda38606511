/*
 * Reports the runtime state of one interface: its index and status, which validate requires, plus
 * an optional current connection method and an optional interface configuration, both nested
 * messages. Encoding writes each set field in id order, nesting ConnectionMethod and IfaceConfig
 * by serializing them into a buffer and appending that buffer as one field; decoding reverses this
 * per field header. validate and setupDefines recurse into whichever nested messages are present.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IfaceState extends Serializable
{
    public static final int FIELD_ID_IFACE_INDEX = 1;
    public static final int FIELD_ID_IFACE_STATUS = 2;
    public static final int FIELD_ID_CURRENT_CON_METHOD = 3;
    public static final int FIELD_ID_IFACE_CONFIG = 4;

    /**
     * All fields are null until set or decoded, and clear returns every one of them to null.
     */
    private Byte _valIfaceIndex;
    private IfaceStatus _valIfaceStatus;
    private ConnectionMethod _valCurrentConMethod;
    private IfaceConfig _valIfaceConfig;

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

    public boolean hasIfaceStatus()
    {
        return _valIfaceStatus != null;
    }

    public IfaceStatus getIfaceStatus()
    {
        return _valIfaceStatus;
    }

    public void setIfaceStatus(IfaceStatus newValue)
    {
        _valIfaceStatus = newValue;
    }

    public void unsetIfaceStatus()
    {
        _valIfaceStatus = null;
    }

    public boolean hasCurrentConMethod()
    {
        return _valCurrentConMethod != null;
    }

    public ConnectionMethod getCurrentConMethod()
    {
        return _valCurrentConMethod;
    }

    public void setCurrentConMethod(ConnectionMethod newValue)
    {
        _valCurrentConMethod = newValue;
    }

    public void unsetCurrentConMethod()
    {
        _valCurrentConMethod = null;
    }

    public boolean hasIfaceConfig()
    {
        return _valIfaceConfig != null;
    }

    public IfaceConfig getIfaceConfig()
    {
        return _valIfaceConfig;
    }

    public void setIfaceConfig(IfaceConfig newValue)
    {
        _valIfaceConfig = newValue;
    }

    public void unsetIfaceConfig()
    {
        _valIfaceConfig = null;
    }

    @Override
    public void clear()
    {
        _valIfaceIndex = null;
        _valIfaceStatus = null;
        _valCurrentConMethod = null;
        _valIfaceConfig = null;
    }

    @Override
    public void validate() throws CodecException
    {
        if (!hasIfaceIndex()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasIfaceStatus()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // Nested messages are optional, but when present they must pass their own rules, e.g. a
        // config without an interface type fails the whole state.
        if (hasCurrentConMethod()) {
            _valCurrentConMethod.validate( );
        }
        if (hasIfaceConfig()) {
            _valIfaceConfig.validate( );
        }
    }

    @Override
    public void setupDefines()
    {
        // Forwards setupDefines only to nested messages that are present.
        if (_valCurrentConMethod != null) _valCurrentConMethod.setupDefines();
        if (_valIfaceConfig != null) _valIfaceConfig.setupDefines();
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean valid = true;
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);
        // Requires the buffer to hold exactly the field payload, as in IfaceConfig.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset()< 0
                || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        switch (hdr.fieldId) {
        case IfaceState.FIELD_ID_IFACE_INDEX: {
            this._valIfaceIndex = Codec.readByte(hdr, readBuffer);
            break;
        }
        case IfaceState.FIELD_ID_IFACE_STATUS: {
            this._valIfaceStatus = IfaceStatus.deserializeEnum(hdr, readBuffer);
            // A raw status other than -1 to 3 makes IfaceStatus return null, which is rejected
            // here as InvalidData.
            if (this._valIfaceStatus == null) throw new CodecException(ErrorCode.InvalidData);
            break;
        }
        case IfaceState.FIELD_ID_CURRENT_CON_METHOD: {
            // Nested messages require a fixed-length header; a repeated field 3 replaces the
            // earlier method instead of adding to it.
            if (hdr.isVarLen()) throw new CodecException(ErrorCode.ProtocolError);
            ConnectionMethod conMethod = new ConnectionMethod();
            valid = conMethod.deserializeData(readBuffer);
            this._valCurrentConMethod = conMethod;
            break;
        }
        case IfaceState.FIELD_ID_IFACE_CONFIG: {
            // Always decoded as a plain IfaceConfig, so only that class's field ids are recognised
            // inside the nested payload. The nested result becomes the return value, but the
            // config is stored either way.
            if (hdr.isVarLen()) throw new CodecException(ErrorCode.ProtocolError);
            IfaceConfig ifaceConfig = new IfaceConfig();
            valid = ifaceConfig.deserializeData(readBuffer);
            this._valIfaceConfig = ifaceConfig;
            break;
        }
        default:
            valid = false;
            break;
        }
        return valid;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Written in ascending id order; unset optional fields are simply left out.
        if (hasIfaceIndex()) {
            Codec.appendField(writeTo, this._valIfaceIndex, IfaceState.FIELD_ID_IFACE_INDEX);
        }
        if (hasIfaceStatus()) {
            _valIfaceStatus.serializeEnum(writeTo, IfaceState.FIELD_ID_IFACE_STATUS);
        }
        if (hasCurrentConMethod()) {
        	 // The nested message is encoded into a separate buffer first, then appended as the
        	 // payload of field 3.
        	 ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        	 _valCurrentConMethod.serializeData(buffer);
             Codec.appendField(writeTo, buffer, IfaceState.FIELD_ID_CURRENT_CON_METHOD);
        }
        if (hasIfaceConfig()) {
        	 ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        	 _valIfaceConfig.serializeData(buffer);
             Codec.appendField(writeTo, buffer, IfaceState.FIELD_ID_IFACE_CONFIG);
        }
    }
}
