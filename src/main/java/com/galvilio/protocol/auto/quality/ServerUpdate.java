package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * quality measurement info sent by the server
 */
public class ServerUpdate extends UpdateMessage {

    /**
     * List element ID; each element is written as its own repeated field with this same ID.
     */
    public static final int FIELD_ID_CLIENT_PACKETS = 10;

    public static final UpdateMessage.Type DEF_TYPE = UpdateMessage.Type.ServerUpdate;

    private List<ClientPacket> _valClientPackets = null;

    /**
     * Checks if the list field ('clientPackets') is set.
     * Note that for lists this method is equivalent to checking if count of items in 'clientPackets' is greater than 0.
     * @return True if 'clientPackets' field is set. False otherwise.
     */
    public boolean hasClientPackets() {
        // An allocated but empty list counts as unset, so an empty list is neither serialized nor
        // distinguishable from null.
        return countClientPackets() > 0;
    }

    /**
     * @return List of all current items in the 'clientPackets' list field
     *         The returned List is a reference to the object data.
     *         If the list is empty, an empty List object is returned.
     *         unsetClientPackets() can be used to remove all items in the list.
     */
    public List<ClientPacket> getClientPackets() {
        // Lazily allocates the list so callers can add to the returned reference and have the
        // items stored in this message.
        if (_valClientPackets == null) {
            _valClientPackets = new ArrayList<ClientPacket>();
        }
        return _valClientPackets;
    }

    /**
     * @return Number of elements in the field list.
     */
    public int countClientPackets() {
        return _valClientPackets == null ? 0 : _valClientPackets.size();
    }

    /**
     * Replaces the 'clientPackets' list field with newValue.
     * To remove all items unsetClientPackets can be used.
     * @param newValue List of objects to be set. The list itself is stored, not copied.
     */
    public void setClientPackets(List<ClientPacket> newValue) {
        // The list is stored as given, not copied; later changes by the caller are visible here.
        // Passing null makes the field unset.
        _valClientPackets = newValue;
    }

    /**
     * Resets 'clientPackets' field.
     * All list items are cleared.
     * This is practically equivalent to doing getClientPackets().clear().
     */
    public void unsetClientPackets() {
        // Clears in place rather than dropping the reference, so a list previously returned by
        // getClientPackets() is emptied as well.
        if (_valClientPackets != null) {
            _valClientPackets.clear();
        }
    }

    /**
     * Clears current object data.
     */
    @Override
    public void clear() {
        super.clear();

        // Empties the existing list in place, for the same reason as unsetClientPackets.
        if (_valClientPackets != null) {
            _valClientPackets.clear();
        }
    }


