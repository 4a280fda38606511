/*
 * Defines a request message of type 74 that carries a name pattern string as field 10. Decoding,
 * encoding, validation and defaults each run the Request and Message versions first and then
 * handle the pattern. On the wire, the type, flag storage and request id therefore come before it.
 * Unlike Ping, validate rejects a message whose pattern is unset.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class LogUnsubscribe extends Request {
  public LogUnsubscribe() {
    super();

  }

  public static final int FIELD_ID_NAME_PATTERN = 10;


  public static final Integer DEF_TYPE = 74;



  private String _valNamePattern = null;

  public boolean hasNamePattern() {
    return _valNamePattern != null;
  }

  public String getNamePattern() {
    return _valNamePattern;
  }

  public void setNamePattern(String newValue){
    _valNamePattern = newValue;
  }

  public void unsetNamePattern(){
    _valNamePattern = null;
  }




  @Override
  public void clear() {
    super.clear();

    _valNamePattern = null;
  }


  @Override
  public void validate() throws CodecException {
    super.validate();

    // Type is only set by setupDefines or by decoding, so an object built with new and filled by
    // setters fails here until setupDefines has run.
    if (!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    if (!hasNamePattern()) throw new CodecException(ErrorCode.RequiredFieldNotSet);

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

    // The buffer must end exactly where this field ends; e.g. offset 12 and fieldSize 8 pass only
    // when getSize() is 20.
    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    
    case FIELD_ID_NAME_PATTERN:

      _valNamePattern = Codec.readString(hdr, readBuffer);
      return true;


    default:
      // Ids not handled here fall through Request to Message, which returns false for any id it
      // does not know.
      return super.deserializeField(hdr, readBuffer);

    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

    super.serializeAllFields(writeTo);

    if (this.hasNamePattern())
      Codec.appendField(writeTo, this._valNamePattern, FIELD_ID_NAME_PATTERN);

  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {

    if (baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);

    // Checked before Request's isRequest check, so a wrong type is reported first.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseMsg);

  }

  public LogUnsubscribe generate(Message baseMsg) throws CodecException{
  	LogUnsubscribe msg = new LogUnsubscribe();
  	// The boolean result is not looked at; only exceptions from the checks reach the caller. This
  	// instance is neither read nor changed.
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
