package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides the index of an interface that is slow.
 */
public class LinkSlowUpdate extends Update {

  /**
   * Defined ID of the type field
   */
  public static final Integer DEF_TYPE = Integer.parseInt("320");

  /*
   * FIELD IDs for: LinkSlowUpdate
   */

  /**
   * Defined Field ID for: slowIfaceIndex
   * - uint8_t
   */
  public static final int FIELD_ID_SLOW_IFACE_INDEX = 10;

  /*
   * Internal fields for: LinkSlowUpdate
   */

  /**
   * - uint8_t
   */
  private Byte _valSlowIfaceIndex = null;

  /**
   * Returns true if 'slowIfaceIndex' property has been set.
   * @return 'true' if 'slowIfaceIndex' property has been set, 'false' otherwise
   */
  public boolean hasSlowIfaceIndex() {
    return (_valSlowIfaceIndex != null);
  }

  /**
   * Gets the value of 'slowIfaceIndex' property.
   * @return current value of 'slowIfaceIndex'
   * @see Codec#readByte Codec.readByte
   */
  public Byte getSlowIfaceIndex() {
    return _valSlowIfaceIndex;
  }

  /**
   * Sets the value of 'slowIfaceIndex' property.
   * @param newValue new value of 'slowIfaceIndex' property.
   * @see Codec#appendField Codec.appendField
   */
  public void setSlowIfaceIndex(final Byte newValue) {
    this._valSlowIfaceIndex = newValue;
  }

  /**
   * Unsets the value of 'slowIfaceIndex' property
   */
  public void unsetSlowIfaceIndex() {
    this._valSlowIfaceIndex = null;
  }

  /*
   *
   * @see com.galvilio.protocol.Serializable
   */
  @Override
  public void clear() {
    super.clear();

    this._valSlowIfaceIndex = null;
  }

  /*
   * @see com.galvilio.protocol.auto.ctrl.Update
   */
  @Override
  public void validate() throws CodecException {
    super.validate();

    // A message whose type is unset or not 320 is rejected.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // slowIfaceIndex is required even though serialization skips it when unset, so an unset
    // message serializes but fails validation.
    if (!this.hasSlowIfaceIndex()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
  }

  /**
   * Sets default values for this message
   * @see com.galvilio.protocol.auto.ctrl.Message
   */
  @Override
  public void setupDefines() {
    super.setupDefines();

    // Forces the type to 320; slowIfaceIndex is still left to the caller.
    this.setType(DEF_TYPE);
  }

  @Override
  protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);

    // The field's data must end exactly at the end of the buffer.
    if ((readBuffer == null) ||
        (hdr.fieldSize < 0) ||
        (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    boolean res = false;

    switch (hdr.fieldId) {
    case FIELD_ID_SLOW_IFACE_INDEX:
      this._valSlowIfaceIndex = Codec.readByte(hdr, readBuffer);
      res = true;
      break;

    default:
      // Field IDs other than 10 go to the base class, which decides whether they are accepted.
      res = super.deserializeField(hdr, readBuffer);
      break;
    }

    return res;
  }

  @Override
  protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);

    if (this.hasSlowIfaceIndex()) {
      Codec.appendField(writeTo, _valSlowIfaceIndex, FIELD_ID_SLOW_IFACE_INDEX);
    }

  }

  @Override
  public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // The type must be 320 before the base is copied; otherwise this throws and copies nothing.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  /*
   *
   * @see com.galvilio.protocol.auto.ctrl.Update#generate(com.galvilio.protocol.auto.ctrl.Message)
   */
  @Override
  public LinkSlowUpdate generate(final Message baseMsg) throws CodecException {

    final LinkSlowUpdate msg = new LinkSlowUpdate();

    // The result is not validated; the caller must call validate.
    msg.deserializeFromBase(baseMsg);

    return msg;
  }

}
