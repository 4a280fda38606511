/*
 * Holds a required match type plus an optional QualityScore and QualityMetrics, and converts them
 * to and from tagged fields. MatchType is written as an integer field. Each child is encoded into
 * a scratch buffer and appended as one nested field, and on reading a fresh child parses that
 * field's bytes. validate needs the match type set and checks each child that is present, and
 * setupDefines reaches only the children.
 */
package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QualityCriteria extends com.galvilio.protocol.Serializable {
    /**
     * These are the wire ids: serializeAllFields writes them and deserializeField switches on
     * them, so renumbering one changes the encoded form in both directions.
     */
    public static final int FIELD_ID_MATCH_TYPE = 1;
    public static final int FIELD_ID_QUALITY_SCORE = 2;
    public static final int FIELD_ID_QUALITY_METRICS = 3;

    /**
     * Each constant carries its wire integer. createFromRaw maps the integer back and
     * serializeEnum writes it, so the two mappings must list the same numbers.
     */
    public static enum MatchType {
        /// Invalid value
        Invalid(-1),

        /// All settings must match
        MatchAll(0),

        /// At least one settings must match
        MatchAny(1);

        private final Integer value;

        /**
         * Invalid is a real constant with wire value -1, so a field set to this default still
         * counts as present for hasMatchType and passes validate.
         */
        public static MatchType getDefault() {
            return Invalid;
        }

        public static MatchType deserializeEnum(Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
                throws CodecException {
            // A value with no matching constant comes back from createFromRaw as null rather than
            // an exception, and deserializeField turns that null into InvalidData.
            Integer tmpVal = Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        public static MatchType createFromRaw(Integer rawValue) {
            // Switching on the Integer unboxes it, so a null rawValue throws NullPointerException.
            // Any number other than -1, 0 or 1 returns null.
            switch(rawValue) {
                case -1:
                    return Invalid;
                case 0:
                    return MatchAll;
                case 1:
                    return MatchAny;
                default:
                    return null;
            } //switch
        }

        public void serializeEnum(OutputStream writeTo, int fieldId)
                throws IOException, CodecException {
            // Writes the stored integer, not the ordinal, so MatchAll goes out as 0 and Invalid as
            // -1.
            Codec.appendField(writeTo, value, fieldId);
        }

        @Override
        public String toString() {
            switch(this) {
                case Invalid:
                    return "Invalid";
                case MatchAll:
                    return "MatchAll";
                case MatchAny:
                    return "MatchAny";
                default:
                    return "Unknown";
            } //switch
        }

        private MatchType(int value) {
            this.value = value;
        }
    }

    /**
     * Null means not set: hasMatchType, serializeAllFields and validate all test for null, so
     * setting null acts like unsetMatchType.
     */
    private MatchType _valMatchType = null;
    public boolean hasMatchType() {
        return _valMatchType != null;
    }

    public MatchType getMatchType() {
        return _valMatchType;
    }

    public void setMatchType(MatchType newValue) {
        _valMatchType = newValue;
    }

    public void unsetMatchType() {
        _valMatchType = null;
    }

    private QualityScore _valQualityScore = null;
    public boolean hasQualityScore() {
        return _valQualityScore != null;
    }

    public QualityScore getQualityScore() {
        return _valQualityScore;
    }

    public void setQualityScore(QualityScore newValue) {
        _valQualityScore = newValue;
    }

    public void unsetQualityScore() {
        _valQualityScore = null;
    }

    private QualityMetrics _valQualityMetrics = null;
    public boolean hasQualityMetrics() {
        return _valQualityMetrics != null;
    }

    public QualityMetrics getQualityMetrics() {
        return _valQualityMetrics;
    }

    public void setQualityMetrics(QualityMetrics newValue) {
        _valQualityMetrics = newValue;
    }

    public void unsetQualityMetrics() {
        _valQualityMetrics = null;
    }

    @Override
    public void clear() {
        _valMatchType = null;
        _valQualityScore = null;
        _valQualityMetrics = null;
    }

    @Override
    public void validate()
            throws CodecException {
        // The match type is the only required field, so an object holding just MatchAny validates.
        if(!hasMatchType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        } //if

        if(hasQualityScore()) {
            _valQualityScore.validate();
        } //if

        if(hasQualityMetrics()) {
            _valQualityMetrics.validate();
        } //if
    }

    @Override
    public void setupDefines() {
        if(_valQualityScore != null) {
            _valQualityScore.setupDefines();
        } //if

        if(_valQualityMetrics != null) {
            _valQualityMetrics.setupDefines();
        } //if
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
            throws CodecException {
        // The asserts run only when assertions are enabled, so the if below repeats both checks so
        // that they hold either way.
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must end exactly at the buffer's end. With offset 10 and fieldSize 4 the size
        // must be 14, and any other size gives InvalidParameter before a byte is read.
        if(readBuffer == null || hdr.fieldSize < 0
                || readBuffer.getOffset() < 0
                || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } //if

        switch(hdr.fieldId) {
            case FIELD_ID_MATCH_TYPE: {
                _valMatchType = MatchType.deserializeEnum(hdr, readBuffer);
                if(_valMatchType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                } //if

                 return true;
            }

            case FIELD_ID_QUALITY_SCORE: {
                // A nested message needs a fixed-length header; a var-len one is a ProtocolError.
                if(hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                } //if
                QualityScore tmpVal = new QualityScore();
                // The new child replaces any earlier score even when deserializeData returns
                // false, and that result is passed back as this method's return value.
                boolean ret = tmpVal.deserializeData(readBuffer);
                _valQualityScore = tmpVal;
                return ret;
            }

            case FIELD_ID_QUALITY_METRICS: {
                if(hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                } //if
                QualityMetrics tmpVal = new QualityMetrics();
                boolean ret = tmpVal.deserializeData(readBuffer);
                _valQualityMetrics = tmpVal;
                return ret;
            }

            default:
                // Unknown ids are not read here; false is returned and no field changes.
                return false;
        } //switch
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException {

        if(hasMatchType()) {
            _valMatchType.serializeEnum(writeTo, FIELD_ID_MATCH_TYPE);
        } //if

        if(hasQualityScore()) {
            // The child is encoded into a scratch buffer first, so that its complete bytes can be
            // handed to appendField as the body of a single field.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valQualityScore.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_SCORE);
        } //if

        if(hasQualityMetrics()) {
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valQualityMetrics.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_METRICS);
        } //if
    }
}
