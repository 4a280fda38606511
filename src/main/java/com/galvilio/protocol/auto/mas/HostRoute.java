package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * "Host Route"
 *
 */
public class HostRoute extends Route {
    /**
     * These IDs start at 3, so they sit after the IDs used by Route in the same message. Reusing
     * one of those lower IDs would make the two classes clash.
     */
    public static final int FIELD_ID_HOST_ID = 3; // required
    public static final int FIELD_ID_ROUTE_TYPE = 4; // optional and has default
    public static final int FIELD_ID_TABLE_IDS = 5; // optional // list
    
    private Short _valHostId = null; // required
    private RouteType _valRouteType = null; // optional and has default
    private List<Byte> _valTableIds = null; // optional // list
    
    
// ---- Access methods ----
    
    public boolean hasHostId() { return (_valHostId != null); } // required
    public Short getHostId() { return _valHostId; } // required
    public void setHostId(final Short newValue) { _valHostId = newValue; } // required
    public void unsetHostId() { _valHostId = null; } // required
    
    public boolean hasRouteType() { return (_valRouteType != null); } // optional and has default
    /**
     * An unset type reads as Regular, while RouteType.getDefault() returns Invalid. The two
     * defaults differ, so callers should use this getter for the effective route type.
     */
    public RouteType getRouteType() { return (!hasRouteType() ? RouteType.Regular : _valRouteType); } // optional and has default
    public void setRouteType(final RouteType newValue) { _valRouteType = newValue; } // optional and has default
    public void unsetRouteType() { _valRouteType = null; } // optional and has default
    
    /**
     * A list that exists but is empty counts as not set, the same as a null list.
     */
    public boolean hasTableIds() { return (countTableIds() > 0); } // optional // list
    /**
     * The list is created on first access, so callers may add to the returned list directly and
     * the change is stored in this object.
     */
    public List<Byte> getTableIds() { // optional // list
        if(_valTableIds == null) {
            _valTableIds = new ArrayList<Byte>();
        }
        return _valTableIds;
    }
    public int countTableIds() { return (_valTableIds == null ? 0 : _valTableIds.size()); } // optional // list
    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * this object.
     */
    public void setTableIds(final List<Byte> newValue) { _valTableIds = newValue; } // optional // list
    /**
     * The list is emptied but the object is kept, so a reference taken earlier from getTableIds()
     * stays valid and ends up empty.
     */
    public void unsetTableIds() {
        if(_valTableIds != null)
            _valTableIds.clear();
    } // optional // list
    

    /**
     * Resets all fields, thus setting the object to the initial state
     */
    @Override
    public void clear() {
        // The parent fields are reset first. The table list is emptied rather than set to null,
        // the same as in unsetTableIds().
        super.clear();
        _valHostId = null; // required
        _valRouteType = null; // optional and has default
        if(_valTableIds != null)
            _valTableIds.clear();
    }

    /**
     * Checks if this object is in a valid, serializable state.
     * @throws CodecException If the object is in an invalid state. the ErrorCode specifies the issue.
     */
    @Override
    public void validate()
        throws com.galvilio.protocol.CodecException {
        // The parent's required fields are checked before the host ID, so their error is the one
        // reported first.
        super.validate();
        if(!hasHostId()) // required
            throw new com.galvilio.protocol.CodecException(ErrorCode.RequiredFieldNotSet);
        
    }

    /**
     * As this is an automatically-generated method, it is not documented here.
     * Please reffer to Serializable.setupDefines() method documentation for more details.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();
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
        if(((readBuffer == null) || ((hdr.fieldSize) < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))) {
            throw new com.galvilio.protocol.CodecException(ErrorCode.InvalidParameter);
        }
        switch(hdr.fieldId) {
        case FIELD_ID_HOST_ID:
            _valHostId = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
            break;
        case FIELD_ID_ROUTE_TYPE:
            _valRouteType = RouteType.deserializeEnum(hdr, readBuffer);
            if(_valRouteType == null) {
                throw new com.galvilio.protocol.CodecException(ErrorCode.InvalidData);
            }
            break;
        // Each table ID arrives as its own field with the same ID. Each one read is added to the
        // end, so the list keeps the order of the stream.
        case FIELD_ID_TABLE_IDS:
            Byte tableId = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
            if(_valTableIds == null) {
                _valTableIds = new ArrayList<Byte>();
            }
            _valTableIds.add(_valTableIds.size(), tableId);
            break;
        default:
            // IDs not handled here go to Route, which handles its own IDs or returns false.
            return super.deserializeField(hdr, readBuffer);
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
        super.serializeAllFields(writeTo);
        if(hasHostId()) { // required
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }
        
        // Only an explicitly set type is written, so a type left unset is omitted and read back
        // later as Regular.
        if(hasRouteType()) { // optional and has default
            _valRouteType.serializeEnum(writeTo, FIELD_ID_ROUTE_TYPE);
        }
        
        // Each element is written as a separate field with the same ID, in list order, matching
        // how the list is read back. An empty or null list writes nothing.
        int fieldCount = countTableIds();
        for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            Byte tmpVal = _valTableIds.get(fieldIndex);
            Codec.appendField(writeTo, tmpVal, FIELD_ID_TABLE_IDS);
        }
        
    }

    /**
     * Each constant carries its wire integer. The createFromRaw and toString switches must be
     * changed whenever a constant is added.
     */
    public enum RouteType {
        Invalid(-1),
        Regular(0),
        Persistent(1),
        DelayedRemoval(2),
        ImmediateDelayed(3),
        ;

        private final Integer value;

        /**
         * Retrieves the default value for this Enum
         */
        public static RouteType getDefault() {
            return RouteType.Invalid;
        }

        /**
         * The value is read as an integer. A value with no matching constant gives null, and the
         * callers turn that into InvalidData.
         */
        public static RouteType deserializeEnum(final com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer) throws CodecException {
            Integer tmpVal = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        /**
         * rawValue is unboxed by the switch, so a null argument throws NullPointerException
         * instead of returning null.
         */
        public static RouteType createFromRaw(final Integer rawValue) {
            RouteType newVal;
            switch(rawValue) {
                case -1:
                    newVal = RouteType.Invalid;
                break;
                case 0:
                    newVal = RouteType.Regular;
                break;
                case 1:
                    newVal = RouteType.Persistent;
                break;
                case 2:
                    newVal = RouteType.DelayedRemoval;
                break;
                case 3:
                    newVal = RouteType.ImmediateDelayed;
                break;
                default:
                    newVal = null;
                    break;
            }
            return newVal;
        }

        public void serializeEnum(OutputStream writeTo, int fieldId ) throws IOException, CodecException {
            Codec.appendField(writeTo, this.value, fieldId);
        }

        @Override
        public String toString() {
            String tmp;
            switch(this) {
                case Invalid:
                    tmp = "Invalid";
                break;
                case Regular:
                    tmp = "Regular";
                break;
                case Persistent:
                    tmp = "Persistent";
                break;
                case DelayedRemoval:
                    tmp = "DelayedRemoval";
                break;
                case ImmediateDelayed:
                    tmp = "ImmediateDelayed";
                break;
                default:
                    tmp = "Unknown";
                    break;
            }
            return tmp;
        }

        /**
         * Constructor of Enum RouteType
         */
        private RouteType(final int newValue) {
            value = newValue;
        }
    }

}
