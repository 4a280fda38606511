package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.IfaceState;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Response carrying the interfaces of hosts
 */
public class MasIfacesResp extends com.galvilio.protocol.auto.ctrl.Update {
    /**
     * Field 10 is repeated, with one HostIfaces entry per occurrence.
     */
    public static final int FIELD_ID_HOSTS_IFACES = 10;

    /**
     * Message type constant.
     * This is the ID value assigned to this message type.
     */
    public static final Integer DEF_TYPE = 242;


    /**
     * Interfaces for a given Host
     */
    public static class HostIfaces extends com.galvilio.protocol.Serializable {
        /**
         * These IDs live inside a single HostIfaces payload, so 1 and 2 do not collide with the
         * outer ID 10.
         */
        public static final int FIELD_ID_HOST_ID = 1;
        public static final int FIELD_ID_IFACES  = 2;


        private Short _valHostId = null;
        private List<IfaceState> _valIfaces = null;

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
         * Determines whether or not the ifaces field is set (has a valid value)
         *
         * This field may be empty, in which case it should be ignored.
         *
         * @return true if there are any values in the field, false otherwise
         * @see hasIfaces()
         */
        public boolean hasIfaces() {
            return (countIfaces() > 0);
        }

        /**
         * Returns the ifaces field.
         * Note: You should call hasIfaces() to determine if there is
         * any valid data in that field, before calling this function.
         *
         * This function will NEVER return null.
         * If there are no values, an empty list will be returned.
         *
         * The returned list should not be modified outside of the Serializable.
         * If you want to remove all items from the list, use unsetIfaces().
         *
         * @return The list of values from the field ifaces
         *
         * @see hasIfaces()
         * @see countIfaces()
         * @see setIfaces(List<IfaceState> )
         * @see unsetIfaces()
         */
        public List<IfaceState> getIfaces() {
            if(_valIfaces == null) {
                _valIfaces = new java.util.ArrayList<IfaceState>();
            }

            return _valIfaces;
        }

        /**
         * Returns the number of items in the ifaces field.
         * Note: It will return 0 if the field is empty (has no items).
         * You may use hasIfaces() to determine if there is any valid data in that field.
         *
         * @return The number of items in the ifaces field.
         * @see hasIfaces()
         */
        public int countIfaces() {
            return (_valIfaces == null) ? 0 : _valIfaces.size();
        }


        /**
         * Sets the ifaces field.
         * Note that it will replace the list object inside this message!
         * If you want to just clear the list without replacing the list itself,
         * please use unsetIfaces().
         *
         * @param newValue Reference to the new list of values (null will unset the field).
         * @see hasIfaces()
         * @see countIfaces()
         * @see getIfaces()
         * @see unsetIfaces()
         */
        public void setIfaces(final List<IfaceState> newValue) {
            _valIfaces = newValue;
        }

        /**
         * Removes all items from the ifaces field.
         * Does not replace the list (if there is one), just clears its contents.
         *
         * @see getIfaces()
         * @see hasIfaces()
         */
        public void unsetIfaces() {
            if(_valIfaces != null) {
                _valIfaces.clear();
            }
        }

        /**
         * This class extends Serializable directly, so there is no parent state to clear. The
         * interface list is emptied in place, not replaced.
         */
        @Override
        public void clear() {
            _valHostId = null;
            if(_valIfaces != null) {
                _valIfaces.clear();
            }
        }

        /**
         * The host ID is required, while the interfaces list may be empty. Each IfaceState that is
         * present must validate.
         */
        @Override
        public void validate() throws com.galvilio.protocol.CodecException {

            if(!hasHostId()) {
                throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet);
            }
            final int sIfaces = countIfaces();
            for(int i = 0; i < sIfaces; i++) {
                final IfaceState item = _valIfaces.get(i);
                item.validate();
            }
        }

        @Override
        public void setupDefines() {

            final int sIfaces = countIfaces();
            for(int i = 0; i < sIfaces; i++) {
                if(_valIfaces.get(i) != null) {
                    _valIfaces.get(i).setupDefines();
                }
            }
        }

