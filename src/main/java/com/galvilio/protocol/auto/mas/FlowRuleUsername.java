package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * "MAS Flow Rule - Username version"
 *
 */
public class FlowRuleUsername extends FlowRule {
    /**
     * This ID sits above every ID in FlowRule so that the two never collide in the shared field
     * space.
     */
    public static final int FIELD_ID_USER_NAME = 101; // optional
    
    private String _valUserName = null; // optional
    
    
// ---- Access methods ----
    
    public boolean hasUserName() { return (_valUserName != null); } // optional
    public String getUserName() { return _valUserName; } // optional
    public void setUserName(final String newValue) { _valUserName = newValue; } // optional
    public void unsetUserName() { _valUserName = null; } // optional
    

    /**
     * Resets all fields, thus setting the object to the initial state
     */
    @Override
    public void clear() {
        // The parent clear runs first so all inherited fields are reset as well as this subclass's
        // own field.
        super.clear();
        _valUserName = null; // optional
    }

    /**
     * Checks if this object is in a valid, serializable state.
     * @throws CodecException If the object is in an invalid state. the ErrorCode specifies the issue.
     */
    @Override
    public void validate()
        throws com.galvilio.protocol.CodecException {
        // There are no extra required fields, so validity is exactly the parent's rules.
        super.validate();
        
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
        // Only this subclass's own ID is handled here. Any other ID goes to FlowRule, and its
        // false result passes through for IDs neither class knows.
        switch(hdr.fieldId) {
        case FIELD_ID_USER_NAME:
            _valUserName = com.galvilio.protocol.Codec.readString(hdr, readBuffer);
            break;
        default:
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
        // Inherited fields are written before the user name, so the subclass field always comes
        // last in the stream.
        super.serializeAllFields(writeTo);
        if(hasUserName()) { // optional
            Codec.appendField(writeTo, _valUserName, FIELD_ID_USER_NAME);
        }
        
    }

}
