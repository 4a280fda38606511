package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Update message with new traffic stats for interfaces
 */
public class MasIfaceTrafficStatsUpdate extends com.galvilio.protocol.auto.ctrl.Update {
    /**
     * Field IDs identify values on the wire, so changing one breaks compatibility with peers. Host
     * and stats use 10 and 11, leaving lower IDs free for the base message's own fields.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_STATS   = 11;

    /**
     * Message type constant.
     * This is the ID value assigned to this message type.
     */
    public static final Integer DEF_TYPE = 306;


    /**
     * Basic traffic statistics (bytes send/received)
     */
    public static class TrafficStats extends com.galvilio.protocol.Serializable {
        /**
         * The stats IDs 2 and 3 lie inside the nested stats payload, so they do not collide with
         * the outer message's IDs 10 and 11.
         */
        public static final int FIELD_ID_BYTES_SENT = 2;
        public static final int FIELD_ID_BYTES_RCVD = 3;


        private Long _valBytesSent = null;
        private Long _valBytesRcvd = null;

        /**
        * Determines whether or not bytesSent is set (has a value)
        *
        * bytesSent is required.
        *
        * @return true if the field has a value
        */
        public boolean hasBytesSent() {
            return _valBytesSent != null;
        }

        /**
         * Returns the bytesSent field value.
         *
         * @return the value of the bytesSent field. May be null if it was not set.
         *
         */
        public Long getBytesSent() {
            return _valBytesSent;
        }


        /**
        * Sets the bytesSent field
        *
        * bytesSent is required.
        *
        * @param newValue New value to set.
        */
        public void setBytesSent(final Long newValue) {
            _valBytesSent = newValue;
        }

        /**
         * Unsets (clears) bytesSent field.
         *
         * After calling this function, the hasBytesSent() will return false.
         */
        public void unsetBytesSent() {
            _valBytesSent = null;
        }

        /**
        * Determines whether or not bytesRcvd is set (has a value)
        *
        * bytesRcvd is required.
        *
        * @return true if the field has a value
        */
        public boolean hasBytesRcvd() {
            return _valBytesRcvd != null;
        }

        /**
         * Returns the bytesRcvd field value.
         *
         * @return the value of the bytesRcvd field. May be null if it was not set.
         *
         */
        public Long getBytesRcvd() {
            return _valBytesRcvd;
        }


        /**
        * Sets the bytesRcvd field
        *
        * bytesRcvd is required.
        *
        * @param newValue New value to set.
        */
        public void setBytesRcvd(final Long newValue) {
            _valBytesRcvd = newValue;
        }

        /**
         * Unsets (clears) bytesRcvd field.
         *
         * After calling this function, the hasBytesRcvd() will return false.
         */
        public void unsetBytesRcvd() {
            _valBytesRcvd = null;
        }

        /**
         * Resets both counters to unset, so validate() fails until both are set again.
         */
        @Override
        public void clear() {
            _valBytesSent = null;
            _valBytesRcvd = null;
        }

        /**
         * Both counters are required. A stats entry that lacks either one makes the whole
         * enclosing message fail validation.
         */
        @Override
        public void validate() throws com.galvilio.protocol.CodecException {
            if(!hasBytesSent()) {
                throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
            }

            if(!hasBytesRcvd()) {
                throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
            }
        }

        @Override
        public void setupDefines() {}

        /**
         * Handles one field of an encoded stats entry. It returns false for an unknown field ID so
         * the caller can deal with it, and it throws if the buffer or header is inconsistent.
         */
        @Override
        protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
            assert (readBuffer != null);
            assert (readBuffer.getOffset() >= 0);

            boolean ret = true;

            // Sanity check of the buffer and the field header
            if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
                throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
            }

            switch(hdr.fieldId) {
                case TrafficStats.FIELD_ID_BYTES_SENT:
                    _valBytesSent = com.galvilio.protocol.Codec.readLong(hdr, readBuffer);
                    break;

                case TrafficStats.FIELD_ID_BYTES_RCVD:
                    _valBytesRcvd = com.galvilio.protocol.Codec.readLong(hdr, readBuffer);
                    break;

                // This is the bottom of the chain, so no parent handles the field, and an unknown
                // ID is reported as not consumed.
                default:
                    ret = false;
                    break;
            }

