package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostDesc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * MAS host information response message.
 *
 */
public class MasHostsResp extends Update
{
    public static final int FIELD_ID_HOST_DESCS = 10;

    public static final Integer DEF_TYPE = 233;

    /**
     * Null until first needed; countHostDescs() treats null as an empty list.
     */
    private List<HostDesc> _valHostDescs = null;

    /**
     * @return True if at least one element exists on the HostDescs list
     */
    public boolean hasHostDescs()
    {
        return (countHostDescs() > 0);
    }

    /**
     * @return A (modifiable) reference to the actual list.
     */
    public List<HostDesc> getHostDescs()
    {
        // Creates the list on first access so callers can add to the returned reference directly.
        if(_valHostDescs == null)
            _valHostDescs = new ArrayList<HostDesc>();

        return _valHostDescs;
    }

    /**
     * @return The length of the HostDescs list
     */
    public int countHostDescs()
    {
        return (_valHostDescs == null)?(0):(_valHostDescs.size());
    }

    /**
     * Replaces the list returned by getHostDescs() with the new list
     *
     * @param newValue The new list.
     */
    public void setHostDescs(List<HostDesc> newValue)
    {
        _valHostDescs = newValue;
    }

    /**
     * Empties the list returned by getHostDescs()
     */
    public void unsetHostDescs()
    {
        // Clears in place, so references obtained earlier from getHostDescs() also see an empty
        // list.
        if(_valHostDescs != null)
            _valHostDescs.clear();
    }

    @Override
    public void clear()
    {
        super.clear();

        if(_valHostDescs != null)
            _valHostDescs.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // Type must equal DEF_TYPE, which setupDefines() assigns; an empty host list is valid.
        if(!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        int lSize = countHostDescs();
        for(int i = 0; i < lSize; ++i)
        {
            HostDesc hostDesc = _valHostDescs.get(i);
            hostDesc.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        int lSize = countHostDescs();
        for(int i = 0; i < lSize; ++i)
        {
            // Null elements are skipped here, but validate() and serialization would fail on them.
            if(_valHostDescs.get(i) != null)
                _valHostDescs.get(i).setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean retVal = false;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The buffer must end exactly where this field ends; any other size is rejected before
        // dispatch.
        if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_DESCS:
            {
                // Host descriptions are embedded messages, so a variable-length header for this id
                // is a protocol error.
                if(hdr.isVarLen())
                    throw new CodecException(ErrorCode.ProtocolError);

                HostDesc tmpVal = new HostDesc();
                retVal = tmpVal.deserializeData(readBuffer);

                if(_valHostDescs == null)
                    _valHostDescs = new ArrayList<HostDesc>();

                // Each occurrence of the field adds one host description in wire order.
                _valHostDescs.add(_valHostDescs.size(), tmpVal);
            }
            break;

            default:
                retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // Every element is written as its own field with the same id, so the decoder rebuilds the
        // list in order.
        int lSize = countHostDescs();
        for(int i = 0; i < lSize; ++i)
        {
            HostDesc listElem = _valHostDescs.get(i);
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf,FIELD_ID_HOST_DESCS);
        }
    }

    /**
     * Deserializes a message from a base message (@see Message).
     *
     * Note: The type of the Message passed as the argument must be the same as type defined by this message.
     *
     * @param baseMsg The base message used as the source (see above).
     *
     * @return True if deserialization was successful, false otherwise.
     *
     * @throws CodecException
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if(baseMsg == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates and generates a new instance of a message based on a base message (@see Message).
     *
     * @param baseMsg The base message used as the source for the new instance.
     *
     * @return A new instance of a message initialized from (the data stored in) baseMsg.
     *
     * @throws CodecException
     */
    @Override
    public MasHostsResp generate(Message baseMsg) throws CodecException
    {
        MasHostsResp msg = new MasHostsResp();

        // The boolean result is dropped; only a thrown CodecException signals failure.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
