/*
 * Models a subscription request: a Request whose inherited sub-request flag is fixed to true, plus
 * one required enum field, the request type, under field id 10. The nested ReqType enum maps the
 * raw integers -1, 0 and 1 to Invalid, Subscribe and Unsubscribe in both directions. setupDefines
 * sets the flag, and validate checks both the flag and that a request type is present.
 * deserializeFromBase refuses base messages whose flag is not true.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class SubscriptionRequest extends Request {
  // Defined constants:
  public static final Boolean DEF_IS_SUB_REQUEST = true;

  // Methods for:
  // Enum: SubRequestType
  
  public static final int FIELD_ID_SUB_REQUEST_TYPE = 10;
  
  public enum ReqType
  {
    Invalid( -1 ),
    Subscribe( 0 ),
    Unsubscribe( 1 );
    
    /**
     * The raw integer written to the wire for each constant.
     */
    private final Integer value;
    
    static public ReqType getDefault()
    {
      return Invalid;
    }
    
    // Use this method to create an instance of this enum when deserializing
    static public ReqType deserializeEnum( Codec.FieldHeader hdr, ReadBuffer readBuffer ) throws CodecException
    {
      // Reads the field as an integer and maps it. Unknown raw values come back as null rather
      // than throwing, which leaves the choice of error to the caller.
      final Integer rawValue = Codec.readInteger( hdr, readBuffer );
      return createFromRaw( rawValue );
    }
    
    // Converts a raw value to the enumeration; returns null for unknown values
    static public ReqType createFromRaw( Integer rawValue )
    {
      ReqType value = null;
      
      // For example, a raw value of 0 yields Subscribe, while 2 matches no case and leaves null.
      switch( rawValue ) {
      case -1: value = Invalid; break;
      case 0: value = Subscribe; break;
      case 1: value = Unsubscribe; break;
      }
      
      return value;
    }
    
    // Serialization method
    public void serializeEnum( OutputStream writeTo, int fieldId ) throws IOException, CodecException
    {
      // Writes the raw integer rather than the ordinal, so Unsubscribe goes out as 1 and Invalid
      // as -1.
      Codec.appendField( writeTo, value, fieldId );
    }
    
    @Override
    public String toString()
    {
      String str = "Unknown";
      
      switch( this ) {
      case Invalid: str = "Invalid"; break;
      case Subscribe: str = "Subscribe"; break;
      case Unsubscribe: str = "Unsubscribe"; break;
      }
      
      return str;
    }
    
    private ReqType( int value )
    {
      this.value = value;
    }
  }
  
  private ReqType _valSubRequestType = null;
  
  public boolean hasSubRequestType()
  {
    return ( _valSubRequestType != null );
  }
  
  public ReqType getSubRequestType()
  {
    return _valSubRequestType;
  }
  
  public void setSubRequestType( final ReqType newValue )
  {
    _valSubRequestType = newValue;
  }
  
  public void unsetSubRequestType()
  {
    _valSubRequestType = null;
  }
  

  // Type: Request
  
  @Override
  public void clear()
  {
    super.clear();
    
    _valSubRequestType = null;
  }

  @Override
  public void validate() throws CodecException
  {
    super.validate();
    
    if( !hasIsSubRequest() || !DEF_IS_SUB_REQUEST.equals( getIsSubRequest() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    
    // The request type is required even though serializeAllFields quietly skips it when unset, so
    // validate is what catches a missing value.
    if( !hasSubRequestType() ) {
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
  }

  @Override
  public void setupDefines()
  {
    super.setupDefines();
    
    setIsSubRequest( DEF_IS_SUB_REQUEST );
  }

  @Override
  protected boolean deserializeField( Codec.FieldHeader hdr, ReadBuffer readBuffer ) throws CodecException
  {
    assert( readBuffer != null );
    assert( readBuffer.getOffset() >= 0 );
    
    if( ( readBuffer == null ) || ( hdr.fieldSize < 0 ) || ( readBuffer.getOffset() < 0 ) ||
        ( readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() ) ) {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    
    boolean handled = true;
    
    switch( hdr.fieldId ) {
    case FIELD_ID_SUB_REQUEST_TYPE: // Enum: SubscriptionRequest.ReqType
      _valSubRequestType = ReqType.deserializeEnum( hdr, readBuffer );
      // An unrecognised raw value, such as 7, becomes an InvalidData error instead of a stored
      // null.
      if( _valSubRequestType == null ) {
        throw new CodecException( ErrorCode.InvalidData );
      }
      break;
      
    default: // Check the base fields
      handled = super.deserializeField( hdr, readBuffer );
    }
    
    return handled;
  }

  @Override
  protected void serializeAllFields( OutputStream writeTo ) throws IOException, CodecException
  {
    super.serializeAllFields( writeTo );
    
    // Base fields are written first and this field last. An unset type writes nothing.
    if( hasSubRequestType() ) {
      _valSubRequestType.serializeEnum( writeTo, FIELD_ID_SUB_REQUEST_TYPE );
    }
  }

  @Override
  public boolean deserializeFromBase( Message baseMsg ) throws CodecException
  {
    if( baseMsg == null ) {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    
    // The base must have the flag present and equal to true. An absent flag is rejected just like
    // false.
    if( !baseMsg.hasIsSubRequest() || !DEF_IS_SUB_REQUEST.equals( baseMsg.getIsSubRequest() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    
    return super.deserializeFromBase( baseMsg );
  }
  
  @Override
  public SubscriptionRequest generate( Message baseMsg ) throws CodecException
  {
    SubscriptionRequest msg = new SubscriptionRequest();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
