package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets the list of MAS routes
 */
public class GetMasRoutes extends Request {
    /* ------------------- Defines ------------------- */
    public static final Integer DEF_TYPE = Integer.valueOf(220);

    /* ------------------- Field IDs ------------------- */
    public static final int FIELD_ID_HOST_ID = 11;

    /* ------------------- HostId ------------------- */
    private List<Short> _valHostId = null;

    /**
     * Checks if any element of the (repeated) HostId field is set
     * @return True if a least one element of HostId is set.
     */
    public boolean hasHostId() {
        // An empty list that is not null still counts as unset.
        return countHostId() > 0;
    }

    /**
     * Gets the value of the HostId field.
     * This method will never return null, but it may return an empty list.
     * @return Current HostId field list.
     *
     * To get the size of the list, use countHostId()
     */
    public List<Short> getHostId() {
        // The list is created lazily, so callers can add to the returned list directly and the
        // additions show up on serialization.
        if(_valHostId == null)
            _valHostId = new ArrayList<Short>();
        return _valHostId;
    }

    /**
     * Gets the number of HostId elements in the list.
     *
     * @return Size of the (repeated) HostId list. May be 0 if none were set.
     */
    public int countHostId() {
        // This avoids allocating the list just to report a size of 0.
        return (_valHostId == null) ? 0 : _valHostId.size();
    }

    /**
     * Replaces the list of the repeated HostId field
     * @param newValue New list to use
     */
    public void setHostId(List<Short> newValue) {
        // The given list is stored by reference, not copied. A later unsetHostId() or clear()
        // empties the caller's list too. Passing null is allowed and counts as empty.
        _valHostId = newValue;
    }

    /**
     * Removes all elements of the HostId field
     */
    public void unsetHostId() {
        // The list is emptied in place rather than dropped, so references held from getHostId()
        // see it empty.
        if(_valHostId != null)
            _valHostId.clear();
    }

    /**
     * Clears ALL the fields. Subsequent .has*() calls will return false,
     * and all get*() calls will return values that are either null,
     * or the default values (if specified).
     */
    @Override
    public void clear() {
        super.clear();
        // The list object is kept and only emptied, the same as unsetHostId().
        if(_valHostId != null)
            _valHostId.clear();
    }

    /**
    * Checks if current configuration of the object is "valid".
    * @throws CodecException If current field values do not represent a valid message.
    */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE (220). An empty HostId list is valid.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Sets up all the values that are defined by MsgType definition.
     */
    @Override public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    /**
     * Deserializes a single field. Depending on the data type
     * of the field being read, it will invoke appropriate Codec.read*()
     * method to parse the field.
     *
     * Each HostId field read is appended to the HostId list.
     *
     * @param hdr Header of the field that was already read from readBuffer
     * @param readBuffer ReadBuffer that contains the field payload
     *
     * @return True if the given field was recognized and deserialized,
     * otherwise the result of the superclass deserializer.
     */
    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
            throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must hold exactly this one element's payload (offset + fieldSize == size).
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean fieldDeserialized = true;

        switch (hdr.fieldId) {
            // HostId here uses field ID 11, unlike the single HostId (10) in other messages.
            case FIELD_ID_HOST_ID:
                {
                // The value is read before the list is created, so a read failure leaves the list
                // unallocated.
                final Short tmpVal = Codec.readShort(hdr, readBuffer);

                if(_valHostId == null)
                    _valHostId = new ArrayList<Short>();

                // Adding at index size() appends, so elements keep their wire order. Three HostId
                // fields 4, 7, 4 give the list [4, 7, 4], with duplicates kept.
                _valHostId.add(_valHostId.size(), tmpVal);
                }
                break;
            default:
                fieldDeserialized = super.deserializeField(hdr, readBuffer);
                break;
        }

        return fieldDeserialized;
    }

    /**
     * Serializes all the fields and writes them to the given OutputStream.
     * Fields from superclasses are always written before the fields of the given
     * subclass.
     *
     * @param writeTo Stream to write fields to
     */
    @Override
     protected void serializeAllFields(final OutputStream writeTo)
                 throws java.io.IOException, CodecException {
        super.serializeAllFields(writeTo);

        //// Writing lists / maps
        int lSize;

        // The size is taken once before the loop, so the list must not change while it is being
        // written.
        lSize = countHostId();
        for( int i = 0; i < lSize; ++i) {
            final Short listElem = _valHostId.get(i);
           // Each element goes out as its own field with the same ID, which the reader appends
           // back in order.
           Codec.appendField(writeTo, listElem, FIELD_ID_HOST_ID);
        }

    }

    /**
     * Deserializes the nested message by copying
     * all its fields over the current object.
     * @param baseMsg The "base" message to read from
     * @return True if any data was read, false otherwise.
     *
     * @throws CodecException If baseMsg is null or its type does not match,
     * or if some data was read, but was invalid.
     */
    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } else if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public GetMasRoutes generate(final Message baseMsg) throws CodecException {
        // The new instance's list starts null, so only base fields populate it.
        GetMasRoutes msg = new GetMasRoutes();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