    /**
     * Validates current object.
     * If this method fails other methods such as serialize(), serializeData(), etc. should not be used.
     * @throws CodecException If object data is not complete.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        {
            int size = countClientPackets();
            for (int i=0;i<size;i++) {

                // Each element must be non-null; a null element set through the shared list makes
                // validation throw NullPointerException.
                ClientPacket packet = _valClientPackets.get(i);
                packet.validate();
            }
        }

    }

    /**
     * Sets up all defined data.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);

        {
            int size = countClientPackets();
            for (int i=0; i<size; i++) {
                // Unlike validate(), this skips null elements.
                if (_valClientPackets.get(i) != null) {
                    _valClientPackets.get(i).setupDefines();
                }
            }
        }
    }

    /**
     * Deserializes a single field of object data from readBuffer.
     * @param  hdr       Codec Field Header (should be returned by Codec.readField())
     * @param  readBuffer Buffer from which data should be read.
     * @return           True if field was processed. False if field is unknown.
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (hdr.fieldId) {

            case FIELD_ID_CLIENT_PACKETS: {
                // A client packet must be a fixed-length (non-varlen) field; anything else is a
                // protocol error.
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                ClientPacket tmpVal = new ClientPacket();
                // The element is appended even when deserializeData returns false, and that result
                // becomes the return value of this field.
                final boolean deserialized = tmpVal.deserializeData(readBuffer);

                if (_valClientPackets == null) {
                    _valClientPackets = new ArrayList<ClientPacket>();
                }

                // Appends in arrival order, so repeated fields rebuild the list in the same order
                // they were written.
                _valClientPackets.add(_valClientPackets.size(), tmpVal);

                return deserialized;
            }

            default: {
                return super.deserializeField(hdr, readBuffer);
            }

        }
    }


    /**
     * Serializes all set fields of current object data to writeTo.
     * If validate() fails this method should not be used.
     * @param  writeTo Buffer for serialized data.
     * @throws IOException    If writing to writeTo fails.
     * @throws CodecException In case of other errors.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);


        {
            for (int i = 0, size = countClientPackets(); i < size; ++i) {
                ClientPacket listElem = _valClientPackets.get(i);

                // Each element is encoded into its own buffer first, so it can be appended as a
                // single length-delimited field.
                ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
                listElem.serializeData(tmpBuf);

                Codec.appendField(writeTo, tmpBuf, FIELD_ID_CLIENT_PACKETS);
            }
        }
    }

    /**
     * Deserializes data from specified base UpdateMessage.
     * @param  baseMsg Message from which the data will be copied.
     * @return True in case of success. False in case of failure.
     * @throws CodecException If baseMsg is null, or its 'type' field is not set or does not match DEF_TYPE
     */
    @Override
    public boolean deserializeFromBase(UpdateMessage baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Type is checked before any data is copied from the base message.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a new ServerUpdate from specified base UpdateMessage.
     * @param  baseMsg Message from which the data will be copied.
     * @return Deserialized message.
     * @throws CodecException If deserialization from baseMsg fails.
     */
    @Override
    public ServerUpdate generate(UpdateMessage baseMsg) throws CodecException {
        ServerUpdate msg = new ServerUpdate();
        // The boolean result is dropped; only an exception signals failure.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }

    /**
     * Information about what packet was (or should be) sent by the client.
     */
    public static class ClientPacket extends Serializable {

        public static final int FIELD_ID_SEQUENCE = 1;
        public static final int FIELD_ID_CLIENT_GENERATED_TIMESTAMP = 2;
        public static final int FIELD_ID_SERVER_RECEIVED_TIMESTAMP = 3;



        /**
         * All three fields are required by validate(); null means unset.
         */
        private Integer _valSequence = null;
        private Long _valClientGeneratedTimestamp = null;
        private Long _valServerReceivedTimestamp = null;

        /**
         * @return True if 'sequence' field is set. False otherwise.
         */
        public boolean hasSequence() {
            return _valSequence != null;
        }

        /**
         * @return Current value of 'sequence' field.
         */
        public Integer getSequence() {
            return _valSequence;
        }


        /**
         * Sets new value of 'sequence' field.
         * @param newValue New value to set.
         */
        public void setSequence(Integer newValue) {
            _valSequence = newValue;
        }

        /**
         * Unsets 'sequence' field.
         */
        public void unsetSequence() {
            _valSequence = null;
        }
        /**
         * @return True if 'clientGeneratedTimestamp' field is set. False otherwise.
         */
        public boolean hasClientGeneratedTimestamp() {
            return _valClientGeneratedTimestamp != null;
        }

        /**
         * @return Current value of 'clientGeneratedTimestamp' field.
         */
        public Long getClientGeneratedTimestamp() {
            return _valClientGeneratedTimestamp;
        }


        /**
         * Sets new value of 'clientGeneratedTimestamp' field.
         * @param newValue New value to set.
         */
        public void setClientGeneratedTimestamp(Long newValue) {
            _valClientGeneratedTimestamp = newValue;
        }

        /**
         * Unsets 'clientGeneratedTimestamp' field.
         */
        public void unsetClientGeneratedTimestamp() {
            _valClientGeneratedTimestamp = null;
        }
        /**
         * @return True if 'serverReceivedTimestamp' field is set. False otherwise.
         */
        public boolean hasServerReceivedTimestamp() {
            return _valServerReceivedTimestamp != null;
        }

        /**
         * @return Current value of 'serverReceivedTimestamp' field.
         */
        public Long getServerReceivedTimestamp() {
            return _valServerReceivedTimestamp;
        }


        /**
         * Sets new value of 'serverReceivedTimestamp' field.
         * @param newValue New value to set.
         */
        public void setServerReceivedTimestamp(Long newValue) {
            _valServerReceivedTimestamp = newValue;
        }

        /**
         * Unsets 'serverReceivedTimestamp' field.
         */
        public void unsetServerReceivedTimestamp() {
            _valServerReceivedTimestamp = null;
        }

        /**
         * Clears current object data.
         */
        @Override
        public void clear() {
            _valSequence = null;
            _valClientGeneratedTimestamp = null;
            _valServerReceivedTimestamp = null;
        }


        /**
         * Validates current object.
         * If this method fails other methods such as serialize(), serializeData(), etc. should not be used.
         * @throws CodecException If object data is not complete.
         */
        @Override
        public void validate() throws CodecException {
            if (!hasSequence()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (!hasClientGeneratedTimestamp()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (!hasServerReceivedTimestamp()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

        }

        /**
         * Sets up all defined data.
         */
        @Override
        public void setupDefines() {

        }

        /**
         * Deserializes a single field of object data from readBuffer.
         * @param  hdr       Codec Field Header (should be returned by Codec.readField())
         * @param  readBuffer Buffer from which data should be read.
         * @return           True if field was processed. False if field is unknown.
         */
        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            assert readBuffer != null;
            assert readBuffer.getOffset() >= 0;

            if (readBuffer == null ||
                hdr.fieldSize < 0 ||
                readBuffer.getOffset() < 0 ||
                readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }


            switch (hdr.fieldId) {

                case FIELD_ID_SEQUENCE: {
                    _valSequence = Codec.readInteger(hdr, readBuffer);
                    break;
                }


                case FIELD_ID_CLIENT_GENERATED_TIMESTAMP: {
                    // Timestamps are read as longs; their unit and epoch are not defined by this
                    // class.
                    _valClientGeneratedTimestamp = Codec.readLong(hdr, readBuffer);
                    break;
                }


                case FIELD_ID_SERVER_RECEIVED_TIMESTAMP: {
                    _valServerReceivedTimestamp = Codec.readLong(hdr, readBuffer);
                    break;
                }

                // Unknown IDs return false, leaving the decision to skip them to the caller.
                default: {
                    return false;
                }

            }
            return true;
        }


        /**
         * Serializes all set fields of current object data to writeTo.
         * If validate() fails this method should not be used.
         * @param  writeTo Buffer for serialized data.
         * @throws IOException    If writing to writeTo fails.
         * @throws CodecException In case of other errors.
         */
        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {

            if (hasSequence()) {
                Codec.appendField(writeTo, _valSequence, FIELD_ID_SEQUENCE);
            }

            if (hasClientGeneratedTimestamp()) {
                Codec.appendField(writeTo, _valClientGeneratedTimestamp, FIELD_ID_CLIENT_GENERATED_TIMESTAMP);
            }

            if (hasServerReceivedTimestamp()) {
                Codec.appendField(writeTo, _valServerReceivedTimestamp, FIELD_ID_SERVER_RECEIVED_TIMESTAMP);
            }

        }

    }
}
