/*
 * Extends the update message with type 2 and an ordered list of nested Update messages carried
 * under field id 10. On the wire, each list element is a separate field 10 entry. deserializeField
 * appends one Update per entry in arrival order, and serializeAllFields writes one entry per
 * element after the inherited fields. setupDefines and validate are passed down to each element,
 * so nested updates also get their own update flag set and checked.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleSubscriptionResponse extends Update {
  // Defined constants:
  public static final Integer DEF_TYPE = 2;

  // Methods for:
  // List: updates
  
  public static final int FIELD_ID_UPDATES = 10;
  
  /**
   * Stays null until first needed. countUpdates treats null as zero elements, so callers can ask
   * for the count without forcing allocation.
   */
  private List<Update> _valUpdates = null;
  
  public boolean hasUpdates()
  {
    return ( countUpdates() > 0 );
  }
  
  public List<Update> getUpdates()
  {
    if( _valUpdates == null ) {
      _valUpdates = new ArrayList<Update>();
    }
    
    return _valUpdates;
  }
  
  public int countUpdates()
  {
    return ( _valUpdates == null ? 0 : _valUpdates.size() );
  }
  
  /**
   * Stores the caller's list itself, so later changes to that list show up in this message.
   * Passing null returns the field to its unallocated state.
   */
  public void setUpdates( final List<Update> newValue )
  {
    _valUpdates = newValue;
  }
  
  public void unsetUpdates()
  {
    // Empties the list but keeps the instance, so a list returned earlier by getUpdates stays
    // attached and afterwards reads as empty.
    if( _valUpdates != null ) {
      _valUpdates.clear();
    }
  }
  

  // Type: Update
  
  @Override
  public void clear()
  {
    super.clear();
    
    if( _valUpdates != null ) {
      _valUpdates.clear();
    }
  }

  @Override
  public void validate() throws CodecException
  {
    super.validate();
    
    if( !hasType() || !DEF_TYPE.equals( getType() ) ) {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    
    final int count = countUpdates();
    for( int i = 0; i < count; ++i ) {
      final Update update = _valUpdates.get( i );
      update.validate();
    }
  }

  @Override
  public void setupDefines()
  {
    super.setupDefines();
    
    setType( DEF_TYPE );
    
    final int count = countUpdates();
    for( int i = 0; i < count; ++i ) {
      // Null elements are skipped here, so a list with gaps does not fail during setup.
      if( _valUpdates.get( i ) != null ) {
        _valUpdates.get( i ).setupDefines();
      }
    }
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
    case FIELD_ID_UPDATES: // List of Update
      // A nested Update must arrive as a fixed-length entry, and a header reporting variable
      // length is a protocol error.
      if( hdr.isVarLen() ) {
        throw new CodecException( ErrorCode.ProtocolError );
      }
      
      {
        Update update = new Update();
        update.deserializeBase( readBuffer );
        if( _valUpdates == null ) {
          _valUpdates = new ArrayList<Update>();
        }
        // Adding at size() appends, so three field 10 entries yield a list of three in the order
        // they were read.
        _valUpdates.add( _valUpdates.size(), update );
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
    
    final int count = countUpdates();
    for( int i = 0; i < count; ++i ) {
      final Update listElem = _valUpdates.get( i );
      // Each element is serialized into its own buffer first, so appendField receives that
      // element's complete bytes as one field 10 entry.
      final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      listElem.serializeData( tmpBuf );
      Codec.appendField( writeTo, tmpBuf, FIELD_ID_UPDATES );
    }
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
  public SimpleSubscriptionResponse generate( Message baseMsg ) throws CodecException
  {
    SimpleSubscriptionResponse msg = new SimpleSubscriptionResponse();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
