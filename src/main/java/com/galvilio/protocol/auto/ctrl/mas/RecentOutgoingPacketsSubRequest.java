/*
 * Represents subscription request type 317, which adds no fields of its own. Its field handling
 * and serialization delegate wholly to SubscriptionRequest, and it only sets and checks the type
 * code. On a message built locally, call setupDefines before validate so that the type matches
 * DEF_TYPE.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;

import java.io.IOException;
import java.io.OutputStream;

public class RecentOutgoingPacketsSubRequest extends SubscriptionRequest {
  public static final Integer DEF_TYPE = 317;

  public void clear() {
    super.clear();
  }

  public void validate() throws CodecException {
    super.validate();
    // The type is the only check this class adds, and it runs after the superclass checks.
    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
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
    // Although every field id goes to the superclass, the bounds rule is enforced here first, so
    // offset 5 with fieldSize 3 needs a buffer size of 8.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException {
    super.serializeAllFields(writeTo);
  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // Rejects any base message not of type 317 before the superclass decodes it.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  public RecentOutgoingPacketsSubRequest generate(Message baseMsg) throws CodecException {
    // Builds a fresh request from the base message, so any instance can act as a factory.
    RecentOutgoingPacketsSubRequest msg = new RecentOutgoingPacketsSubRequest();

    msg.deserializeFromBase(baseMsg);

    return msg;
  }
}
