package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides information about some properties of an interface
 */
public class IfacePropUpdate extends Update {

  /**
   * Defined ID of the type field
   */
  public static final Integer DEF_TYPE = Integer.parseInt("249");

  /*
   * FIELD IDs for: IfacePropUpdate
   */

  /**
   * Defined Field ID for: hostId
   * - EnalpIpAddr
   */
  public static final int FIELD_ID_HOST_ID = 10;

  /**
   * Defined Field ID for: ifaceProps
   *
   * @see IfaceProperties
   */
  public static final int FIELD_ID_IFACE_PROPS = 11;

  /*
   * Internal fields for: IfacePropUpdate
   */

  /**
   * - EnalpIpAddr
   */
  private Short _valHostId = null;

  /**
   *
   * @see IfaceProperties
   */
  private List<IfaceProperties> _valIfaceProps = null;

  /**
   * Returns true if 'hostId' property has been set.
   * @return 'true' if 'hostId' property has been set, 'false' otherwise
   */
  public boolean hasHostId() {
    return (_valHostId != null);
  }

  /**
   * Gets the value of 'hostId' property.
   * @return current value of 'hostId'
   * @see Codec#readShort Codec.readShort
   */
  public Short getHostId() {
    return _valHostId;
  }

  /**
   * Sets the value of 'hostId' property.
   * @param newValue new value of 'hostId' property.
   * @see Codec#appendField Codec.appendField
   */
  public void setHostId(final Short newValue) {
    this._valHostId = newValue;
  }

  /**
   * Unsets the value of 'hostId' property
   */
  public void unsetHostId() {
    this._valHostId = null;
  }

  /**
   * Returns true if 'ifaceProps' property contains at least one element.
   * @return 'true' if 'ifaceProps' property contains at least one element, false otherwise
   */
  public boolean hasIfaceProps() {
    return this.countIfaceProps() > 0;
  }

  /**
   * Gets the reference to the 'ifaceProps' list object.
   * @return Reference to the 'ifaceProps' list object
   */
  public List<IfaceProperties> getIfaceProps() {
    // Creates and stores an empty list on first access, so callers can add elements through the
    // returned reference.
    if (_valIfaceProps == null) {
      _valIfaceProps = new ArrayList<IfaceProperties>();
    }

    return _valIfaceProps;
  }

  /**
   * Gets the current size of 'ifaceProps' list object.
   * @return current size of 'ifaceProps' list object
   */
  public int countIfaceProps() {
    // An unset list counts as zero, so callers need not call getIfaceProps and create a list just
    // to ask its size.
    return (_valIfaceProps == null) ? 0 : _valIfaceProps.size();
  }

  /**
   * Sets the reference to the 'ifaceProps' list object.
   * List object can be read-write, but it is recommended to pass a copy-only (read-only) list.
   * @param newValue reference to the 'ifaceProps' list object
   */
  public void setIfaceProps(final List<IfaceProperties> newValue) {
    // Stores the caller's reference, not a copy; later changes the caller makes to that list show
    // up here.
    this._valIfaceProps = newValue;
  }

  /**
   * Unsets 'ifaceProps' list object (clears it)
   */
  public void unsetIfaceProps() {
    // Empties the list in place rather than dropping it, so a reference obtained earlier from
    // getIfaceProps stays shared and is emptied too.
    if (this._valIfaceProps != null) {
      this._valIfaceProps.clear();
    }

  }

  /*
   *
   * @see com.galvilio.protocol.Serializable
   */
  @Override
  public void clear() {
    // The base fields are reset first; the list is emptied in place, like unsetIfaceProps.
    super.clear();

    this._valHostId = null;
    if (this._valIfaceProps != null) {
      this._valIfaceProps.clear();
    }
  }

  /*
   * @see com.galvilio.protocol.auto.ctrl.Update
   */
  @Override
  public void validate() throws CodecException {
    super.validate();

    // A message whose type is unset or differs from 249 is rejected even if every field is valid.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // At least one ifaceProps element is required; an empty or unset list fails with
    // ListSizeOutOfRange.
    if (this.countIfaceProps() < 1) {
      throw new CodecException(ErrorCode.ListSizeOutOfRange);
    }

    for (int lSize = this.countIfaceProps(), i = 0; i < lSize; i++) {
      // Each element must pass its own validation, so an element without ifaceIndex fails the
      // whole message. A null element would throw here, because this loop does not skip nulls.
      _valIfaceProps.get(i).validate();
    }
  }

  /**
   * Sets default values for this message
   * @see com.galvilio.protocol.auto.ctrl.Message
   */
  @Override
  public void setupDefines() {
    super.setupDefines();

    // Forces the type to 249, so a message set up this way passes the type check in validate.
    this.setType(DEF_TYPE);

    for (int lSize = this.countIfaceProps(), i = 0; i < lSize; i++) {
      // Null elements are skipped here, unlike in validate.
      if (_valIfaceProps.get(i) != null) {
        _valIfaceProps.get(i).setupDefines();
      }
    }
  }

