/*
 * Defines request message type 5 with an optional payload string in field 10. Calls go down the
 * chain to Request and Message first and then handle the payload. On the wire, the payload
 * therefore follows the type, flag storage and request id. validate checks the type and the
 * Request flag but allows an unset payload.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Ping extends Request {
  public Ping() {
    super();

  }

  public static final int FIELD_ID_PAYLOAD = 10;


  public static final Integer DEF_TYPE = 5;



  private String _valPayload = null;

  public boolean hasPayload() {
    return _valPayload != null;
  }

  public String getPayload() {
    return _valPayload;
  }

  public void setPayload(String newValue){
    _valPayload = newValue;
  }

  public void unsetPayload(){
    _valPayload = null;
  }




  @Override
  public void clear() {
    super.clear();

    _valPayload = null;
  }


  @Override
  public void validate() throws CodecException {
    super.validate();

    // Fails for a Ping built with new until setupDefines has set the type to 5.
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

    // Same exact-size rule as in Message: offset plus field size must equal the buffer size.
    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    
    case FIELD_ID_PAYLOAD:

      _valPayload = Codec.readString(hdr, readBuffer);
      return true;


    default:
      // Other ids, such as 5 for the request id, go to Request.
      return super.deserializeField(hdr, readBuffer);

    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

    super.serializeAllFields(writeTo);

    if (this.hasPayload())
      Codec.appendField(writeTo, this._valPayload, FIELD_ID_PAYLOAD);

  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {

    if (baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);

    // A message of another type, e.g. type 6, is refused here before any field is copied.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseMsg);

  }

  public Ping generate(Message baseMsg) throws CodecException{
  	Ping msg = new Ping();
  	// Only exceptions signal failure; the boolean result is dropped.
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
