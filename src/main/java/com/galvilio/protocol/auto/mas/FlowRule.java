package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * "MAS Flow Rule"
 *
 */
public class FlowRule extends com.galvilio.protocol.Serializable {
    /**
     * Field IDs are the wire tags for each value, so changing one breaks compatibility with peers
     * that already use it. IDs 101 and up are taken by FlowRuleUsername, which extends this class
     * and shares its ID space.
     */
    public static final int FIELD_ID_RULE_ID = 1; // required
    public static final int FIELD_ID_SCHEDULER_TYPE = 2; // required
    public static final int FIELD_ID_SCHEDULER_GROUP_INDEX = 3; // optional
    public static final int FIELD_ID_PROTOCOL = 10; // optional
    public static final int FIELD_ID_SRC_ADDR = 11; // optional
    public static final int FIELD_ID_SRC_NETMASK = 12; // optional
    public static final int FIELD_ID_SRC_PORT = 13; // optional
    public static final int FIELD_ID_DEST_ADDR = 14; // optional
    public static final int FIELD_ID_DEST_NETMASK = 15; // optional
    public static final int FIELD_ID_DEST_PORT = 16; // optional
    public static final int FIELD_ID_USER_ID = 20; // optional
    public static final int FIELD_ID_PROCESS_NAME = 21; // optional
    public static final int FIELD_ID_TAG = 22; // optional
    
    /**
     * Every field uses a boxed type so that null can mean "not set". The has/unset accessors and
     * the serializer all depend on that null.
     */
    private Short _valRuleId = null; // required
    private Scheduler _valSchedulerType = null; // required
    private Byte _valSchedulerGroupIndex = null; // optional
    private Short _valProtocol = null; // optional
    /**
     * Source and destination address and netmask are stored separately. Nothing here checks that a
     * netmask fits the address family.
     */
    private InetAddress _valSrcAddr = null; // optional
    private Byte _valSrcNetmask = null; // optional
    private Short _valSrcPort = null; // optional
    private InetAddress _valDestAddr = null; // optional
    private Byte _valDestNetmask = null; // optional
    private Short _valDestPort = null; // optional
    private Integer _valUserId = null; // optional
    private String _valProcessName = null; // optional
    private Integer _valTag = null; // optional
    
    
// ---- Access methods ----
    
    public boolean hasRuleId() { return (_valRuleId != null); } // required
    /**
     * Required is only enforced by validate(); the setter accepts null, and null unsets the field.
     */
    public Short getRuleId() { return _valRuleId; } // required
    public void setRuleId(final Short newValue) { _valRuleId = newValue; } // required
    public void unsetRuleId() { _valRuleId = null; } // required
    
    public boolean hasSchedulerType() { return (_valSchedulerType != null); } // required
    public Scheduler getSchedulerType() { return _valSchedulerType; } // required
    public void setSchedulerType(final Scheduler newValue) { _valSchedulerType = newValue; } // required
    public void unsetSchedulerType() { _valSchedulerType = null; } // required
    
    public boolean hasSchedulerGroupIndex() { return (_valSchedulerGroupIndex != null); } // optional
    public Byte getSchedulerGroupIndex() { return _valSchedulerGroupIndex; } // optional
    public void setSchedulerGroupIndex(final Byte newValue) { _valSchedulerGroupIndex = newValue; } // optional
    public void unsetSchedulerGroupIndex() { _valSchedulerGroupIndex = null; } // optional
    
    public boolean hasProtocol() { return (_valProtocol != null); } // optional
    public Short getProtocol() { return _valProtocol; } // optional
    public void setProtocol(final Short newValue) { _valProtocol = newValue; } // optional
    public void unsetProtocol() { _valProtocol = null; } // optional
    
    public boolean hasSrcAddr() { return (_valSrcAddr != null); } // optional
    public InetAddress getSrcAddr() { return _valSrcAddr; } // optional
    public void setSrcAddr(final InetAddress newValue) { _valSrcAddr = newValue; } // optional
    public void unsetSrcAddr() { _valSrcAddr = null; } // optional
    
