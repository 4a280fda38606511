/*
 * Defines message type 6 on top of Update, adding an optional payload string in field 10. Each
 * chained method defers to Update first and then handles the payload, so the payload is written
 * after Update's fields. validate demands type 6 but not a payload.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Pong extends Update {
  public Pong() {
    super();

  }

  public static final int FIELD_ID_PAYLOAD = 10;


  public static final Integer DEF_TYPE = 6;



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

    // Runs after Update's checks; the type stays unset until setupDefines or decoding sets it.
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

    // The buffer must end exactly at this field's end, as in the other message classes.
    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    
    case FIELD_ID_PAYLOAD:

      _valPayload = Codec.readString(hdr, readBuffer);
      return true;


    default:
      // Ids other than 10 are left to Update.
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

    // Refuses a base message of any type other than 6, e.g. a Ping's 5.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseMsg);

  }

  public Pong generate(Message baseMsg) throws CodecException{
  	Pong msg = new Pong();
  	// Exceptions from the checks are the only failure signal; the boolean result is dropped.
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
