package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Identifies a wireless network by its SSID and security type
 */
public class NetworkId extends Serializable {

    /**
     * Field IDs are part of the wire format and differ from NetworkData's numbering; ssid is 1
     * here but 2 there.
     */
    public static final int FIELD_ID_SSID = 1;
    public static final int FIELD_ID_SECURITY_TYPE = 2;



    private String _valSsid = null;
    private SecurityType _valSecurityType = null;

    /**
     * @return True if 'ssid' field is set. False otherwise.
     */
    public boolean hasSsid() {
        return _valSsid != null;
    }

    /**
     * @return Current value of 'ssid' field.
     */
    public String getSsid() {
        return _valSsid;
    }


    /**
     * Sets new value of 'ssid' field.
     * @param newValue New value to set.
     */
    public void setSsid(String newValue) {
        _valSsid = newValue;
    }

    /**
     * Unsets 'ssid' field.
     */
    public void unsetSsid() {
        _valSsid = null;
    }
    /**
     * @return True if 'securityType' field is set. False otherwise.
     */
    public boolean hasSecurityType() {
        return _valSecurityType != null;
    }

    /**
     * @return Current value of 'securityType' field.
     */
    public SecurityType getSecurityType() {
        return _valSecurityType;
    }


    /**
     * Sets new value of 'securityType' field.
     * @param newValue New value to set.
     */
    public void setSecurityType(SecurityType newValue) {
        _valSecurityType = newValue;
    }

    /**
     * Unsets 'securityType' field.
     */
    public void unsetSecurityType() {
        _valSecurityType = null;
    }

    /**
     * Clears current object data.
     */
    @Override
    public void clear() {
        _valSsid = null;
        _valSecurityType = null;
    }


    /**
     * Validates current object.
     * If this method fails other methods such as serialize(), serializeData(), etc. should not be used.
     * @throws CodecException If object data is not complete.
     */
    @Override
    public void validate() throws CodecException {

    }

    /**
     * Sets up all defined data.
     */
    @Override
    public void setupDefines() {

    }

    /**
     * Deserializes a single field of object data from readBuffer.
     * @param  hdr       Codec Field Header (should be returned by Codec.readField())
     * @param  readBuffer Buffer from which data should be read.
     * @return           True if field was processed. False if field is unknown.
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // Each field must end exactly at the buffer's end; the caller is expected to pass a buffer
        // sized to this single field.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (hdr.fieldId) {

            case FIELD_ID_SSID: {
                _valSsid = Codec.readString(hdr, readBuffer);
                break;
            }


            case FIELD_ID_SECURITY_TYPE: {
                // Unknown security codes become null from createFromRaw and are rejected as
                // InvalidData.
                _valSecurityType = SecurityType.deserializeEnum(hdr, readBuffer);
                if (_valSecurityType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                break;
            }

            // Unknown IDs return false so that the caller can skip fields it does not recognize.
            default: {
                return false;
            }

        }
        return true;
    }


    /**
     * Serializes all set fields of current object data to writeTo.
     * If validate() fails this method should not be used.
     * @param  writeTo Buffer for serialized data.
     * @throws IOException    If writing to writeTo fails.
     * @throws CodecException In case of other errors.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

        if (hasSsid()) {
            Codec.appendField(writeTo, _valSsid, FIELD_ID_SSID);
        }

        if (hasSecurityType()) {
            _valSecurityType.serializeEnum(writeTo, FIELD_ID_SECURITY_TYPE);
        }

    }

}
