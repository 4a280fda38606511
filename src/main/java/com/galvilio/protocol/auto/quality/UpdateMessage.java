/*
 * Holds a quality update message with four optional fields (a type enum, a sequence, a generated
 * timestamp and a total length) and converts them to and from a field-tagged wire form through
 * Codec. Every field starts null, and the has-methods test for null. validate demands all four
 * fields. serializeAllFields writes only the set fields, in field-id order, while deserializeField
 * fills the one field named by a given header. The nested Type enum maps between its constants and
 * the raw integers 0 to 2, and generate builds a new message from another through the base class
 * routine.
 */
package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class UpdateMessage extends SerializableBase {
public enum Type {
    InvalidType(0),
    ClientUpdate(1),
    ServerUpdate(2);
    private final Integer value;
    private Type(int value) { this.value = value; }
  public static Type getDefault() { return InvalidType; }

  /**
   * Reads the raw integer and maps it through createFromRaw, so an unknown code yields null rather
   * than an exception.
   */
  public static Type deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException{
    Integer raw = Codec.readInteger(hdr, readBuffer);
    return createFromRaw(raw);
  }

  public static Type createFromRaw(Integer rawValue) {
    Type type;
    // rawValue is unboxed here, so a null Integer throws NullPointerException; any code outside 0
    // to 2 returns null, e.g. 3 gives null.
    switch (rawValue){
    case 0:
      type = InvalidType;
      break;
    case 1:
      type = ClientUpdate;
      break;
    case 2:
      type = ServerUpdate;
      break;
    default:
      type = null;
      break;
    }
    return type;
  }

  public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
	  // Writes the numeric code, not the name; for example, ServerUpdate goes out as 2 under the
	  // given field id.
	  Codec.appendField(writeTo, value, fieldId);
  }

  public String toString() {
    String s;
    switch (this){
    case InvalidType:
      s = "InvalidType";
      break;
    case ClientUpdate:
      s = "ClientUpdate";
      break;
    case ServerUpdate:
      s = "ServerUpdate";
      break;
    default:
      s = "Unknown";
      break;
    }
    return s;
  }


}



  /**
   * Wire field ids, and both deserializeField and serializeAllFields key on them, so the two must
   * stay in agreement.
   */
  public static final int FIELD_ID_TYPE = 1;
  public static final int FIELD_ID_SEQUENCE = 2;
  public static final int FIELD_ID_GENERATED_TIMESTAMP = 3;
  public static final int FIELD_ID_TOTAL_LENGTH = 4;

  public UpdateMessage(){

    super();

    _valType = null;
    _valSequence = null;
    _valGeneratedTimestamp = null;
    _valTotalLength = null;
  }

  private Type _valType;
  
  private Integer _valSequence;
  
  private Long _valGeneratedTimestamp;
  
  private Short _valTotalLength;
  

  public boolean hasType()
  {
    return ( _valType != null );
  }

  public Type getType()
  {
    return _valType;
  }

  /**
   * setType and unsetType are protected, unlike the other setters, so code outside this package
   * and its subclasses can set the type only by decoding.
   */
  protected void setType( Type newValue )
  {
    this._valType = newValue;
  }

  protected void unsetType() 
  {
    this._valType = null;
  }

  public boolean hasSequence()
  {
    return ( _valSequence != null );
  }

  public Integer getSequence()
  {
    return _valSequence;
  }

  public void setSequence( Integer newValue )
  {
    this._valSequence = newValue;
  }

  public void unsetSequence() 
  {
    this._valSequence = null;
  }

  public boolean hasGeneratedTimestamp()
  {
    return ( _valGeneratedTimestamp != null );
  }

  public Long getGeneratedTimestamp()
  {
    return _valGeneratedTimestamp;
  }

  public void setGeneratedTimestamp( Long newValue )
  {
    this._valGeneratedTimestamp = newValue;
  }

  public void unsetGeneratedTimestamp() 
  {
    this._valGeneratedTimestamp = null;
  }

  public boolean hasTotalLength()
  {
    return ( _valTotalLength != null );
  }

  public Short getTotalLength()
  {
    return _valTotalLength;
  }

  public void setTotalLength( Short newValue )
  {
    this._valTotalLength = newValue;
  }

  public void unsetTotalLength() 
  {
    this._valTotalLength = null;
  }

  public void clear()
  {
    _valType = null;
    _valSequence = null;
    _valGeneratedTimestamp = null;
    _valTotalLength = null;

  }

  /**
   * Checks the fields in id order and throws RequiredFieldNotSet at the first missing one; the
   * error does not say which field was absent.
   */
  public void validate()
    throws CodecException
  {

    if( !hasType() )
    {
      
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
    if( !hasSequence() )
    {
      
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
    if( !hasGeneratedTimestamp() )
    {
      
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
    if( !hasTotalLength() )
    {
      
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
  }

  public void setupDefines()
  {
  }

  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
    throws CodecException
  {

    boolean known = true;

    assert( readBuffer != null );
    assert( readBuffer.getOffset() >= 0 );
    
    // The field must end exactly at the buffer's size; for example, offset 10 with fieldSize 4
    // requires size 14, and anything else throws InvalidParameter.
    if( readBuffer == null
      || hdr.fieldSize < 0 
      || readBuffer.getOffset() < 0 
      || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() )
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // An unknown id leaves every field untouched and returns false, so the caller decides how to
    // treat it.
    switch( hdr.fieldId )
    {      
      case FIELD_ID_TYPE:
    	  _valType = Type.deserializeEnum(hdr, readBuffer);
	        // A raw type code outside 0 to 2 comes back as null and is rejected here as
	        // InvalidData.
	        if( _valType == null )
	        {
	          throw new CodecException( ErrorCode.InvalidData );
	        }
		break;
      case FIELD_ID_SEQUENCE:
		this._valSequence = Codec.readInteger(hdr, readBuffer);
		break;
      case FIELD_ID_GENERATED_TIMESTAMP:
		this._valGeneratedTimestamp = Codec.readLong(hdr, readBuffer);
		break;
      case FIELD_ID_TOTAL_LENGTH:
		this._valTotalLength = Codec.readShort(hdr, readBuffer);
		break;

      default:
        known = false;
      break;
    }

    return known;
  }

  protected void serializeAllFields(OutputStream writeTo)
    throws IOException, CodecException
  {

	// Unset fields are skipped rather than written, so a partial message encodes without error
	// unless validate is called first.
	if(hasType())
		this._valType.serializeEnum(writeTo, FIELD_ID_TYPE);

	if(hasSequence())
		Codec.appendField(writeTo, this._valSequence, FIELD_ID_SEQUENCE);

	if(hasGeneratedTimestamp())
		Codec.appendField(writeTo, this._valGeneratedTimestamp, FIELD_ID_GENERATED_TIMESTAMP);

	if(hasTotalLength())
		Codec.appendField(writeTo, this._valTotalLength, FIELD_ID_TOTAL_LENGTH);

  }

  public boolean deserializeFromBase(UpdateMessage baseMsg) throws CodecException
  {
    return super.deserializeFromBaseSerializable(baseMsg);
  }

  /**
   * Ignores this instance's own state and returns a fresh message; the boolean returned by
   * deserializeFromBase is discarded.
   */
  public UpdateMessage generate(UpdateMessage baseMsg) throws CodecException
    {
      UpdateMessage msg = new UpdateMessage();
      msg.deserializeFromBase(baseMsg);
      return msg;
    }
  
}
