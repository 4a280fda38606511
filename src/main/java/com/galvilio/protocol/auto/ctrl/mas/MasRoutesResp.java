package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostRoute;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Response carrying host routes
 */
public class MasRoutesResp extends com.galvilio.protocol.auto.ctrl.Update {
    /**
     * Field 11 is repeated, with one HostRoute entry per occurrence.
     */
    public static final int FIELD_ID_ROUTES = 11;

    /**
     * Message type constant.
     * This is the ID value assigned to this message type.
     */
    public static final Integer DEF_TYPE = 221;


    private List<HostRoute> _valRoutes = null;

    /**
     * Determines whether or not the routes field is set (has a valid value)
     *
     * This field may be empty, in which case it should be ignored.
     *
     * @return true if there are any values in the field, false otherwise
     * @see hasRoutes()
     */
    public boolean hasRoutes() {
        return (countRoutes() > 0);
    }

    /**
     * Returns the routes field.
     * Note: You should call hasRoutes() to determine if there is
     * any valid data in that field, before calling this function.
     *
     * This function will NEVER return null.
     * If there are no values, an empty list will be returned.
     *
     * The returned list should not be modified outside of the Serializable.
     * If you want to remove all items from the list, use unsetRoutes().
     *
     * @return The list of values from the field routes
     *
     * @see hasRoutes()
     * @see countRoutes()
     * @see setRoutes(List<HostRoute> )
     * @see unsetRoutes()
     */
    public List<HostRoute> getRoutes() {
        if(_valRoutes == null) {
            _valRoutes = new java.util.ArrayList<HostRoute>();
        }

        return _valRoutes;
    }

    /**
     * Returns the number of items in the routes field.
     * Note: It will return 0 if the field is empty (has no items).
     * You may use hasRoutes() to determine if there is any valid data in that field.
     *
     * @return The number of items in the routes field.
     * @see hasRoutes()
     */
    public int countRoutes() {
        return (_valRoutes == null) ? 0 : _valRoutes.size();
    }


    /**
     * Sets the routes field.
     * Note that it will replace the list object inside this message!
     * If you want to just clear the list without replacing the list itself,
     * please use unsetRoutes().
     *
     * @param newValue Reference to the new list of values (null will unset the field).
     * @see hasRoutes()
     * @see countRoutes()
     * @see getRoutes()
     * @see unsetRoutes()
     */
    public void setRoutes(final List<HostRoute> newValue) {
        _valRoutes = newValue;
    }

    /**
     * Removes all items from the routes field.
     * Does not replace the list (if there is one), just clears its contents.
     *
     * @see getRoutes()
     * @see hasRoutes()
     */
    public void unsetRoutes() {
        if(_valRoutes != null) {
            _valRoutes.clear();
        }
    }

    /**
     * Empties the route list in place, so a list reference obtained earlier from getRoutes() stays
     * attached to this message.
     */
    @Override
    public void clear() {
        super.clear();
        if(_valRoutes != null) {
            _valRoutes.clear();
        }
    }

    /**
     * The type must equal DEF_TYPE (221), and each route is validated. A null route would throw a
     * NullPointerException here.
     */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.DefinedValueMismatch);
        }


        final int sRoutes = countRoutes();
        for(int i = 0; i < sRoutes; i++) {
            final HostRoute item = _valRoutes.get(i);
            item.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        this.setType(DEF_TYPE);

        final int sRoutes = countRoutes();
        for(int i = 0; i < sRoutes; i++) {
            if(_valRoutes.get(i) != null) {
                _valRoutes.get(i).setupDefines();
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
            // One HostRoute entry per occurrence of field 11, appended in arrival order. A
            // variable-length header is a protocol error, and a false decode result is still kept
            // and passed on.
            case MasRoutesResp.FIELD_ID_ROUTES: {
                    if(hdr.isVarLen()) {
                        throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.ProtocolError);
                    }

                    final HostRoute value = new HostRoute();

                    ret = value.deserializeData(readBuffer);

                    if(_valRoutes == null) {
                        _valRoutes = new java.util.ArrayList<HostRoute>();
                    }

                    _valRoutes.add(_valRoutes.size(), value);

                    break;
                }

            default:
                ret = super.deserializeField(hdr, readBuffer);
                break;
        }

        return ret;
    }

    /**
     * Each route is encoded into its own buffer and written as a separate field 11, after the base
     * message's fields.
     */
    @Override
    protected void serializeAllFields(final OutputStream writeTo) throws java.io.IOException, CodecException {
        super.serializeAllFields(writeTo);

        final int sRoutes = countRoutes();
        for(int i = 0; i < sRoutes; i++) {
            final HostRoute item = _valRoutes.get(i);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            item.serializeData(baos);
            com.galvilio.protocol.Codec.appendField(writeTo, baos, MasRoutesResp.FIELD_ID_ROUTES);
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
    public MasRoutesResp generate(final Message baseMsg) throws CodecException {
        final MasRoutesResp msg = new MasRoutesResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
