/*
 * Builds a request of one fixed type that carries a host id, a duration and optional early-return
 * criteria on top of the generic Request fields. Host id and duration are plain values read and
 * written through Codec. The criteria are a nested QualityCriteria, serialized into a temporary
 * buffer and appended as one field, and parsed back from that field's bytes. validate requires the
 * type, a host id and a duration of at least 200, then validates the criteria. setupDefines
 * likewise passes down to the criteria.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UpdateNetworkTest extends Request
{
    public static final Integer DEF_TYPE = Integer.valueOf(291);

    public static final int FIELD_ID_HOST_ID = 10;

    private Short _valHostId = null;

    public boolean hasHostId() {
        return _valHostId != null;
    }

    public Short getHostId() {
        return _valHostId;
    }

    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    public void unsetHostId() {
        _valHostId = null;
    }

    public static final int FIELD_ID_DURATION = 11;

    private Integer _valDuration = null;

    public boolean hasDuration() {
        return _valDuration != null;
    }

    public Integer getDuration() {
        return _valDuration;
    }

    public void setDuration(Integer newValue) {
        _valDuration = newValue;
    }

    public void unsetDuration() {
        _valDuration = null;
    }

    public static final int FIELD_ID_EARLY_RETURN_CRITERIA = 13;

    private QualityCriteria _valEarlyReturnCriteria = null;

    public boolean hasEarlyReturnCriteria() {
        return _valEarlyReturnCriteria != null;
    }

    public QualityCriteria getEarlyReturnCriteria() {
        return _valEarlyReturnCriteria;
    }

    public void setEarlyReturnCriteria(QualityCriteria newValue) {
        _valEarlyReturnCriteria = newValue;
    }

    public void unsetEarlyReturnCriteria() {
        _valEarlyReturnCriteria = null;
    }

    @Override
    public void clear() {
        super.clear();

        _valHostId = null;
        _valDuration = null;
        _valEarlyReturnCriteria = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);
        // Host id and duration are both required; the criteria are optional.
        if(!hasHostId()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if(!hasDuration()) throw new CodecException(ErrorCode.RequiredFieldNotSet);

        // The bound is inclusive: 200 passes, 199 fails with FieldValueOutOfRange; no upper bound
        // is checked.
        if(hasDuration() && (_valDuration < 200)) throw new CodecException(ErrorCode.FieldValueOutOfRange);
        // Present criteria must also pass their own rules, and their exception propagates from
        // here.
        if (_valEarlyReturnCriteria != null) _valEarlyReturnCriteria.validate();
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
        // Only criteria attached at this point receive their defines; criteria set later need
        // their own setupDefines call.
        if(_valEarlyReturnCriteria != null) _valEarlyReturnCriteria.setupDefines();
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // The buffer must end exactly at this field's end: offset 4 with fieldSize 6 requires size
        // 10.
        if((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) throw new CodecException(ErrorCode.InvalidParameter);

        boolean ret;

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                ret = true;
                break;

            case FIELD_ID_DURATION:
                _valDuration = Codec.readInteger(hdr, readBuffer);
                ret = true;
                break;

            case FIELD_ID_EARLY_RETURN_CRITERIA:
                // A criteria field whose header marks it variable-length is rejected with
                // ProtocolError.
                if(hdr.isVarLen()) throw new CodecException(ErrorCode.ProtocolError);

                QualityCriteria tmpVal = new QualityCriteria();
                // The nested parser reads from the same buffer, which ends where this field ends.
                // Its result becomes this method's return value, and the criteria are stored even
                // when it returns false.
                ret = tmpVal.deserializeData(readBuffer);
                _valEarlyReturnCriteria = tmpVal;
                break;

            default:
                ret = super.deserializeField(hdr, readBuffer);
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        // Each optional value is written only when set, so unset fields are absent from the
        // output.
        if(hasHostId()) Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);

        if(hasDuration()) Codec.appendField(writeTo, _valDuration, FIELD_ID_DURATION);

        if(hasEarlyReturnCriteria()) {
            // The criteria are first encoded into memory so the whole encoding can be handed to
            // appendField as a single field value.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            _valEarlyReturnCriteria.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_EARLY_RETURN_CRITERIA);
        }
    }

    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if(baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);
        // The type is checked before the superclass parses, so a mismatched base message is
        // refused without parsing.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public UpdateNetworkTest generate(Message baseMsg) throws CodecException {
        // A new instance is filled, so the receiver keeps its own state.
        UpdateNetworkTest msg = new UpdateNetworkTest();
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