    public boolean hasSrcNetmask() { return (_valSrcNetmask != null); } // optional
    public Byte getSrcNetmask() { return _valSrcNetmask; } // optional
    public void setSrcNetmask(final Byte newValue) { _valSrcNetmask = newValue; } // optional
    public void unsetSrcNetmask() { _valSrcNetmask = null; } // optional
    
    public boolean hasSrcPort() { return (_valSrcPort != null); } // optional
    public Short getSrcPort() { return _valSrcPort; } // optional
    public void setSrcPort(final Short newValue) { _valSrcPort = newValue; } // optional
    public void unsetSrcPort() { _valSrcPort = null; } // optional
    
    public boolean hasDestAddr() { return (_valDestAddr != null); } // optional
    public InetAddress getDestAddr() { return _valDestAddr; } // optional
    public void setDestAddr(final InetAddress newValue) { _valDestAddr = newValue; } // optional
    public void unsetDestAddr() { _valDestAddr = null; } // optional
    
    public boolean hasDestNetmask() { return (_valDestNetmask != null); } // optional
    public Byte getDestNetmask() { return _valDestNetmask; } // optional
    public void setDestNetmask(final Byte newValue) { _valDestNetmask = newValue; } // optional
    public void unsetDestNetmask() { _valDestNetmask = null; } // optional
    
    public boolean hasDestPort() { return (_valDestPort != null); } // optional
    public Short getDestPort() { return _valDestPort; } // optional
    public void setDestPort(final Short newValue) { _valDestPort = newValue; } // optional
    public void unsetDestPort() { _valDestPort = null; } // optional
    
    public boolean hasUserId() { return (_valUserId != null); } // optional
    public Integer getUserId() { return _valUserId; } // optional
    public void setUserId(final Integer newValue) { _valUserId = newValue; } // optional
    public void unsetUserId() { _valUserId = null; } // optional
    
    public boolean hasProcessName() { return (_valProcessName != null); } // optional
    public String getProcessName() { return _valProcessName; } // optional
    public void setProcessName(final String newValue) { _valProcessName = newValue; } // optional
    public void unsetProcessName() { _valProcessName = null; } // optional
    
    public boolean hasTag() { return (_valTag != null); } // optional
    public Integer getTag() { return _valTag; } // optional
    public void setTag(final Integer newValue) { _valTag = newValue; } // optional
    public void unsetTag() { _valTag = null; } // optional
    

    /**
     * Resets all fields, thus setting the object to the initial state
     */
    @Override
    public void clear() {
        _valRuleId = null; // required
        _valSchedulerType = null; // required
        _valSchedulerGroupIndex = null; // optional
        _valProtocol = null; // optional
        _valSrcAddr = null; // optional
        _valSrcNetmask = null; // optional
        _valSrcPort = null; // optional
        _valDestAddr = null; // optional
        _valDestNetmask = null; // optional
        _valDestPort = null; // optional
        _valUserId = null; // optional
        _valProcessName = null; // optional
        _valTag = null; // optional
    }

