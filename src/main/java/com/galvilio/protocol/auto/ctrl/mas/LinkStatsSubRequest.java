/*
 * Declares a subscription request message of type 309 with no fields of its own, leaving clearing,
 * validation, field decoding and encoding to SubscriptionRequest. setupDefines writes the type,
 * and validate then requires exactly that value. deserializeFromBase and generate accept only a
 * non-null base message whose type is 309 and throw CodecException otherwise.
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

/**
 * Subscription Request for a Link Stats message
 */
public class LinkStatsSubRequest extends SubscriptionRequest {

  /**
   * Defined ID of the type field
   */
  public static final Integer DEF_TYPE = Integer.parseInt("309");

  /*
   *
   * @see com.galvilio.protocol.Serializable
   */
  @Override
  public void clear() {
    super.clear();

  }

  /*
   * @see com.galvilio.protocol.auto.ctrl.SubscriptionRequest
   */
  @Override
  public void validate() throws CodecException {
    super.validate();

    // The check follows the parent's validation, so an unset type or a different one such as 319
    // ends in DefinedValueMismatch; calling setupDefines beforehand supplies the expected value.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

  }

  /**
   * Sets default values for this message
   * @see com.galvilio.protocol.auto.ctrl.Message
   */
  @Override
  public void setupDefines() {
    super.setupDefines();

    // Calling the parent first lets this assignment override any type the parent sets.
    this.setType(DEF_TYPE);
  }

  @Override
  protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);

    // The field must end exactly at the buffer's end, e.g. offset 2 and fieldSize 3 require size
    // 5; any other combination, or a negative size or offset, throws InvalidParameter.
    if ((readBuffer == null) ||
        (hdr.fieldSize < 0) ||
        (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    boolean res = false;

    // No field ids are handled here, so the parent decides whether each field is known.
    res = super.deserializeField(hdr, readBuffer);

    return res;
  }

  @Override
  protected void serializeAllFields(final OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);

  }

  @Override
  public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // Rejecting another type here keeps its contents from being decoded as this message.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  /*
   *
   * @see com.galvilio.protocol.auto.ctrl.SubscriptionRequest#generate(com.galvilio.protocol.auto.ctrl.Message)
   */
  @Override
  public LinkStatsSubRequest generate(final Message baseMsg) throws CodecException {

    final LinkStatsSubRequest msg = new LinkStatsSubRequest();

    // Errors from deserializeFromBase reach the caller as CodecException; its boolean result does
    // not change what generate returns.
    msg.deserializeFromBase(baseMsg);

    return msg;
  }

}