  @Override
  protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);

    // The field's data must run exactly to the end of the buffer. For example, offset 4 with
    // fieldSize 6 needs a buffer size of 10; any other size is rejected.
    if ((readBuffer == null) ||
        (hdr.fieldSize < 0) ||
        (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    boolean res = false;

    switch (hdr.fieldId) {
    case FIELD_ID_HOST_ID:
      this._valHostId = Codec.readShort(hdr, readBuffer);
      res = true;
      break;

    case FIELD_ID_IFACE_PROPS:
      // Each ifaceProps element arrives as its own fixed-length field holding a nested structure,
      // so a variable-length header is a protocol error.
      if (hdr.isVarLen()) {
        throw new CodecException(ErrorCode.ProtocolError);
      }

      final IfaceProperties tmpVal = new IfaceProperties();

      // The element is appended even when deserializeData returns false; that result is what this
      // method returns.
      res = tmpVal.deserializeData(readBuffer);

      if (this._valIfaceProps == null) {
        this._valIfaceProps = new ArrayList<IfaceProperties>();
      }

      // Every field with this ID appends one element, so repeated fields build the list in the
      // order they arrive.
      this._valIfaceProps.add(this._valIfaceProps.size(), tmpVal);

      break;

    default:
      // Unknown field IDs go to the base class, which decides whether they are accepted.
      res = super.deserializeField(hdr, readBuffer);
      break;
    }

    return res;
  }

  @Override
  protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);

    if (this.hasHostId()) {
      // An unset hostId is left out of the output rather than written as a default.
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }

    for (int lSize = this.countIfaceProps(), i = 0; i < lSize; i++) {
      final IfaceProperties listElem = _valIfaceProps.get(i);
      final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

      // Each element is written to its own buffer first, so it can be added as a single field of
      // that length, one field per element.
      listElem.serializeData(tmpBuf);
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_IFACE_PROPS);
    }
  }

  @Override
  public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // The type is checked before any base fields are copied, so a message of another type throws
    // and copies nothing.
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
  public IfacePropUpdate generate(final Message baseMsg) throws CodecException {

    final IfacePropUpdate msg = new IfacePropUpdate();

    // The returned object is not validated here; the caller must call validate.
    msg.deserializeFromBase(baseMsg);

    return msg;
  }

  /**
   * A nested structure inside one ifaceProps field. Only ifaceIndex is required; each other value
   * is written only when it is set.
   */
  public static class IfaceProperties extends Serializable {

    /*
     * FIELD IDs for: ifaceProps
     */

    /**
     * Defined Field ID for: ifaceIndex
     * - uint8_t
     */
    public static final int FIELD_ID_IFACE_INDEX = 1;

    /**
     * Defined Field ID for: gsmSignalStrength
     * - int8_t
     */
    public static final int FIELD_ID_GSM_SIGNAL_STRENGTH = 2;

    /**
     * Defined Field ID for: gsmBitErrorRate
     * - int8_t
     */
    public static final int FIELD_ID_GSM_BIT_ERROR_RATE = 3;

    /**
     * Defined Field ID for: WI-FI RSSI
     * - int16_t
     */
    public static final int FIELD_ID_WIFI_RSSI = 4;

    /*
     * Internal fields for: ifaceProps
     */

    /**
     * - uint8_t
     */
    private Byte _valIfaceIndex = null;

    /**
     * - int8_t
     */
    private Byte _valGsmSignalStrength = null;

    /**
     * - int8_t
     */
    private Byte _valGsmBitErrorRate = null;

    /**
     * - int16_t
     */
    private Short _valWifiRssi = null;

    /**
     * Returns true if 'ifaceIndex' property has been set.
     * @return 'true' if 'ifaceIndex' property has been set, 'false' otherwise
     */
    public boolean hasIfaceIndex() {
      return (_valIfaceIndex != null);
    }

    /**
     * Gets the value of 'ifaceIndex' property.
     * @return current value of 'ifaceIndex'
     * @see Codec#readByte Codec.readByte
     */
    public Byte getIfaceIndex() {
      return _valIfaceIndex;
    }

    /**
     * Sets the value of 'ifaceIndex' property.
     * @param newValue new value of 'ifaceIndex' property.
     * @see Codec#appendField Codec.appendField
     */
    public void setIfaceIndex(final Byte newValue) {
      this._valIfaceIndex = newValue;
    }

    /**
     * Unsets the value of 'ifaceIndex' property
     */
    public void unsetIfaceIndex() {
      this._valIfaceIndex = null;
    }

    /**
     * Returns true if 'gsmSignalStrength' property has been set.
     * @return 'true' if 'gsmSignalStrength' property has been set, 'false' otherwise
     */
    public boolean hasGsmSignalStrength() {
      return (_valGsmSignalStrength != null);
    }

    /**
     * Gets the value of 'gsmSignalStrength' property.
     * @return current value of 'gsmSignalStrength'
     * @see Codec#readByte Codec.readByte
     */
    public Byte getGsmSignalStrength() {
      return _valGsmSignalStrength;
    }

    /**
     * Sets the value of 'gsmSignalStrength' property.
     * @param newValue new value of 'gsmSignalStrength' property.
     * @see Codec#appendField Codec.appendField
     */
    public void setGsmSignalStrength(final Byte newValue) {
      this._valGsmSignalStrength = newValue;
    }

    /**
     * Unsets the value of 'gsmSignalStrength' property
     */
    public void unsetGsmSignalStrength() {
      this._valGsmSignalStrength = null;
    }

    /**
     * Returns true if 'gsmBitErrorRate' property has been set.
     * @return 'true' if 'gsmBitErrorRate' property has been set, 'false' otherwise
     */
    public boolean hasGsmBitErrorRate() {
      return (_valGsmBitErrorRate != null);
    }

    /**
     * Gets the value of 'gsmBitErrorRate' property.
     * @return current value of 'gsmBitErrorRate'
     * @see Codec#readByte Codec.readByte
     */
    public Byte getGsmBitErrorRate() {
      return _valGsmBitErrorRate;
    }

    /**
     * Sets the value of 'gsmBitErrorRate' property.
     * @param newValue new value of 'gsmBitErrorRate' property.
     * @see Codec#appendField Codec.appendField
     */
    public void setGsmBitErrorRate(final Byte newValue) {
      this._valGsmBitErrorRate = newValue;
    }

    /**
     * Unsets the value of 'gsmBitErrorRate' property
     */
    public void unsetGsmBitErrorRate() {
      this._valGsmBitErrorRate = null;
    }

    /**
     * Returns true if 'wifiRssi' property has been set.
     * @return 'true' if 'wifiRssi' property has been set, 'false' otherwise
     */
    public boolean hasWifiRssi() {
      return (_valWifiRssi != null);
    }

    /**
     * Gets the value of 'wifiRssi' property.
     * @return current value of 'wifiRssi'
     * @see Codec#readShort Codec.readShort
     */
    public Short getWifiRssi() {
      return _valWifiRssi;
    }

    /**
     * Sets the value of 'wifiRssi' property.
     * @param newValue new value of 'wifiRssi' property.
     * @see Codec#appendField Codec.appendField
     */
    public void setWifiRssi(final Short newValue) {
      this._valWifiRssi = newValue;
    }

    /**
     * Unsets the value of 'wifiRssi' property
     */
    public void unsetWifiRssi() {
      this._valWifiRssi = null;
    }

    /*
     *
     * @see com.galvilio.protocol.Serializable
     */
    @Override
    public void clear() {
      this._valIfaceIndex = null;
      this._valGsmSignalStrength = null;
      this._valGsmBitErrorRate = null;
      this._valWifiRssi = null;
    }

    /*
     * @see com.galvilio.protocol.Serializable
     */
    @Override
    public void validate() throws CodecException {
      // The signal and RSSI values are optional; only ifaceIndex is required.
      if (!this.hasIfaceIndex()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }

    }

    /**
     * Sets default values for this message
     * @see com.galvilio.protocol.auto.ctrl.Message
     */
    @Override
    public void setupDefines() {
    }

    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      if ((readBuffer == null) ||
          (hdr.fieldSize < 0) ||
          (readBuffer.getOffset() < 0) ||
          ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
      {
        throw new CodecException(ErrorCode.InvalidParameter);
      }

      // Known IDs are accepted. Unknown IDs return false here, because there is no base class to
      // hand them to.
      boolean res = true;

      switch (hdr.fieldId) {
      case FIELD_ID_IFACE_INDEX:
        this._valIfaceIndex = Codec.readByte(hdr, readBuffer);
        break;

      case FIELD_ID_GSM_SIGNAL_STRENGTH:
        this._valGsmSignalStrength = Codec.readByte(hdr, readBuffer);
        break;

      case FIELD_ID_GSM_BIT_ERROR_RATE:
        this._valGsmBitErrorRate = Codec.readByte(hdr, readBuffer);
        break;

      case FIELD_ID_WIFI_RSSI:
        this._valWifiRssi = Codec.readShort(hdr, readBuffer);
        break;

      default:
        res = false;
        break;
      }

      return res;
    }

    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
      if (this.hasIfaceIndex()) {
        Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
      }

      if (this.hasGsmSignalStrength()) {
        Codec.appendField(writeTo, _valGsmSignalStrength, FIELD_ID_GSM_SIGNAL_STRENGTH);
      }

      if (this.hasGsmBitErrorRate()) {
        Codec.appendField(writeTo, _valGsmBitErrorRate, FIELD_ID_GSM_BIT_ERROR_RATE);
      }

      if (this.hasWifiRssi()) {
        Codec.appendField(writeTo, _valWifiRssi, FIELD_ID_WIFI_RSSI);
      }

    }

  }

}
