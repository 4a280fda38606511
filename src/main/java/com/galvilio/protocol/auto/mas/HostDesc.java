package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * "Description of a MAS connected host"
 *
 */
public class HostDesc extends com.galvilio.protocol.Serializable {
    /**
     * ID 2 is not used by this class.
     */
    public static final int FIELD_ID_HOST_ID = 1; // required
    public static final int FIELD_ID_DEFAULT_SCHEDULER = 3; // required // enum (Scheduler)
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 4; // optional
    public static final int FIELD_ID_MAX_LINKS = 5; // optional
    
    private Short _valHostId = null; // required
    private Scheduler _valDefaultScheduler = null; // required // enum (Scheduler)
    private Byte _valSchedGroupIndex = null; // optional
    private Byte _valMaxLinks = null; // optional
    
    
// ---- Access methods ----
    
    public boolean hasHostId() { return (_valHostId != null); } // required
    public Short getHostId() { return _valHostId; } // required
    public void setHostId(final Short newValue) { _valHostId = newValue; } // required
    public void unsetHostId() { _valHostId = null; } // required
    
    public boolean hasDefaultScheduler() { return (_valDefaultScheduler != null); } // required // enum (Scheduler)
    public Scheduler getDefaultScheduler() { return _valDefaultScheduler; } // required // enum (Scheduler)
    public void setDefaultScheduler(final Scheduler newValue) { _valDefaultScheduler = newValue; } // required // enum (Scheduler)
    public void unsetDefaultScheduler() { _valDefaultScheduler = null; } // required // enum (Scheduler)
    
    public boolean hasSchedGroupIndex() { return (_valSchedGroupIndex != null); } // optional and has default
    /**
     * The getter returns 0 when the field is unset, but has() still reports false. Because of
     * that, the serializer does not write a default that was never set.
     */
    public Byte getSchedGroupIndex() { return (!hasSchedGroupIndex() ? ((byte)0) : _valSchedGroupIndex); } // optional and has default
    public void setSchedGroupIndex(final Byte newValue) { _valSchedGroupIndex = newValue; } // optional and has default
    public void unsetSchedGroupIndex() { _valSchedGroupIndex = null; } // optional and has default
    
    public boolean hasMaxLinks() { return (_valMaxLinks != null); } // optional
    public Byte getMaxLinks() { return _valMaxLinks; } // optional
    public void setMaxLinks(final Byte newValue) { _valMaxLinks = newValue; } // optional
    public void unsetMaxLinks() { _valMaxLinks = null; } // optional
    

    /**
     * Resets all fields, thus setting the object to the initial state
     */
    @Override
    public void clear() {
        _valHostId = null; // required
        _valDefaultScheduler = null; // required // enum (Scheduler)
        _valSchedGroupIndex = null; // optional and has default
        _valMaxLinks = null; // optional
    }

    /**
     * Checks if this object is in a valid, serializable state.
     * @throws CodecException If the object is in an invalid state. the ErrorCode specifies the issue.
     */
    @Override
    public void validate()
        throws com.galvilio.protocol.CodecException {
        // Only the host ID and scheduler are checked; the optional values may have any byte value.
        if(!hasHostId()) // required
            throw new com.galvilio.protocol.CodecException(ErrorCode.RequiredFieldNotSet);
        
        if(!hasDefaultScheduler()) // required // enum (Scheduler)
            throw new com.galvilio.protocol.CodecException(ErrorCode.RequiredFieldNotSet);
        
    }

    /**
     * As this is an automatically-generated method, it is not documented here.
     * Please reffer to Serializable.setupDefines() method documentation for more details.
     */
    @Override
    public void setupDefines() {
        // The default implementation does nothing
    }

    /**
     * Deserializes a specific field, based on field headers, and builds the appropriate fields
     * @param hdr - The header of the field that needs to be deserialized
     * @param readBuffer - Buffer offset by the field header (at the payload)
     * @return 'true' if the field has been deserialized successfully, or 'false' otherwise
     * @throws CodecException if deserialization failed (invalid protocol messages, etc).
     */
    @Override
    protected boolean deserializeField(final com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
        throws com.galvilio.protocol.CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);
        // The payload must end exactly at the buffer end, offset + fieldSize == size; otherwise
        // InvalidParameter is thrown.
        if(((readBuffer == null) || ((hdr.fieldSize) < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))) {
            throw new com.galvilio.protocol.CodecException(ErrorCode.InvalidParameter);
        }
        switch(hdr.fieldId) {
        case FIELD_ID_HOST_ID:
            _valHostId = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
            break;
        case FIELD_ID_DEFAULT_SCHEDULER:
            // A raw value that does not map to a Scheduler yields null and is rejected as
            // InvalidData.
            _valDefaultScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
            if(_valDefaultScheduler == null) {
                throw new com.galvilio.protocol.CodecException(ErrorCode.InvalidData);
            }
            break;
        case FIELD_ID_SCHED_GROUP_INDEX:
            _valSchedGroupIndex = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
            break;
        case FIELD_ID_MAX_LINKS:
            _valMaxLinks = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
            break;
        default:
            return false;
        }
        return true;
    }

    
    /**
     * Retrieves the fields from the object and outputs them to the writeTo stream, according to the protocol.
     * This method does not check if the fields are correct (valid according to the protocol specification).
     * @param writeTo Stream to write the data-stream to.
     * @throws IOException on I/O errors
     * @throws CodecException if a field cannot be encoded
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if(hasHostId()) { // required
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }
        
        if(hasDefaultScheduler()) { // required // enum (Scheduler)
            _valDefaultScheduler.serializeEnum(writeTo, FIELD_ID_DEFAULT_SCHEDULER);
        }
        
        // This tests the raw field, not the getter, so an unset index is omitted from the stream
        // instead of being sent as 0.
        if(hasSchedGroupIndex()) { // optional and has default
            Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }
        
        if(hasMaxLinks()) { // optional
            Codec.appendField(writeTo, _valMaxLinks, FIELD_ID_MAX_LINKS);
        }
        
    }

}
