/*
 * Defines request message type 50 holding two optional booleans, stopOnClose and resetOnClose,
 * packed into Message's shared flag storage rather than kept as separate fields. Each uses two
 * bits: a presence bit (8 or 10) and a value bit above it (9 or 11), so both values travel on the
 * wire inside field 2. Because they share that integer, clear drops them together with the type
 * and request flag, and setupDefines must run again before validate passes.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class SetConfig extends Request {
  public SetConfig() {
    super();

  }



  public static final Integer DEF_TYPE = 50;




  /**
   * Present only when bit 8 is set; the value bit alone does not count.
   */
  public boolean hasStopOnClose(){
    return hasBitStorage() && ((getBitStorage() >> 8 & 0x1) == 1);
  }

  public Boolean getStopOnClose(){
    if(!hasStopOnClose()) return false;
    // E.g. storage 0x301 gives true and 0x101 gives false.
    return (((getBitStorage() >> 9) & 0x1) == 1);
  }

  public void setStopOnClose(Boolean newValue){
    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    if(newValue){
      // Sets the presence and value bits together: 0x300.
      curVal |= (0x3 << 8);
    }else{
      // Clears value bit 9 (0x200) and sets presence bit 8 (0x100); e.g. 0x301 becomes 0x101.
      curVal &= ~(0x2 << 8);
      curVal |= (0x1 << 8);
    }

    setBitStorage(curVal);

  }

  public void unsetStopOnClose(){
    if(hasBitStorage()){
      int curVal = getBitStorage();
      // Clears both bits, e.g. 0x301 to 0x001; with no storage nothing is created.
      curVal &= ~(0x3 << 8);
      setBitStorage(curVal);
    }
  }

  public boolean hasResetOnClose(){
    return hasBitStorage() && ((getBitStorage() >> 10 & 0x1) == 1);
  }

  public Boolean getResetOnClose(){
    if(!hasResetOnClose()) return false;
    return (((getBitStorage() >> 11) & 0x1) == 1);
  }

  public void setResetOnClose(Boolean newValue){
    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    if(newValue){
      curVal |= (0x3 << 10);
    }else{
      // Same scheme two bits higher: clears 0x800 and sets 0x400.
      curVal &= ~(0x2 << 10);
      curVal |= (0x1 << 10);
    }

    setBitStorage(curVal);

  }

  public void unsetResetOnClose(){
    if(hasBitStorage()){
      int curVal = getBitStorage();
      // Clears 0xC00, both resetOnClose bits.
      curVal &= ~(0x3 << 10);
      setBitStorage(curVal);
    }
  }



  @Override
  public void clear() {
    super.clear();

  }


  @Override
  public void validate() throws CodecException {
    super.validate();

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

    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    

    default:
      // The flags arrive inside field 2, decoded by Message.
      return super.deserializeField(hdr, readBuffer);

    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

    // Nothing is added here; the flags are written as part of field 2.
    super.serializeAllFields(writeTo);


  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {

    if (baseMsg == null) throw new CodecException(ErrorCode.InvalidParameter);

    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    return super.deserializeFromBase(baseMsg);

  }

  public SetConfig generate(Message baseMsg) throws CodecException{
  	SetConfig msg = new SetConfig();
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
