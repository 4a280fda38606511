/*
 * Defines request message type 51 with no fields beyond those of Request and Message. Each
 * override delegates to Request and adds only the type check or the setting of type 51.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Reset extends Request {
  public Reset() {
    super();

  }



  public static final Integer DEF_TYPE = 51;






  @Override
  public void clear() {
    super.clear();

  }


  @Override
  public void validate() throws CodecException {
    super.validate();

    // Fails until setupDefines or decoding sets type 51.
    if (!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

  }

  @Override
  public void setupDefines() {
    super.setupDefines();

    setType(DEF_TYPE);
  }

  @Override
  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
    assert(readBuffer !=null);
    assert(readBuffer.getOffset() >=0);

    // The exact-size check still runs here even though every id is passed on.
    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    

    default:
      // All ids, including 5, 1 and 2, are resolved by Request and Message.
      return super.deserializeField(hdr, readBuffer);

    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

    super.serializeAllFields(writeTo);


  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {

    if (baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);

    // Rejects e.g. a SetConfig of type 50.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseMsg);

  }

  public Reset generate(Message baseMsg) throws CodecException{
  	Reset msg = new Reset();
  	// The boolean is ignored; failures show only as exceptions.
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
