/*
 * Holds an optional byte score and three optional float scores, and converts them to and from
 * tagged fields. deserializeField fills the field whose id matches the header, and
 * serializeAllFields writes the set ones in id order. validate range-checks only the byte score,
 * and setupDefines does nothing.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class QualityScore extends com.galvilio.protocol.Serializable {
    /**
     * These are wire ids 1 to 4. QNS is read and written as a Byte, and the three MOS ids as
     * Float.
     */
    public static final int FIELD_ID_QNS = 1;
    public static final int FIELD_ID_MOS_WEB = 2;
    public static final int FIELD_ID_MOS_VOIP = 3;
    public static final int FIELD_ID_MOS_VIDEO = 4;

    private Byte _valQns = null;
    public boolean hasQns() {
        return _valQns != null;
    }

    public Byte getQns() {
        return _valQns;
    }

    public void setQns(Byte newValue) {
        _valQns = newValue;
    }

    public void unsetQns() {
        _valQns = null;
    }

    /**
     * The float scores are stored exactly as read, and no range is checked on them anywhere in
     * this class.
     */
    private Float _valMosWeb = null;
    public boolean hasMosWeb() {
        return _valMosWeb != null;
    }

    public Float getMosWeb() {
        return _valMosWeb;
    }

    public void setMosWeb(Float newValue) {
        _valMosWeb = newValue;
    }

    public void unsetMosWeb() {
        _valMosWeb = null;
    }

    private Float _valMosVoip = null;
    public boolean hasMosVoip() {
        return _valMosVoip != null;
    }

    public Float getMosVoip() {
        return _valMosVoip;
    }

    public void setMosVoip(Float newValue) {
        _valMosVoip = newValue;
    }

    public void unsetMosVoip() {
        _valMosVoip = null;
    }

    private Float _valMosVideo = null;
    public boolean hasMosVideo() {
        return _valMosVideo != null;
    }

    public Float getMosVideo() {
        return _valMosVideo;
    }

    public void setMosVideo(Float newValue) {
        _valMosVideo = newValue;
    }

    public void unsetMosVideo() {
        _valMosVideo = null;
    }

    @Override
    public void clear() {
        _valQns = null;
        _valMosWeb = null;
        _valMosVoip = null;
        _valMosVideo = null;
    }

    @Override
    public void validate()
            throws CodecException {
        if(hasQns()) {
            // The Byte is unboxed and compared as a signed number from -128 to 127, so only 101 to
            // 127 are rejected and 100 passes. An unset score is not checked at all.
            if(_valQns > 100) {
                throw new CodecException(ErrorCode.FieldValueOutOfRange);
            } //if
        } //if
    }

    @Override
    public void setupDefines() {
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
            throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must end exactly at the buffer's size. For example, offset 2 and fieldSize 4
        // need a size of 6, and anything else is InvalidParameter.
        if(readBuffer == null || hdr.fieldSize < 0
                || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } //if

        switch(hdr.fieldId) {
            case FIELD_ID_QNS: {
                // A repeated id simply overwrites the earlier value, and the same holds for the
                // three float cases below.
                _valQns = Codec.readByte(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MOS_WEB: {
                _valMosWeb = Codec.readFloat(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MOS_VOIP: {
                _valMosVoip = Codec.readFloat(hdr, readBuffer);
                return true;
            }

            case FIELD_ID_MOS_VIDEO: {
                _valMosVideo = Codec.readFloat(hdr, readBuffer);
                return true;
            }

            // Unknown ids return false without reading, and every stored value is left unchanged.
            default:
                return false;
        } //switch
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException {

        // Only set values are written, in the order 1, 2, 3, 4, so a default object produces no
        // output.
        if(hasQns()) {
            Codec.appendField(writeTo, _valQns, FIELD_ID_QNS);
        } //if

        if(hasMosWeb()) {
            Codec.appendField(writeTo, _valMosWeb, FIELD_ID_MOS_WEB);
        } //if

        if(hasMosVoip()) {
            Codec.appendField(writeTo, _valMosVoip, FIELD_ID_MOS_VOIP);
        } //if

        if(hasMosVideo()) {
            Codec.appendField(writeTo, _valMosVideo, FIELD_ID_MOS_VIDEO);
        } //if
    }
}
