package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Info related to a Wireless network.
 * This not only defines the network, but also stores additional,
 * user-defined data, such as whether the network is hidden,
 * what credentials should be used with it, etc.
 */
public class NetworkData extends Serializable {

    /**
     * Field IDs are part of the wire format; changing one breaks compatibility with already
     * encoded data. IDs 4 to 6 are not used by this message.
     */
    public static final int FIELD_ID_BIT_STORAGE = 1;
    public static final int FIELD_ID_SSID = 2;
    public static final int FIELD_ID_SECURITY_TYPE = 3;
    public static final int FIELD_ID_CIPHER = 7;
    public static final int FIELD_ID_CREDENTIAL = 8;



    /**
     * A null field means unset; has*() checks and serializeAllFields rely on that, so null cannot
     * be stored as a real value.
     */
    private Integer _valBitStorage = null;
    private String _valSsid = null;
    private SecurityType _valSecurityType = null;
    private Cipher _valCipher = null;
    private String _valCredential = null;

    /**
     * @return True if 'bitStorage' field is set. False otherwise.
     */
    public boolean hasBitStorage() {
        return _valBitStorage != null;
    }

    /**
     * @return Current value of 'bitStorage' field.
     */
    public Integer getBitStorage() {
        return _valBitStorage;
    }


    /**
     * Private because bitStorage is only changed through the isHidden accessors, which keep its
     * flag bits consistent.
     */
    private void setBitStorage(Integer newValue) {
        _valBitStorage = newValue;
    }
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
     * @return True if 'cipher' field is set. False otherwise.
     */
    public boolean hasCipher() {
        return _valCipher != null;
    }

    /**
     * @return Current value of 'cipher' field.
     */
    public Cipher getCipher() {
        return _valCipher;
    }


    /**
     * Sets new value of 'cipher' field.
     * @param newValue New value to set.
     */
    public void setCipher(Cipher newValue) {
        _valCipher = newValue;
    }

    /**
     * Unsets 'cipher' field.
     */
    public void unsetCipher() {
        _valCipher = null;
    }
    /**
     * @return True if 'credential' field is set. False otherwise.
     */
    public boolean hasCredential() {
        return _valCredential != null;
    }

    /**
     * @return Current value of 'credential' field.
     */
    public String getCredential() {
        return _valCredential;
    }


    /**
     * Sets new value of 'credential' field.
     * @param newValue New value to set.
     */
    public void setCredential(String newValue) {
        _valCredential = newValue;
    }

    /**
     * Unsets 'credential' field.
     */
    public void unsetCredential() {
        _valCredential = null;
    }

    // 'isHidden' lives in bitStorage: bit 0 marks it as set, bit 1 holds its value.
    public boolean hasIsHidden() {
        // Bit 0 is the presence flag, so a bitStorage of 2 (value bit only) still reports isHidden
        // as unset.
        return hasBitStorage() && ((getBitStorage() >> 0) & 1) == 1;
    }

    public Boolean getIsHidden() {
        // Unset reads as false, so callers cannot tell "unset" from "false" without hasIsHidden().
        return !hasIsHidden() ? Boolean.valueOf(false) : Boolean.valueOf(((getBitStorage() >> 1) & 1) == 1);
    }

    public void setIsHidden(Boolean newValue) {
        // Starts from 0 when bitStorage is unset so that other bits, if any, are kept when it is
        // set. For example, true on unset storage gives 3, and false gives 1.
        int curVal = hasBitStorage() ? (getBitStorage()) : (0);
        if (newValue) {
            setBitStorage(curVal | (1 << 0) | (1 << 1));
        } else {
            // Clears only the value bit and sets the presence bit, so false stays distinguishable
            // from unset.
            setBitStorage((curVal & ~(1 << 1)) | (1 << 0));
        }
    }

    public void unsetIsHidden() {
        if (hasBitStorage()) {
            // Clears both flag bits but leaves bitStorage itself set, possibly as 0, so it is
            // still serialized.
            setBitStorage(getBitStorage() & ~((1 << 0) | (1 << 1)));
        }
    }

    /**
     * Clears current object data.
     */
    @Override
    public void clear() {
        _valBitStorage = null;
        _valSsid = null;
        _valSecurityType = null;
        _valCipher = null;
        _valCredential = null;
    }


    /**
     * Validates current object.
     * If this method fails other methods such as serialize(), serializeData(), etc. should not be used.
     * @throws CodecException If object data is not complete.
     */
    @Override
    public void validate() throws CodecException {
        // ssid and securityType are required; cipher, credential and bitStorage may be absent.
        if (!hasSsid()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasSecurityType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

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

        // Each field must end exactly at the buffer's end, which means the caller passes a buffer
        // limited to this one field; any other layout is rejected as InvalidParameter.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (hdr.fieldId) {

            case FIELD_ID_BIT_STORAGE: {
                _valBitStorage = Codec.readInteger(hdr, readBuffer);
                break;
            }


            case FIELD_ID_SSID: {
                _valSsid = Codec.readString(hdr, readBuffer);
                break;
            }


            case FIELD_ID_SECURITY_TYPE: {
                // An out-of-range enum code yields null and is rejected here, so a set field
                // always holds a known constant.
                _valSecurityType = SecurityType.deserializeEnum(hdr, readBuffer);
                if (_valSecurityType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                break;
            }


            case FIELD_ID_CIPHER: {
                _valCipher = Cipher.deserializeEnum(hdr, readBuffer);
                if (_valCipher == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                break;
            }


            case FIELD_ID_CREDENTIAL: {
                _valCredential = Codec.readString(hdr, readBuffer);
                break;
            }

            // Unknown field IDs are reported as unprocessed instead of failing, so the caller
            // decides whether to skip them.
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

        // Only set fields are written; unset ones are omitted from the stream entirely, not
        // encoded as defaults.
        if (hasBitStorage()) {
            Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }

        if (hasSsid()) {
            Codec.appendField(writeTo, _valSsid, FIELD_ID_SSID);
        }

        if (hasSecurityType()) {
            _valSecurityType.serializeEnum(writeTo, FIELD_ID_SECURITY_TYPE);
        }

        if (hasCipher()) {
            _valCipher.serializeEnum(writeTo, FIELD_ID_CIPHER);
        }

        if (hasCredential()) {
            Codec.appendField(writeTo, _valCredential, FIELD_ID_CREDENTIAL);
        }

    }

}
