/*
 * Carries update type 292 with a required host id plus an optional quality score and optional
 * quality metrics, each a nested structure with its own validate, setupDefines and serialization.
 * validate and setupDefines pass down to whichever nested parts are set, so the whole tree is
 * checked or typed in one call. On the wire, each nested part is encoded into a scratch buffer and
 * appended as one field. When decoding, each such field is parsed by a fresh nested object, and
 * unknown field ids are passed to the superclass.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NetworkTestResult extends Update {
  public static final int FIELD_ID_HOST_ID = 10;
  public static final int FIELD_ID_QUALITY_SCORE = 11;
  public static final int FIELD_ID_QUALITY_METRICS = 12;
  /**
   * Type code checked by validate and deserializeFromBase; Integer.equals matches only an Integer
   * of value 292.
   */
  public static final Integer DEF_TYPE = 292;

  private Short _valHostId = null;
  private QualityScore _valQualityScore = null;
  private QualityMetrics _valQualityMetrics = null;

  public boolean hasHostId() {
    return _valHostId != null;
  }

  /**
   * Returns null when unset, so check hasHostId before unboxing.
   */
  public Short getHostId() {
    return _valHostId;
  }

  public void setHostId(Short newValue) {
    _valHostId = newValue;
  }

  public void unsetHostId() {
    _valHostId = null;
  }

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

  public void clear() {
    super.clear();
    _valHostId = null;
    _valQualityScore = null;
    _valQualityMetrics = null;
  }

  public void validate() throws CodecException {
    super.validate();
    // The type and the required host id are checked before any nested part, so a wrong type is
    // reported as DefinedValueMismatch even when a nested part is also invalid.
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    if (!hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }


    // Optional parts are validated only when present, and an absent score or metrics block is
    // accepted.
    if (hasQualityScore()) {
      _valQualityScore.validate();
    }


    if (hasQualityMetrics()) {
      _valQualityMetrics.validate();
    }
  }

  public void setupDefines() {
    super.setupDefines();
    setType(DEF_TYPE);
    // Only nested parts already attached are set up, so call setupDefines again after attaching a
    // score or metrics block.
    if (_valQualityScore != null) {
      _valQualityScore.setupDefines();
    }

    if (_valQualityMetrics != null) {
      _valQualityMetrics.setupDefines();
    }
  }

  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);
    // Offset plus fieldSize must equal the buffer size, so offset 10 with fieldSize 6 needs a size
    // of 16.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_HOST_ID:
        _valHostId = Codec.readShort(hdr, readBuffer);
        return true;

      case FIELD_ID_QUALITY_SCORE: {
        // A nested structure must arrive under a fixed-length header, and a variable-length one is
        // a ProtocolError.
        if (hdr.isVarLen()) {
          throw new CodecException(ErrorCode.ProtocolError);
        }

        QualityScore tmpVal = new QualityScore();
        // The parsed structure is stored even when deserializeData returns false, and that result
        // is passed back to the caller unchanged.
        boolean ret = tmpVal.deserializeData(readBuffer);
        _valQualityScore = tmpVal;
        return ret;
      }

      case FIELD_ID_QUALITY_METRICS: {
        if (hdr.isVarLen()) {
          throw new CodecException(ErrorCode.ProtocolError);
        }

        QualityMetrics tmpVal = new QualityMetrics();
        boolean ret = tmpVal.deserializeData(readBuffer);
        _valQualityMetrics = tmpVal;
        return ret;
      }

      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException {
    super.serializeAllFields(writeTo);
    if (hasHostId()) {
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }

    if (hasQualityScore()) {
      // The nested data is encoded into a scratch buffer first so that appendField receives its
      // complete bytes and writes them as one field under the given id.
      ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      _valQualityScore.serializeData(tmpBuf);
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_SCORE);
    }

    if (hasQualityMetrics()) {
      ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      _valQualityMetrics.serializeData(tmpBuf);
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_METRICS);
    }
  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  public NetworkTestResult generate(Message baseMsg) throws CodecException {
    // Builds a fresh result from the base message and leaves this instance unchanged.
    NetworkTestResult msg = new NetworkTestResult();

    msg.deserializeFromBase(baseMsg);

    return msg;
  }
}
