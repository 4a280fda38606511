package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides information related to IP address(es) and the MTU size.
 */
public class InitializeTunIface extends Request {

  /**
   * Defined ID of the type field
   */
  public static final Integer DEF_TYPE = Integer.parseInt("200");

  /*
   * FIELD IDs for: InitializeTunIface
   */

  /**
   * Defined Field ID for: addresses
   * - IpAddr
   */
  public static final int FIELD_ID_ADDRESSES = 10;

  /**
   * Defined Field ID for: mtu
   * - uint16_t
   */
  public static final int FIELD_ID_MTU = 11;

  /*
   * Internal fields for: InitializeTunIface
   */

  /**
   * - IpAddr
   */
  private List<InetAddress> _valAddresses = null;

  /**
   * - uint16_t
   */
  private Short _valMtu = null;

  /**
   * Returns true if 'addresses' property contains at least one element.
   * @return 'true' if 'addresses' property contains at least one element, false otherwise
   */
  public boolean hasAddresses() {
    return this.countAddresses() > 0;
  }

  /**
   * Gets the reference to the 'addresses' list object.
   * @return Reference to the 'addresses' list object
   */
  public List<InetAddress> getAddresses() {
    // Creates and stores an empty list on first access, so callers can add addresses through the
    // returned reference.
    if (_valAddresses == null) {
      _valAddresses = new ArrayList<InetAddress>();
    }

    return _valAddresses;
  }

  /**
   * Gets the current size of 'addresses' list object.
   * @return current size of 'addresses' list object
   */
  public int countAddresses() {
    return (_valAddresses == null) ? 0 : _valAddresses.size();
  }

  /**
   * Sets the reference to the 'addresses' list object.
   * List object can be read-write, but it is recommended to pass a copy-only (read-only) list.
   * @param newValue reference to the 'addresses' list object
   */
  public void setAddresses(final List<InetAddress> newValue) {
    // Stores the caller's reference, not a copy.
    this._valAddresses = newValue;
  }

  /**
   * Unsets 'addresses' list object (clears it)
   */
  public void unsetAddresses() {
    // Empties the list in place, so a reference obtained earlier stays shared and is emptied too.
    if (this._valAddresses != null) {
      this._valAddresses.clear();
    }

  }

  /**
   * Returns true if 'mtu' property has been set.
   * @return 'true' if 'mtu' property has been set, 'false' otherwise
   */
  public boolean hasMtu() {
    return (_valMtu != null);
  }

  /**
   * Gets the value of 'mtu' property.
   * If 'mtu' property has not been set -1 will be returned.
   * To avoid confusion 'hasMtu' method should be called before accessing this property.
   * @return current value of 'mtu'
   * @see Codec#readShort Codec.readShort
   */
  public Short getMtu() {
    // An unset mtu reads as -1, which cannot be told apart from a stored -1 unless hasMtu is
    // checked first.
    if (this.hasMtu()) {
      return _valMtu;
    }
    return Short.valueOf((short) -1);
  }

  /**
   * Sets the value of 'mtu' property.
   * @param newValue new value of 'mtu' property.
   * @see Codec#appendField Codec.appendField
   */
  public void setMtu(final Short newValue) {
    this._valMtu = newValue;
  }

  /**
   * Unsets the value of 'mtu' property
   */
  public void unsetMtu() {
    this._valMtu = null;
  }

  /*
   *
   * @see com.galvilio.protocol.Serializable
   */
  @Override
  public void clear() {
    super.clear();

    if (this._valAddresses != null) {
      this._valAddresses.clear();
    }

    this._valMtu = null;
  }

  /*
   * @see com.galvilio.protocol.auto.ctrl.Request
   */
  @Override
  public void validate() throws CodecException {
    super.validate();

    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // mtu is optional, but when it is set it must be at least 512. The comparison uses Java's
    // signed short, so a stored value such as 40000 on the wire reads back negative here and is
    // rejected.
    if (this.hasMtu() && this.getMtu() < 512) {
      throw new CodecException(ErrorCode.FieldValueOutOfRange);
    }
  }

  /**
   * Sets default values for this message
   * @see com.galvilio.protocol.auto.ctrl.Message
   */
  @Override
  public void setupDefines() {
    super.setupDefines();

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

    boolean res = true;

    switch (hdr.fieldId) {
    case FIELD_ID_ADDRESSES:
      // Each addresses field adds one address, so repeated fields build the list in the order they
      // arrive.
      final InetAddress tmpVal = Codec.readInetAddress(hdr, readBuffer);

      if (this._valAddresses == null) {
        this._valAddresses = new ArrayList<InetAddress>();
      }

      this._valAddresses.add(this._valAddresses.size(), tmpVal);

      break;

    case FIELD_ID_MTU:
      this._valMtu = Codec.readShort(hdr, readBuffer);
      break;

    default:
      res = super.deserializeField(hdr, readBuffer);
      break;
    }

    return res;
  }

  @Override
  protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);

    // Writes one field per address, the same layout the reader expects.
    for (int lSize = this.countAddresses(), i = 0; i < lSize; i++) {
      final InetAddress listElem = _valAddresses.get(i);
      Codec.appendField(writeTo, listElem, FIELD_ID_ADDRESSES);
    }

    if (this.hasMtu()) {
      Codec.appendField(writeTo, _valMtu, FIELD_ID_MTU);
    }
  }

  @Override
  public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // The type must be 200 before the base is copied; otherwise this throws and copies nothing.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  /*
   *
   * @see com.galvilio.protocol.auto.ctrl.Request#generate(com.galvilio.protocol.auto.ctrl.Message)
   */
  @Override
  public InitializeTunIface generate(final Message baseMsg) throws CodecException {

    final InitializeTunIface msg = new InitializeTunIface();

    // The result is not validated; the caller must call validate.
    msg.deserializeFromBase(baseMsg);

    return msg;
  }

}
