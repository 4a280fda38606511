/*
 * Carries six optional network measurements, two as Integer and four as Byte, and converts them to
 * and from tagged fields. Each value stays null until set. deserializeField fills it from the
 * field whose id matches, and serializeAllFields writes it only when set. validate and
 * setupDefines do nothing, so any subset of fields, including none, is accepted.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class QualityMetrics extends com.galvilio.protocol.Serializable {
    /**
     * These wire ids run from 1 to 6. deserializeField matches on them, and serializeAllFields
     * writes fields in this ascending order.
     */
    public static final int FIELD_ID_LATENCY = 1;
    public static final int FIELD_ID_JITTER = 2;
    public static final int FIELD_ID_ACTIVE_PKT_LOSS = 3;
    public static final int FIELD_ID_WIFI_RSSI = 4;
    public static final int FIELD_ID_MOBILE_SIGNAL_STRENGTH = 5;
    public static final int FIELD_ID_MOBILE_ERROR_RATE = 6;

    /**
     * Latency and jitter are the Integer fields and are read with readInteger, while the other
     * four are Byte and are read with readByte. Changing a field's Java type means changing its
     * reader as well.
     */
    private Integer _valLatency = null;
    public boolean hasLatency() {
        return _valLatency != null;
    }

    public Integer getLatency() {
        return _valLatency;
    }

    public void setLatency(Integer newValue) {
        _valLatency = newValue;
    }

    public void unsetLatency() {
        _valLatency = null;
    }

    private Integer _valJitter = null;
    public boolean hasJitter() {
        return _valJitter != null;
    }

    public Integer getJitter() {
        return _valJitter;
    }

    public void setJitter(Integer newValue) {
        _valJitter = newValue;
    }

    public void unsetJitter() {
        _valJitter = null;
    }

    /**
     * Byte is signed, so this field and the three after it hold -128 to 127, and this class
     * enforces no narrower range on them.
     */
    private Byte _valActivePktLoss = null;
    public boolean hasActivePktLoss() {
        return _valActivePktLoss != null;
    }

    public Byte getActivePktLoss() {
        return _valActivePktLoss;
    }

    public void setActivePktLoss(Byte newValue) {
        _valActivePktLoss = newValue;
    }

    public void unsetActivePktLoss() {
        _valActivePktLoss = null;
    }

    private Byte _valWifiRssi = null;
    public boolean hasWifiRssi() {
        return _valWifiRssi != null;
    }

    public Byte getWifiRssi() {
        return _valWifiRssi;
    }

    public void setWifiRssi(Byte newValue) {
        _valWifiRssi = newValue;
    }

    public void unsetWifiRssi() {
        _valWifiRssi = null;
    }

    private Byte _valMobileSignalStrength = null;
    public boolean hasMobileSignalStrength() {
        return _valMobileSignalStrength != null;
    }

    public Byte getMobileSignalStrength() {
        return _valMobileSignalStrength;
    }

    public void setMobileSignalStrength(Byte newValue) {
        _valMobileSignalStrength = newValue;
    }

    public void unsetMobileSignalStrength() {
        _valMobileSignalStrength = null;
    }

    private Byte _valMobileErrorRate = null;
    public boolean hasMobileErrorRate() {
        return _valMobileErrorRate != null;
    }

    public Byte getMobileErrorRate() {
        return _valMobileErrorRate;
    }

    public void setMobileErrorRate(Byte newValue) {
        _valMobileErrorRate = newValue;
    }

    public void unsetMobileErrorRate() {
        _valMobileErrorRate = null;
    }

    @Override
    public void clear() {
        _valLatency = null;
        _valJitter = null;
        _valActivePktLoss = null;
        _valWifiRssi = null;
        _valMobileSignalStrength = null;
        _valMobileErrorRate = null;
    }

    /**
     * No field is required and no range is checked, so an empty object is valid.
     */
    @Override
    public void validate()
            throws CodecException {
    }

    @Override
    public void setupDefines() {
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
            throws CodecException {
        // The asserts work only when enabled. The if below repeats both checks and adds the size
        // check.
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must reach exactly to the end of the buffer. With offset 0 and fieldSize 4 the
        // size must be 4, and otherwise the result is InvalidParameter.
        if(readBuffer == null || hdr.fieldSize < 0
                || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } //if

        switch(hdr.fieldId) {
            case FIELD_ID_LATENCY: {
                // If a second field with the same id arrives, it overwrites the value read
                // earlier.
                _valLatency = Codec.readInteger(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_JITTER: {
                _valJitter = Codec.readInteger(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_ACTIVE_PKT_LOSS: {
                _valActivePktLoss = Codec.readByte(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_WIFI_RSSI: {
                _valWifiRssi = Codec.readByte(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MOBILE_SIGNAL_STRENGTH: {
                _valMobileSignalStrength = Codec.readByte(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MOBILE_ERROR_RATE: {
                _valMobileErrorRate = Codec.readByte(hdr, readBuffer);
                return true;
            }

            // Ids outside 1 to 6 return false without reading, leaving every field unchanged.
            default:
                return false;
        } //switch
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException {

        // Each field is written only when it is non-null, so unset values add nothing to the
        // output.
        if(hasLatency()) {
            Codec.appendField(writeTo, _valLatency, FIELD_ID_LATENCY);
        } //if

        if(hasJitter()) {
            Codec.appendField(writeTo, _valJitter, FIELD_ID_JITTER);
        } //if

        if(hasActivePktLoss()) {
            Codec.appendField(writeTo, _valActivePktLoss, FIELD_ID_ACTIVE_PKT_LOSS);
        } //if

        if(hasWifiRssi()) {
            Codec.appendField(writeTo, _valWifiRssi, FIELD_ID_WIFI_RSSI);
        } //if

        if(hasMobileSignalStrength()) {
            Codec.appendField(writeTo, _valMobileSignalStrength, FIELD_ID_MOBILE_SIGNAL_STRENGTH);
        } //if

        if(hasMobileErrorRate()) {
            Codec.appendField(writeTo, _valMobileErrorRate, FIELD_ID_MOBILE_ERROR_RATE);
        } //if
    }
}
