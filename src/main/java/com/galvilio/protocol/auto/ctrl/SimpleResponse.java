/*
 * Represents a response update that has no fields of its own. It extends Update only by fixing the
 * inherited type field to DEF_TYPE (1). setupDefines writes that value, and validate and
 * deserializeFromBase reject any message whose type is absent or different. All field handling is
 * passed on to Update.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class SimpleResponse extends Update {
  // Defined constants:
  public static final Integer DEF_TYPE = 1;

  // Type: Update
  
  @Override
  public void clear()
  {
    super.clear();
  }

  @Override
  public void validate() throws CodecException
  {
    super.validate();
    
    // This runs after Update's own checks, so a valid message needs both the update flag and type
    // 1. An unset type fails the same way as type 2.
    if( !hasType() || !DEF_TYPE.equals( getType() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    
  }

  @Override
  public void setupDefines()
  {
    super.setupDefines();
    
    setType( DEF_TYPE );
  }

  @Override
  protected boolean deserializeField( Codec.FieldHeader hdr, ReadBuffer readBuffer ) throws CodecException
  {
    assert( readBuffer != null );
    assert( readBuffer.getOffset() >= 0 );
    
    // Rejects a header whose size does not reach exactly to the end of the buffer. With offset 4
    // and buffer size 10, a field size of 6 passes and 5 fails.
    if( ( readBuffer == null ) || ( hdr.fieldSize < 0 ) || ( readBuffer.getOffset() < 0 ) ||
        ( readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() ) ) {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    
    return super.deserializeField( hdr, readBuffer );
  }

  @Override
  protected void serializeAllFields( OutputStream writeTo ) throws IOException, CodecException
  {
    super.serializeAllFields( writeTo );
  }

  @Override
  public boolean deserializeFromBase( Message baseMsg ) throws CodecException
  {
    if( baseMsg == null ) {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    
    if( !baseMsg.hasType() || !DEF_TYPE.equals( baseMsg.getType() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    
    return super.deserializeFromBase( baseMsg );
  }
  
  @Override
  public SimpleResponse generate( Message baseMsg ) throws CodecException
  {
    SimpleResponse msg = new SimpleResponse();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
