/*
 * Carries a control-protocol update of type 262 that reports a scheduler value together with a
 * host id and an optional scheduler group index. Each field is held as a nullable object, with
 * null meaning unset. serializeAllFields writes the set fields after the superclass fields, and
 * deserializeField reads them back one field header at a time, handing unknown ids to the
 * superclass. On a message built locally, call setupDefines before validate, since validate
 * rejects any type other than DEF_TYPE and also requires the scheduler and host id.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

public class MasSchedulerConfigResp extends Update {
  public static final int FIELD_ID_SCHEDULER = 10;
  public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;
  public static final int FIELD_ID_HOST_ID = 12;
  /**
   * Type code this message must carry; the checks use Integer.equals, so only an Integer of value
   * 262 matches.
   */
  public static final Integer DEF_TYPE = 262;

  private Scheduler _valScheduler = null;
  private Byte _valSchedGroupIndex = null;
  private Short _valHostId = null;

  public boolean hasScheduler() {
    return _valScheduler != null;
  }

  public Scheduler getScheduler() {
    return _valScheduler;
  }

  /**
   * Protected, so callers outside this package and its subclasses cannot set or clear the
   * scheduler directly.
   */
  protected void setScheduler(Scheduler newValue) {
    _valScheduler = newValue;
  }

  protected void unsetScheduler() {
    _valScheduler = null;
  }

  public boolean hasSchedGroupIndex() {
    return _valSchedGroupIndex != null;
  }

  /**
   * Falls back to 0 when unset, so a stored 0 and an absent value look the same here; use
   * hasSchedGroupIndex to tell them apart.
   */
  public Byte getSchedGroupIndex() {
    return !hasSchedGroupIndex()
        ? (byte) 0
        : _valSchedGroupIndex;
  }

  public void setSchedGroupIndex(Byte newValue) {
    _valSchedGroupIndex = newValue;
  }

  public void unsetSchedGroupIndex() {
    _valSchedGroupIndex = null;
  }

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

  public void clear() {
    super.clear();
    _valScheduler = null;
    _valSchedGroupIndex = null;
    _valHostId = null;
  }

  public void validate() throws CodecException {
    super.validate();
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // Scheduler and host id are required, while the group index may stay unset.
    if (!hasScheduler()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
  }

  public void setupDefines() {
    super.setupDefines();
    setType(DEF_TYPE);
  }

  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);
    // The field payload must run exactly to the end of the buffer: with offset 4 and fieldSize 2
    // the size must be 6, and a size of 8 is rejected.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_SCHEDULER:
        _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
        // A null result from deserializeEnum is reported as InvalidData rather than stored as an
        // unset field.
        if (_valScheduler == null) {
          throw new CodecException(ErrorCode.InvalidData);
        }

        return true;

      case FIELD_ID_SCHED_GROUP_INDEX:
        _valSchedGroupIndex = Codec.readByte(hdr, readBuffer);
        return true;

      case FIELD_ID_HOST_ID:
        _valHostId = Codec.readShort(hdr, readBuffer);
        return true;

      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException {
    // Superclass fields are written first, and unset fields of this class are skipped entirely
    // rather than written as defaults.
    super.serializeAllFields(writeTo);
    if (hasScheduler()) {
      _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
    }

    if (hasSchedGroupIndex()) {
      Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
    }

    if (hasHostId()) {
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }
  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // Rejects a base message of any other type before the superclass decodes it, so a mismatched
    // message never fills this instance.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  public MasSchedulerConfigResp generate(Message baseMsg) throws CodecException {
    // Builds a new instance and leaves this one untouched, so any instance can serve as a factory;
    // a type mismatch surfaces as the CodecException from deserializeFromBase.
    MasSchedulerConfigResp msg = new MasSchedulerConfigResp();

    msg.deserializeFromBase(baseMsg);

    return msg;
  }
}
