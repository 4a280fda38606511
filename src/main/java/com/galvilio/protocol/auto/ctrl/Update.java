/*
 * Models an update message: a Message whose inherited update flag is fixed to true, extended with
 * three optional fields, a result code (id 5), a request type (id 6) and a request id (id 7). Each
 * field is null when unset. deserializeField fills the fields by id and passes unknown ids to
 * Message. serializeAllFields writes Message's fields first, then only the set fields in id order.
 * The subclasses shown here add their own fields and fixed values by overriding the same methods
 * and calling up to these.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Update extends Message {
  // Defined constants:
  public static final Boolean DEF_IS_UPDATE = true;

  // Methods for:
  // Enum: code
  
  public static final int FIELD_ID_CODE = 5;
  
  /**
   * Holds the received or assigned ErrorCode. The same enum also supplies the codes carried by
   * thrown CodecExceptions.
   */
  private ErrorCode _valCode = null;
  
  public boolean hasCode()
  {
    return ( _valCode != null );
  }
  
  public ErrorCode getCode()
  {
    return _valCode;
  }
  
  public void setCode( final ErrorCode newValue )
  {
    _valCode = newValue;
  }
  
  public void unsetCode()
  {
    _valCode = null;
  }
  
  // Integer: request_type
  
  public static final int FIELD_ID_REQUEST_TYPE = 6;
  
  private Integer _valRequestType = null;
  
  public boolean hasRequestType()
  {
    return ( _valRequestType != null );
  }
  
  public Integer getRequestType()
  {
    return _valRequestType;
  }
  
  public void setRequestType( final Integer newValue )
  {
    _valRequestType = newValue;
  }
  
  public void unsetRequestType()
  {
    _valRequestType = null;
  }
  
  // Integer: request_id
  
  public static final int FIELD_ID_REQUEST_ID = 7;
  
  private Integer _valRequestId = null;
  
  public boolean hasRequestId()
  {
    return ( _valRequestId != null );
  }
  
  public Integer getRequestId()
  {
    return _valRequestId;
  }
  
  public void setRequestId( final Integer newValue )
  {
    _valRequestId = newValue;
  }
  
  public void unsetRequestId()
  {
    _valRequestId = null;
  }
  

  // Type: Message
  
  @Override
  public void clear()
  {
    super.clear();
    
    _valCode = null;
    _valRequestType = null;
    _valRequestId = null;
  }

  @Override
  public void validate() throws CodecException
  {
    super.validate();
    
    if( !hasIsUpdate() || !DEF_IS_UPDATE.equals( getIsUpdate() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
  }

  @Override
  public void setupDefines()
  {
    super.setupDefines();
    
    setIsUpdate( DEF_IS_UPDATE );
  }

  @Override
  protected boolean deserializeField( Codec.FieldHeader hdr, ReadBuffer readBuffer ) throws CodecException
  {
    assert( readBuffer != null );
    assert( readBuffer.getOffset() >= 0 );
    
    // The field must run exactly to the end of the buffer, so offset plus field size must equal
    // the buffer size. A negative size or offset is rejected as well.
    if( ( readBuffer == null ) || ( hdr.fieldSize < 0 ) || ( readBuffer.getOffset() < 0 ) ||
        ( readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() ) ) {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    
    boolean handled = true;
    
    switch( hdr.fieldId ) {
    case FIELD_ID_CODE: // Enum: ErrorCode
      _valCode = ErrorCode.deserializeEnum( hdr, readBuffer );
      // A null result from the enum lookup is reported as InvalidData, so reading never leaves the
      // code unset for a field that was present.
      if( _valCode == null ) {
        throw new CodecException( ErrorCode.InvalidData );
      }
      break;
      
    case FIELD_ID_REQUEST_TYPE: // Integer
      _valRequestType = Codec.readInteger( hdr, readBuffer );
      break;
      
    case FIELD_ID_REQUEST_ID: // Integer
      _valRequestId = Codec.readInteger( hdr, readBuffer );
      break;
      
    default: // Check the base fields
      // Unknown ids go to Message, and its result becomes this method's return value, telling the
      // caller whether any level handled the field.
      handled = super.deserializeField( hdr, readBuffer );
    }
    
    return handled;
  }

  @Override
  protected void serializeAllFields( OutputStream writeTo ) throws IOException, CodecException
  {
    super.serializeAllFields( writeTo );
    
    if( hasCode() ) {
      _valCode.serializeEnum( writeTo, FIELD_ID_CODE );
    }
    
    if( hasRequestType() ) {
      Codec.appendField( writeTo, _valRequestType, FIELD_ID_REQUEST_TYPE );
    }
    
    if( hasRequestId() ) {
      Codec.appendField( writeTo, _valRequestId, FIELD_ID_REQUEST_ID );
    }
  }

  @Override
  public boolean deserializeFromBase( Message baseMsg ) throws CodecException
  {
    if( baseMsg == null ) {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    
    if( !baseMsg.hasIsUpdate() || !DEF_IS_UPDATE.equals( baseMsg.getIsUpdate() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    
    return super.deserializeFromBase( baseMsg );
  }
  
  @Override
  public Update generate( Message baseMsg ) throws CodecException
  {
    // Builds a fresh instance and fills it from the base message. The boolean from
    // deserializeFromBase is not checked, so only a thrown exception signals failure.
    Update msg = new Update();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
