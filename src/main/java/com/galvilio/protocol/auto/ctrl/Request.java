/*
 * Base for request messages: requires bit 0 of the shared flag storage (isRequest) to be set, adds
 * a requestResponse flag at bit 2 and adds an optional integer request id as field 5. Subclasses
 * fix the type, while this layer only checks and sets the request flag. Its validate and
 * deserializeFromBase therefore apply to every subclass before that subclass's own type check
 * runs.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Request extends Message {
  public Request() {
    super();

  }

  public static final int FIELD_ID_REQUEST_ID = 5;


  public static final Boolean DEF_IS_REQUEST = true;



  public boolean hasRequestResponse() {
    return hasBitStorage();
  }

  /**
   * Reads bit 2; e.g. storage 0x5 gives true, storage 0x1 gives false, and absent storage gives
   * false.
   */
  public Boolean getRequestResponse(){
    if(!hasRequestResponse()) return false;

    return (((getBitStorage() >> 2) & 0x1) == 1);

  }

  /**
   * Public, unlike the Message flag setters, and it keeps every other bit; e.g. 0x1 with true
   * becomes 0x5.
   */
  public void setRequestResponse(Boolean newValue){
    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    if(newValue){
      curVal |= (0x1 << 2);
    }else{
      curVal &= ~(0x1 << 2);
    }

    setBitStorage(curVal);

  }



  private Integer _valRequestId = null;

  public boolean hasRequestId() {
    return _valRequestId != null;
  }

  public Integer getRequestId() {
    return _valRequestId;
  }

  public void setRequestId(Integer newValue){
    _valRequestId = newValue;
  }

  public void unsetRequestId(){
    _valRequestId = null;
  }




  @Override
  public void clear() {
    super.clear();

    _valRequestId = null;
  }


  @Override
  public void validate() throws CodecException {
    super.validate();

    // getIsRequest returns false for absent storage, so this fails until setupDefines or decoding
    // has set bit 0.
    if (!hasIsRequest() || !DEF_IS_REQUEST.equals(getIsRequest())) throw new CodecException(ErrorCode.DefinedValueMismatch);

  }

  @Override
  public void setupDefines() {
    super.setupDefines();

    // Sets only bit 0; other bits already in storage stay as they are.
    setIsRequest(DEF_IS_REQUEST);
  }

  @Override
  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
    assert(readBuffer !=null);
    assert(readBuffer.getOffset() >=0);

    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    
    case FIELD_ID_REQUEST_ID:

      _valRequestId = Codec.readInteger(hdr, readBuffer);
      return true;


    default:
      // Field ids 1 and 2 are handled in Message.
      return super.deserializeField(hdr, readBuffer);

    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

    super.serializeAllFields(writeTo);

    // Written after the type and flag storage.
    if (this.hasRequestId())
      Codec.appendField(writeTo, this._valRequestId, FIELD_ID_REQUEST_ID);

  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {

    if (baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);

    // Checked before Message copies anything from baseMsg.
    if (!baseMsg.hasIsRequest() || !DEF_IS_REQUEST.equals(baseMsg.getIsRequest())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseMsg);

  }

  public Request generate(Message baseMsg) throws CodecException{
  	Request msg = new Request();
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