            return ret;
        }

        /**
         * Only set counters are written, so an unset counter is simply absent from the output.
         */
        @Override
        protected void serializeAllFields(final OutputStream writeTo) throws java.io.IOException, CodecException {
            if(hasBytesSent()) {
                com.galvilio.protocol.Codec.appendField(writeTo, _valBytesSent, TrafficStats.FIELD_ID_BYTES_SENT);
            }

            if(hasBytesRcvd()) {
                com.galvilio.protocol.Codec.appendField(writeTo, _valBytesRcvd, TrafficStats.FIELD_ID_BYTES_RCVD);
            }
        }
    }

    /**
     * Traffic stats for a specific interface
     */
    public static class IndexTrafficStats extends TrafficStats {
        /**
         * ID 1 sits below the parent's IDs 2 and 3, so the fields shared by this subclass do not
         * clash.
         */
        public static final int FIELD_ID_IFACE_INDEX = 1;


        private Byte _valIfaceIndex = null;

        /**
        * Determines whether or not ifaceIndex is set (has a value)
        *
        * @return true if the field has a value
        */
        public boolean hasIfaceIndex() {
            return _valIfaceIndex != null;
        }

        /**
         * Returns the ifaceIndex field value.
         *
         * @return the value of the ifaceIndex field. May be null if it was not set.
         *
         */
        public Byte getIfaceIndex() {
            return _valIfaceIndex;
        }


        /**
        * Sets the ifaceIndex field
        *
        * @param newValue New value to set.
        */
        public void setIfaceIndex(final Byte newValue) {
            _valIfaceIndex = newValue;
        }

        /**
         * Unsets (clears) ifaceIndex field.
         *
         * After calling this function, the hasIfaceIndex() will return false.
         */
        public void unsetIfaceIndex() {
            _valIfaceIndex = null;
        }

        @Override
        public void clear() {
            super.clear();
            _valIfaceIndex = null;
        }

        /**
         * Runs the parent's checks first, so a missing counter is reported before a missing
         * interface index.
         */
        @Override
        public void validate() throws com.galvilio.protocol.CodecException {
            super.validate();

            if(!hasIfaceIndex()) {
                throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
            }
        }

        @Override
        public void setupDefines() {
            super.setupDefines();
        }

        /**
         * Handles only the interface index itself and passes every other ID to TrafficStats, which
         * reads the byte counters.
         */
        @Override
        protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
            assert (readBuffer != null);
            assert (readBuffer.getOffset() >= 0);

            boolean ret = true;

            // Sanity check of the buffer and the field header
            if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
                throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
            }

            switch(hdr.fieldId) {
                case IndexTrafficStats.FIELD_ID_IFACE_INDEX:
                    _valIfaceIndex = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
                    break;

                default:
                    ret = super.deserializeField(hdr, readBuffer);
                    break;
            }

            return ret;
        }

        /**
         * The parent's counters are written before the interface index. A decoder dispatches by
         * field ID, so it does not depend on this order.
         */
        @Override
        protected void serializeAllFields(final OutputStream writeTo) throws java.io.IOException, CodecException {
            super.serializeAllFields(writeTo);

            if(hasIfaceIndex()) {
                com.galvilio.protocol.Codec.appendField(writeTo, _valIfaceIndex, IndexTrafficStats.FIELD_ID_IFACE_INDEX);
            }
        }
    }

    private Short _valHostId = null;
    private List<IndexTrafficStats> _valStats = null;

    /**
    * Determines whether or not hostId is set (has a value)
    *
    * hostId is required.
    *
    * @return true if the field has a value
    */
    public boolean hasHostId() {
        return _valHostId != null;
    }

    /**
     * Returns the hostId field value.
     *
     * @return the value of the hostId field. May be null if it was not set.
     *
     */
    public Short getHostId() {
        return _valHostId;
    }


    /**
    * Sets the hostId field
    *
    * hostId is required.
    *
    * @param newValue New value to set.
    */
    public void setHostId(final Short newValue) {
        _valHostId = newValue;
    }

    /**
     * Unsets (clears) hostId field.
     *
     * After calling this function, the hasHostId() will return false.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Determines whether or not the stats field is set (has a valid value)
     *
     * stats is optional (not required)
     *
     * Statistics for interfaces
     * This field may be empty, in which case it should be ignored.
     *
     * @return true if there are any values in the field, false otherwise
     * @see hasStats()
     */
    public boolean hasStats() {
        return (countStats() > 0);
    }

    /**
     * Returns the stats field.
     * Note: You should call hasStats() to determine if there is
     * any valid data in that field, before calling this function.
     *
     * This function will NEVER return null.
     * If there are no values, an empty list will be returned.
     *
     * The returned list should not be modified outside of the Serializable.
     * If you want to remove all items from the list, use unsetStats().
     *
     * @return The list of values from the field stats
     *
     * @see hasStats()
     * @see countStats()
     * @see setStats(List<IndexTrafficStats> )
     * @see unsetStats()
     */
    public List<IndexTrafficStats> getStats() {
        if(_valStats == null) {
            _valStats = new java.util.ArrayList<IndexTrafficStats>();
        }

        return _valStats;
    }

    /**
     * Returns the number of items in the stats field.
     * Note: It will return 0 if the field is empty (has no items).
     * You may use hasStats() to determine if there is any valid data in that field.
     *
     * @return The number of items in the stats field.
     * @see hasStats()
     */
    public int countStats() {
        return (_valStats == null) ? 0 : _valStats.size();
    }


    /**
     * Sets the stats field.
     * Note that it will replace the list object inside this message!
     * If you want to just clear the list without replacing the list itself,
     * please use unsetStats().
     *
     * @param newValue Reference to the new list of values (null will unset the field).
     * @see hasStats()
     * @see countStats()
     * @see getStats()
     * @see unsetStats()
     */
    public void setStats(final List<IndexTrafficStats> newValue) {
        _valStats = newValue;
    }

    /**
     * Removes all items from the stats field.
     * Does not replace the list (if there is one), just clears its contents.
     *
     * @see getStats()
     * @see hasStats()
     */
    public void unsetStats() {
        if(_valStats != null) {
            _valStats.clear();
        }
    }

    /**
     * Empties the stats list in place rather than dropping it, so a list reference obtained
     * earlier from getStats() stays attached to this message.
     */
    @Override
    public void clear() {
        super.clear();
        _valHostId = null;
        if(_valStats != null) {
            _valStats.clear();
        }
    }

    /**
     * The type must equal DEF_TYPE (306) and the host ID must be present. Each stats entry is then
     * validated in turn, so the first invalid entry fails the whole message.
     */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
        }


        if(!hasHostId()) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
        }
        // A null element in the list would throw a NullPointerException here, although
        // setupDefines() skips null elements.
        final int sStats = countStats();
        for(int i = 0; i < sStats; i++) {
            final IndexTrafficStats item = _valStats.get(i);
            item.validate();
        }
    }

    /**
     * Stamps DEF_TYPE on the message and gives each non-null stats entry the same chance to fill
     * in its own defined values.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        this.setType(DEF_TYPE);

        final int sStats = countStats();
        for(int i = 0; i < sStats; i++) {
            if(_valStats.get(i) != null) {
                _valStats.get(i).setupDefines();
            }
        }
    }

    /**
     * The host ID and the repeated stats entries are read here, and all other field IDs go to
     * Update.
     */
    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        boolean ret = true;

        // Sanity check of the buffer and the field header
        if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId) {
            case MasIfaceTrafficStatsUpdate.FIELD_ID_HOST_ID:
                _valHostId = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
                break;

            // Each occurrence of field 11 carries one complete encoded IndexTrafficStats and is
            // appended in arrival order. A variable-length header for this field is rejected as a
            // protocol error.
            case MasIfaceTrafficStatsUpdate.FIELD_ID_STATS: {
                    if(hdr.isVarLen()) {
                        throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                    }

                    final IndexTrafficStats value = new IndexTrafficStats();

                    // The entry is added to the list even when deserializeData returns false, and
                    // that false result becomes this method's return value.
                    ret = value.deserializeData(readBuffer);

                    if(_valStats == null) {
                        _valStats = new java.util.ArrayList<IndexTrafficStats>();
                    }

                    _valStats.add(_valStats.size(), value);

                    break;
                }

            default:
                ret = super.deserializeField(hdr, readBuffer);
                break;
        }

        return ret;
    }

    /**
     * Each stats entry is first encoded into its own buffer and then written as a separate field
     * 11, so N entries produce N repeated fields.
     */
    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws java.io.IOException, CodecException {
        super.serializeAllFields(writeTo);

        if(hasHostId()) {
            com.galvilio.protocol.Codec.appendField(writeTo, _valHostId, MasIfaceTrafficStatsUpdate.FIELD_ID_HOST_ID);
        }

        final int sStats = countStats();
        // A null element in the list would throw a NullPointerException here, because only
        // setupDefines() skips null elements.
        for(int i = 0; i < sStats; i++) {
            final IndexTrafficStats item = _valStats.get(i);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            item.serializeData(baos);
            com.galvilio.protocol.Codec.appendField(writeTo, baos, MasIfaceTrafficStatsUpdate.FIELD_ID_STATS);
        }
    }

    /**
     * @see Update#deserializeFromBase(Message)
     */
    @Override
    public boolean deserializeFromBase(final Message baseMsg) throws CodecException {
        if(baseMsg == null) {
            throw new CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a new message of this type from the given base message.
     *
     * @see Update#generate(Message)
     */
    @Override
    public MasIfaceTrafficStatsUpdate generate(final Message baseMsg) throws CodecException {
        final MasIfaceTrafficStatsUpdate msg = new MasIfaceTrafficStatsUpdate();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