        /**
         * Reads one field of a HostIfaces entry. Unknown IDs return false, because no parent class
         * handles them.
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
                case HostIfaces.FIELD_ID_HOST_ID:
                    _valHostId = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
                    break;

                // Each occurrence holds one encoded IfaceState and is appended in arrival order. A
                // variable-length header for this field is a protocol error.
                case HostIfaces.FIELD_ID_IFACES: {
                        if(hdr.isVarLen()) {
                            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                        }

                        final IfaceState value = new IfaceState();

                        // The entry is kept even when decoding reports false, and that false
                        // result is passed on to the caller.
                        ret = value.deserializeData(readBuffer);

                        if(_valIfaces == null) {
                            _valIfaces = new java.util.ArrayList<IfaceState>();
                        }

                        _valIfaces.add(_valIfaces.size(), value);

                        break;
                    }

                default:
                    ret = false;
                    break;
            }

            return ret;
        }

        /**
         * Each interface is encoded into its own buffer and written as a separate field 2 inside
         * this host's payload.
         */
        @Override
        protected void serializeAllFields(final OutputStream writeTo) throws java.io.IOException, CodecException {
            if(hasHostId()) {
                com.galvilio.protocol.Codec.appendField(writeTo, _valHostId, HostIfaces.FIELD_ID_HOST_ID);
            }

            final int sIfaces = countIfaces();
            for(int i = 0; i < sIfaces; i++) {
                final IfaceState item = _valIfaces.get(i);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                item.serializeData(baos);
                com.galvilio.protocol.Codec.appendField(writeTo, baos, HostIfaces.FIELD_ID_IFACES);
            }
        }
    }

    private List<HostIfaces> _valHostsIfaces = null;

    /**
     * Determines whether or not the hostsIfaces field is set (has a valid value)
     *
     * hostsIfaces is optional (not required)
     *
     * This field may be empty, in which case it should be ignored.
     *
     * @return true if there are any values in the field, false otherwise
     * @see hasHostsIfaces()
     */
    public boolean hasHostsIfaces() {
        return (countHostsIfaces() > 0);
    }

    /**
     * Returns the hostsIfaces field.
     * Note: You should call hasHostsIfaces() to determine if there is
     * any valid data in that field, before calling this function.
     *
     * This function will NEVER return null.
     * If there are no values, an empty list will be returned.
     *
     * The returned list should not be modified outside of the Serializable.
     * If you want to remove all items from the list, use unsetHostsIfaces().
     *
     * @return The list of values from the field hostsIfaces
     *
     * @see hasHostsIfaces()
     * @see countHostsIfaces()
     * @see setHostsIfaces(List<HostIfaces> )
     * @see unsetHostsIfaces()
     */
    public List<HostIfaces> getHostsIfaces() {
        if(_valHostsIfaces == null) {
            _valHostsIfaces = new java.util.ArrayList<HostIfaces>();
        }

        return _valHostsIfaces;
    }

    /**
     * Returns the number of items in the hostsIfaces field.
     * Note: It will return 0 if the field is empty (has no items).
     * You may use hasHostsIfaces() to determine if there is any valid data in that field.
     *
     * @return The number of items in the hostsIfaces field.
     * @see hasHostsIfaces()
     */
    public int countHostsIfaces() {
        return (_valHostsIfaces == null) ? 0 : _valHostsIfaces.size();
    }


    /**
     * Sets the hostsIfaces field.
     * Note that it will replace the list object inside this message!
     * If you want to just clear the list without replacing the list itself,
     * please use unsetHostsIfaces().
     *
     * @param newValue Reference to the new list of values (null will unset the field).
     * @see hasHostsIfaces()
     * @see countHostsIfaces()
     * @see getHostsIfaces()
     * @see unsetHostsIfaces()
     */
    public void setHostsIfaces(final List<HostIfaces> newValue) {
        _valHostsIfaces = newValue;
    }

    /**
     * Removes all items from the hostsIfaces field.
     * Does not replace the list (if there is one), just clears its contents.
     *
     * @see getHostsIfaces()
     * @see hasHostsIfaces()
     */
    public void unsetHostsIfaces() {
        if(_valHostsIfaces != null) {
            _valHostsIfaces.clear();
        }
    }

    /**
     * Empties the host list in place, so a list reference obtained earlier from getHostsIfaces()
     * stays attached to this message.
     */
    @Override
    public void clear() {
        super.clear();
        if(_valHostsIfaces != null) {
            _valHostsIfaces.clear();
        }
    }

    /**
     * The type must equal DEF_TYPE (242), and each HostIfaces entry is validated. A null entry
     * would throw a NullPointerException here.
     */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
        }


        final int sHostsIfaces = countHostsIfaces();
        for(int i = 0; i < sHostsIfaces; i++) {
            final HostIfaces item = _valHostsIfaces.get(i);
            item.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        this.setType(DEF_TYPE);

        final int sHostsIfaces = countHostsIfaces();
        for(int i = 0; i < sHostsIfaces; i++) {
            if(_valHostsIfaces.get(i) != null) {
                _valHostsIfaces.get(i).setupDefines();
            }
        }
    }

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
            // One HostIfaces entry per occurrence of field 10, appended in arrival order. A
            // variable-length header is rejected.
            case MasIfacesResp.FIELD_ID_HOSTS_IFACES: {
                    if(hdr.isVarLen()) {
                        throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                    }

                    final HostIfaces value = new HostIfaces();

                    ret = value.deserializeData(readBuffer);

                    if(_valHostsIfaces == null) {
                        _valHostsIfaces = new java.util.ArrayList<HostIfaces>();
                    }

                    _valHostsIfaces.add(_valHostsIfaces.size(), value);

                    break;
                }

            default:
                ret = super.deserializeField(hdr, readBuffer);
                break;
        }

        return ret;
    }

    /**
     * Writes the base message's fields first, then one field 10 for each host, with that host's
     * interfaces nested inside it.
     */
    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws java.io.IOException, CodecException {
        super.serializeAllFields(writeTo);

        final int sHostsIfaces = countHostsIfaces();
        for(int i = 0; i < sHostsIfaces; i++) {
            final HostIfaces item = _valHostsIfaces.get(i);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            item.serializeData(baos);
            com.galvilio.protocol.Codec.appendField(writeTo, baos, MasIfacesResp.FIELD_ID_HOSTS_IFACES);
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
    public MasIfacesResp generate(final Message baseMsg) throws CodecException {
        final MasIfacesResp msg = new MasIfacesResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
