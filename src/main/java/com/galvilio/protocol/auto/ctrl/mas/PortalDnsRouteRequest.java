/*
 * Carries request type 283 holding a list of InetAddress targets as a repeated field with id 10.
 * Each address is written as its own field, and each one read back is appended, so the list order
 * survives a round trip. validate requires the matching type and at least one target.
 */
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

public class PortalDnsRouteRequest extends Request {
  public static final int FIELD_ID_TARGETS = 10;
  public static final Integer DEF_TYPE = 283;

  private List<InetAddress> _valTargets = null;

  public boolean hasTargets() {
    return countTargets() > 0;
  }

  /**
   * Creates and keeps an empty list on first call, so the returned list is live and changes to it
   * are serialized.
   */
  public List<InetAddress> getTargets() {
    if (_valTargets == null) {
      _valTargets = new ArrayList<InetAddress>();
    }
    return _valTargets;
  }

  public int countTargets() {
    return _valTargets == null
      ? 0
      : _valTargets.size();
  }

  /**
   * Stores the caller's list itself, and null returns the field to the absent state.
   */
  public void setTargets(List<InetAddress> newValue) {
    _valTargets = newValue;
  }

  /**
   * Empties the list in place rather than dropping it, which also empties any list the caller
   * passed in.
   */
  public void unsetTargets() {
    if (_valTargets != null) {
      _valTargets.clear();
    }
  }

  public void clear() {
    super.clear();
    if (_valTargets != null) {
      _valTargets.clear();
    }
  }

  public void validate() throws CodecException {
    super.validate();
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    // An empty target list fails with ListSizeOutOfRange.
    if (countTargets() < 1) {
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
    // Offset plus fieldSize must equal the buffer size, so offset 2 with fieldSize 4 needs a size
    // of 6.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_TARGETS:
        InetAddress tmpVal = Codec.readInetAddress(hdr, readBuffer);
        if (_valTargets == null) {
          _valTargets = new ArrayList<InetAddress>();
        }
        // Each targets field holds one address, and appending at size() preserves arrival order.
        _valTargets.add(_valTargets.size(), tmpVal);
        return true;

      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException {
    super.serializeAllFields(writeTo);
    // A missing list counts as zero, so the loop then writes nothing of its own.
    int lSize = countTargets();
    for (int i = 0; i < lSize; ++i) {
      InetAddress listElem = _valTargets.get(i);
      Codec.appendField(writeTo, listElem, FIELD_ID_TARGETS);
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

  /**
   * Returns a new request decoded from the base message and leaves this instance unchanged.
   */
  public PortalDnsRouteRequest generate(Message baseMsg) throws CodecException {
    PortalDnsRouteRequest msg = new PortalDnsRouteRequest();

    msg.deserializeFromBase(baseMsg);

    return msg;
  }
}