    /**
     * Checks if this object is in a valid, serializable state.
     * @throws CodecException If the object is in an invalid state. the ErrorCode specifies the issue.
     */
    @Override
    public void validate()
        throws com.galvilio.protocol.CodecException {
        if(!hasRuleId()) // required
            throw new com.galvilio.protocol.CodecException(ErrorCode.RequiredFieldNotSet);
        
        if(!hasSchedulerType()) // required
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
        // This rejects a negative size and a buffer whose payload does not end exactly at offset +
        // fieldSize. For example, offset 4 with fieldSize 2 needs a buffer size of 6. The null
        // check comes after the asserts, so it only has effect when assertions are disabled.
        if(((readBuffer == null) || ((hdr.fieldSize) < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))) {
            throw new com.galvilio.protocol.CodecException(ErrorCode.InvalidParameter);
        }
        // The last value read for an ID wins, so a repeated scalar field overwrites the earlier
        // one without raising an error.
        switch(hdr.fieldId) {
        case FIELD_ID_RULE_ID:
            _valRuleId = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
            break;
        case FIELD_ID_SCHEDULER_TYPE:
            // An unknown raw value makes deserializeEnum return null. It is turned into
            // InvalidData so that the required field is never left silently unset.
            _valSchedulerType = Scheduler.deserializeEnum(hdr, readBuffer);
            if(_valSchedulerType == null) {
                throw new com.galvilio.protocol.CodecException(ErrorCode.InvalidData);
            }
            break;
        case FIELD_ID_SCHEDULER_GROUP_INDEX:
            _valSchedulerGroupIndex = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
            break;
        case FIELD_ID_PROTOCOL:
            _valProtocol = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
            break;
        case FIELD_ID_SRC_ADDR:
            _valSrcAddr = com.galvilio.protocol.Codec.readInetAddress(hdr, readBuffer);
            break;
        case FIELD_ID_SRC_NETMASK:
            _valSrcNetmask = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
            break;
        case FIELD_ID_SRC_PORT:
            _valSrcPort = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
            break;
        case FIELD_ID_DEST_ADDR:
            _valDestAddr = com.galvilio.protocol.Codec.readInetAddress(hdr, readBuffer);
            break;
        case FIELD_ID_DEST_NETMASK:
            _valDestNetmask = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
            break;
        case FIELD_ID_DEST_PORT:
            _valDestPort = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
            break;
        case FIELD_ID_USER_ID:
            _valUserId = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
            break;
        case FIELD_ID_PROCESS_NAME:
            _valProcessName = com.galvilio.protocol.Codec.readString(hdr, readBuffer);
            break;
        case FIELD_ID_TAG:
            _valTag = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
            break;
        // Returning false, rather than throwing, tells the caller the ID is not known to this
        // class. Subclasses rely on this to chain to this method for the IDs they do not handle.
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
        // Fields are written in ascending ID order, and only when set. Serializing does not call
        // validate(), so missing required fields are simply left out here.
        if(hasRuleId()) { // required
            Codec.appendField(writeTo, _valRuleId, FIELD_ID_RULE_ID);
        }
        
        if(hasSchedulerType()) { // required
            _valSchedulerType.serializeEnum(writeTo, FIELD_ID_SCHEDULER_TYPE);
        }
        
        if(hasSchedulerGroupIndex()) { // optional
            Codec.appendField(writeTo, _valSchedulerGroupIndex, FIELD_ID_SCHEDULER_GROUP_INDEX);
        }
        
        if(hasProtocol()) { // optional
            Codec.appendField(writeTo, _valProtocol, FIELD_ID_PROTOCOL);
        }
        
        if(hasSrcAddr()) { // optional
            Codec.appendField(writeTo, _valSrcAddr, FIELD_ID_SRC_ADDR);
        }
        
        if(hasSrcNetmask()) { // optional
            Codec.appendField(writeTo, _valSrcNetmask, FIELD_ID_SRC_NETMASK);
        }
        
        if(hasSrcPort()) { // optional
            Codec.appendField(writeTo, _valSrcPort, FIELD_ID_SRC_PORT);
        }
        
        if(hasDestAddr()) { // optional
            Codec.appendField(writeTo, _valDestAddr, FIELD_ID_DEST_ADDR);
        }
        
        if(hasDestNetmask()) { // optional
            Codec.appendField(writeTo, _valDestNetmask, FIELD_ID_DEST_NETMASK);
        }
        
        if(hasDestPort()) { // optional
            Codec.appendField(writeTo, _valDestPort, FIELD_ID_DEST_PORT);
        }
        
        if(hasUserId()) { // optional
            Codec.appendField(writeTo, _valUserId, FIELD_ID_USER_ID);
        }
        
        if(hasProcessName()) { // optional
            Codec.appendField(writeTo, _valProcessName, FIELD_ID_PROCESS_NAME);
        }
        
        if(hasTag()) { // optional
            Codec.appendField(writeTo, _valTag, FIELD_ID_TAG);
        }
        
    }

}
