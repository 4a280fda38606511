/*
 * Base of the control messages: holds a type integer (field 1) and a bit-storage integer (field 2)
 * into which boolean flags and a four-bit reserved value are packed. Bit 0 is isRequest, bit 1
 * isUpdate, bit 3 isSubRequest and bits 4 to 7 reserved; Request uses bit 2 and SetConfig bits 8
 * to 11. Each flag's has-method here reports only whether the shared integer exists, so setting
 * any one flag makes all of them report present. Subclasses chain clear, validate, setupDefines,
 * deserializeField and serializeAllFields up to this class.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Message extends SerializableBase {
  public Message() {
    super();

  }

  public static final int FIELD_ID_TYPE = 1;

  public static final int FIELD_ID_BIT_STORAGE = 2;









  private Integer _valType = null;

  public boolean hasType() {
    return _valType != null;
  }

  public Integer getType() {
    return _valType;
  }

  /**
   * Protected, so outside callers get a type only through a subclass's setupDefines or through
   * decoding.
   */
  protected void setType(Integer newValue){
    _valType = newValue;
  }

  protected void unsetType(){
    _valType = null;
  }


  private Integer _valBitStorage = null;

  public boolean hasBitStorage() {
    return _valBitStorage != null;
  }

  public Integer getBitStorage() {
    return _valBitStorage;
  }

  protected void setBitStorage(Integer newValue){
    _valBitStorage = newValue;
  }

  protected void unsetBitStorage(){
    _valBitStorage = null;
  }


  public boolean hasIsRequest() {
    return hasBitStorage();
  }

  /**
   * Returns false both when the storage is absent and when bit 0 is clear.
   */
  public Boolean getIsRequest(){
    if(!hasIsRequest()) return false;

    return (((getBitStorage() >> 0) & 0x1) == 1);

  }

  /**
   * Starts from 0 when storage is absent, so even setIsRequest(false) creates storage with value
   * 0.
   */
  protected void setIsRequest(Boolean newValue){
    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    if(newValue){
      curVal |= (0x1 << 0);
    }else{
      curVal &= ~(0x1 << 0);
    }

    setBitStorage(curVal);

  }


  public boolean hasIsUpdate() {
    return hasBitStorage();
  }

  public Boolean getIsUpdate(){
    if(!hasIsUpdate()) return false;

    return (((getBitStorage() >> 1) & 0x1) == 1);

  }

  protected void setIsUpdate(Boolean newValue){
    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    if(newValue){
      curVal |= (0x1 << 1);
    }else{
      curVal &= ~(0x1 << 1);
    }

    setBitStorage(curVal);

  }


  public boolean hasIsSubRequest() {
    return hasBitStorage();
  }

  public Boolean getIsSubRequest(){
    if(!hasIsSubRequest()) return false;

    return (((getBitStorage() >> 3) & 0x1) == 1);

  }

  protected void setIsSubRequest(Boolean newValue){
    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    if(newValue){
      curVal |= (0x1 << 3);
    }else{
      curVal &= ~(0x1 << 3);
    }

    setBitStorage(curVal);

  }


  public boolean hasReserved() {
    return hasBitStorage();
  }

  public Byte getReserved(){
    if(!hasReserved()) return 0;

    // E.g. storage 0x51 gives (0x51 >> 4) & 0xF = 5.
    return (byte)((getBitStorage() >> 4) & 0xF);

  }

  /**
   * Returns false and leaves storage unchanged for values outside 0 to 15, including negative
   * bytes: for -1 the mask gives 15, which is not -1.
   */
  protected boolean bsetReserved(Byte newValue){

    if((0xF & newValue) != newValue) return false;


    int curVal = 0;
    if(hasBitStorage()) curVal = getBitStorage();

    // The old four bits are cleared first so the OR below does not merge old and new values; e.g.
    // storage 0x71 with 5 becomes 0x01, then 0x51.
    curVal &= ~(0xF << 4);

    curVal |= (newValue & 0xF) << 4;

    setBitStorage(curVal);
    return true;
  }



  @Override
  public void clear() {

    // Clearing the storage drops every packed flag at once, including those subclasses keep there.
    _valType = null;

    _valBitStorage = null;
  }


  @Override
  public void validate() throws CodecException {

    if (!hasType()) throw new CodecException(ErrorCode.RequiredFieldNotSet);

  }

  @Override
  public void setupDefines() {
  }

  @Override
  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
    assert(readBuffer !=null);
    assert(readBuffer.getOffset() >=0);

    // Rejects a buffer whose remaining length differs from the field size; e.g. offset 4 and
    // fieldSize 4 require getSize() to be 8.
    if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset()+ hdr.fieldSize != readBuffer.getSize()) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
    
    case FIELD_ID_TYPE:

      _valType = Codec.readInteger(hdr, readBuffer);
      return true;
    case FIELD_ID_BIT_STORAGE:

      _valBitStorage = Codec.readInteger(hdr, readBuffer);
      return true;


    }

    // False tells the caller the id is unknown; subclasses reach this only after their own ids
    // fail to match.
    return false;
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

    // Absent fields are skipped, so a message with no storage writes only the type.
    if (this.hasType())
      Codec.appendField(writeTo, this._valType, FIELD_ID_TYPE);

    if (this.hasBitStorage())
      Codec.appendField(writeTo, this._valBitStorage, FIELD_ID_BIT_STORAGE);

  }

  public boolean deserializeFromBase(Message baseMsg) throws CodecException {

    return super.deserializeFromBaseSerializable(baseMsg);

  }

  /**
   * Builds a fresh Message from baseMsg; the boolean from deserializeFromBase is not checked.
   */
  public Message generate(Message baseMsg) throws CodecException{
  	Message msg = new Message();
  	msg.deserializeFromBase(baseMsg);
  	return msg;
  }
}
