package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Route;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request carrying one required nested Route.
 */
public class RemoveMasRoute extends Request {
    public RemoveMasRoute() {
        super();
    }

    /**
     * Sets defines of all sub-messages
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

        // Passes setupDefines down to the nested route so it also fixes its own defined values.
        if (_valRoute != null) {
            _valRoute.setupDefines();
        }
    }

    //
    // Field: 12 - route
    //

    public static final int FIELD_ID_ROUTE = 12;
    private Route _valRoute = null;

    public boolean hasRoute() {
        return _valRoute != null;
    }

    public Route getRoute() {
        return _valRoute;
    }

    public void setRoute(Route newValue) {
        _valRoute = newValue;
    }

    public void unsetRoute() {
        _valRoute = null;
    }

    /** Clears all attributes of this message */
    @Override
    public void clear() {
        super.clear();

        _valRoute = null;
    }

    /**
     * Checks if all required fields are set and if we can deserialize this type of mesage
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // route is required; the following check then validates the nested route itself.
        if (!hasRoute()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasRoute()) {
            _valRoute.validate();
        }
    }

    /**
     * Deserialize single field from a read buffer
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The field has to end exactly at the buffer's end, so offset plus fieldSize must equal
        // the size.
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean success = true;

        switch (hdr.fieldId) {
            case FIELD_ID_ROUTE:
                // Reading <Route>
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                Route tmpValRoute = new Route();

                // The route is stored even when deserializeData reports failure, and that failure
                // is returned to the caller.
                success = tmpValRoute.deserializeData(readBuffer);
                _valRoute = tmpValRoute;
                break;

            default:
                success = super.deserializeField(hdr, readBuffer);
        }

        return success;
    }

    /**
     * Serializes the object's data into an output stream
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        if (hasRoute()) {
            // Adding <Route>
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            // The route is serialized into a temporary buffer first so appendField can write it
            // under field 12 with its length known.
            this._valRoute.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_ROUTE);
        }
    }

    /**
     * Deserializes data from a base class.
     * Current object fields will NOT be cleared prior to data deserialization!
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A base message must carry subtype 224 to be read as this request.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    // The subtype value for this message
    public static final Integer DEF_TYPE = 224;

    /**
     * Generates a new instance of this type of message.
     */
    @Override
    public RemoveMasRoute generate(Message baseMsg) throws CodecException {
        RemoveMasRoute msg = new RemoveMasRoute();

        // A type mismatch throws here and no instance is returned.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
