/*
 * Carries update type 282 holding a list of hostnames as a repeated string field. Each hostname is
 * written as its own field with id 10, and each occurrence read back is appended to the list, so
 * order survives a round trip. validate requires the matching type and at least one hostname.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PortalDnsInterceptRulesResp extends Update {
  public static final int FIELD_ID_ADDED_HOSTNAMES = 10;
  public static final Integer DEF_TYPE = 282;

  private List<String> _valAddedHostnames = null;

  /**
   * An empty list and an absent list are both reported as not set.
   */
  public boolean hasAddedHostnames() {
    return countAddedHostnames() > 0;
  }

  /**
   * Creates and keeps an empty list on first call, so the returned list is live and adding to it
   * changes what is serialized.
   */
  public List<String> getAddedHostnames() {
    if (_valAddedHostnames == null) {
      _valAddedHostnames = new ArrayList<String>();
    }
    return _valAddedHostnames;
  }

  public int countAddedHostnames() {
    return _valAddedHostnames == null
      ? 0
      : _valAddedHostnames.size();
  }

  /**
   * Keeps the caller's list itself, so later changes to it change this message, and null returns
   * the field to the absent state.
   */
  public void setAddedHostnames(List<String> newValue) {
    _valAddedHostnames = newValue;
  }

  /**
   * Empties the list in place instead of dropping it, so a list passed to setAddedHostnames is
   * emptied as well.
   */
  public void unsetAddedHostnames() {
    if (_valAddedHostnames != null) {
      _valAddedHostnames.clear();
    }
  }

  public void clear() {
    super.clear();
    if (_valAddedHostnames != null) {
      _valAddedHostnames.clear();
    }
  }

  public void validate() throws CodecException {
    super.validate();
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // An empty list fails with ListSizeOutOfRange, and no upper bound is enforced here.
    if (countAddedHostnames() < 1) {
      throw new CodecException(ErrorCode.ListSizeOutOfRange);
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
    // Offset plus fieldSize must equal the buffer size, so offset 3 with fieldSize 9 needs a size
    // of 12.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_ADDED_HOSTNAMES:
        String tmpVal = Codec.readString(hdr, readBuffer);
        if (_valAddedHostnames == null) {
          _valAddedHostnames = new ArrayList<String>();
        }
        // Appending at size() keeps wire order, so fields arriving as a, b, c give the list [a, b,
        // c].
        _valAddedHostnames.add(_valAddedHostnames.size(), tmpVal);
        return true;

      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException {
    super.serializeAllFields(writeTo);
    // With zero entries nothing is written beyond the superclass fields.
    int lSize = countAddedHostnames();
    for (int i = 0; i < lSize; ++i) {
      String listElem = _valAddedHostnames.get(i);
      Codec.appendField(writeTo, listElem, FIELD_ID_ADDED_HOSTNAMES);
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

  public PortalDnsInterceptRulesResp generate(Message baseMsg) throws CodecException {
    PortalDnsInterceptRulesResp msg = new PortalDnsInterceptRulesResp();

    msg.deserializeFromBase(baseMsg);

    return msg;
  }
}
