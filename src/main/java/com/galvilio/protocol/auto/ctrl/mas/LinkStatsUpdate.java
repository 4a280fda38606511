/*
 * Encodes and decodes a message of type 310 that carries a host id, a list of per-link statistics
 * entries and one flag bit kept in the base class's bit storage. setupDefines stamps the type and
 * recurses into every entry, and validate checks that type, the host id and each entry.
 * serializeAllFields writes the base fields, then the host id, then each entry as its own field.
 * Decoding calls deserializeField once per field header and appends entries in arrival order.
 * deserializeFromBase rejects a base message of another type before delegating, and generate
 * builds a fresh instance from one.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.ClientLinkStats;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Explicitly defined stats for one or more links.
 *
 */
public class LinkStatsUpdate extends Update
{
    public static final int FIELD_ID_HOST_ID = 10;

    public static final int FIELD_ID_LINK_STATS = 11;

    /**
     * setupDefines stamps this type, and validate and deserializeFromBase require it; it is an
     * Integer so equals can compare it with the boxed result of getType.
     */
    public static final Integer DEF_TYPE = 310;

    /**
     * Three required nested statistics blocks, each encoded as a nested field under ids 3, 4 and
     * 5.
     */
    public static class LinkStats extends Serializable
    {
        public static final int FIELD_ID_SERVER = 3;

        public static final int FIELD_ID_CLIENT = 4;

        public static final int FIELD_ID_CLIENT_SPECIFIC = 5;

        /**
         * A null value means the field is unset, for each of the three blocks.
         */
        private SchedulerLinkStats _valServer = null;

        private SchedulerLinkStats _valClient = null;

        private ClientLinkStats _valClientSpecific = null;

        public boolean hasServer()
        {
            return (_valServer != null);
        }

        public SchedulerLinkStats getServer()
        {
            return _valServer;
        }

        public void setServer(SchedulerLinkStats newValue)
        {
            _valServer = newValue;
        }

        public void unsetServer()
        {
            _valServer = null;
        }

        public boolean hasClient()
        {
            return (_valClient != null);
        }

        public SchedulerLinkStats getClient()
        {
            return _valClient;
        }

        public void setClient(SchedulerLinkStats newValue)
        {
            _valClient = newValue;
        }

        public void unsetClient()
        {
            _valClient = null;
        }

        public boolean hasClientSpecific()
        {
            return (_valClientSpecific != null);
        }

        public ClientLinkStats getClientSpecific()
        {
            return _valClientSpecific;
        }

        public void setClientSpecific(ClientLinkStats newValue)
        {
            _valClientSpecific = newValue;
        }

        public void unsetClientSpecific()
        {
            _valClientSpecific = null;
        }

        @Override
        public void clear()
        {
            _valServer = null;

            _valClient = null;

            _valClientSpecific = null;
        }

        @Override
        public void validate() throws CodecException
        {
            // The blocks are checked in the order server, client, client-specific, so the first
            // missing one is the one reported; each present block validates its own contents
            // before the next is checked.
            if(!hasServer())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);

            if(hasServer())
                _valServer.validate();

            if(!hasClient())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);

            if(hasClient())
                _valClient.validate();

            if(!hasClientSpecific())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);

            if(hasClientSpecific())
                _valClientSpecific.validate();

        }

        /**
         * Only non-null blocks are forwarded to, so this can run before all three are set.
         */
        @Override
        public void setupDefines()
        {
            if(_valServer != null)
                _valServer.setupDefines();

            if(_valClient != null)
                _valClient.setupDefines();

            if(_valClientSpecific != null)
                _valClientSpecific.setupDefines();

        }

        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
        {
            boolean retVal = false;

            assert(readBuffer != null);
            assert(readBuffer.getOffset() >= 0);

            // The buffer must end exactly where this field ends: with offset 20 and fieldSize 12,
            // getSize must be 32, or InvalidParameter is thrown.
            if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch(hdr.fieldId)
            {
                case FIELD_ID_SERVER:
                {
                    // A nested block is expected here, so a header marked variable-length is
                    // rejected as a protocol error.
                    if(hdr.isVarLen())
                        throw new CodecException(ErrorCode.ProtocolError);

                    SchedulerLinkStats tmpVal = new SchedulerLinkStats();
                    // The new object replaces the field whatever deserializeData returns; the
                    // caller learns of a false result only through retVal.
                    retVal = tmpVal.deserializeData(readBuffer);

                    _valServer = tmpVal;
                }
                break;

                case FIELD_ID_CLIENT:
                {
                    if(hdr.isVarLen())
                        throw new CodecException(ErrorCode.ProtocolError);

                    SchedulerLinkStats tmpVal = new SchedulerLinkStats();
                    retVal = tmpVal.deserializeData(readBuffer);

                    _valClient = tmpVal;
                }
                break;

                case FIELD_ID_CLIENT_SPECIFIC:
                {
                    if(hdr.isVarLen())
                        throw new CodecException(ErrorCode.ProtocolError);

                    ClientLinkStats tmpVal = new ClientLinkStats();
                    retVal = tmpVal.deserializeData(readBuffer);

                    _valClientSpecific = tmpVal;
                }
                break;


            }

            // There is no default branch, so an unknown field id leaves retVal false.
            return retVal;
        }

        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
        {
            // Each set block is serialized into its own temporary buffer first, so appendField
            // receives its complete bytes as one field body; the output order is ids 3, 4, 5.
            if(hasServer())
            {
                ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
                _valServer.serializeData(tmpBuf);
                Codec.appendField(writeTo, tmpBuf,FIELD_ID_SERVER);
            }

            if(hasClient())
            {
                ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
                _valClient.serializeData(tmpBuf);
                Codec.appendField(writeTo, tmpBuf,FIELD_ID_CLIENT);
            }

            if(hasClientSpecific())
            {
                ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
                _valClientSpecific.serializeData(tmpBuf);
                Codec.appendField(writeTo, tmpBuf,FIELD_ID_CLIENT_SPECIFIC);
            }

        }

    }

    /**
     * Adds a required link index byte under field id 1 to the three inherited blocks.
     */
    public static class IndexLinkStats extends LinkStats
    {
        public static final int FIELD_ID_LINK_INDEX = 1;

        /**
         * Null means unset; validate rejects a null index.
         */
        private Byte _valLinkIndex = null;

        public boolean hasLinkIndex()
        {
            return (_valLinkIndex != null);
        }

        public Byte getLinkIndex()
        {
            return _valLinkIndex;
        }

        public void setLinkIndex(Byte newValue)
        {
            _valLinkIndex = newValue;
        }

        public void unsetLinkIndex()
        {
            _valLinkIndex = null;
        }

        @Override
        public void clear()
        {
            super.clear();

            _valLinkIndex = null;
        }

        @Override
        public void validate() throws CodecException
        {
            // Inherited fields are validated first, so a missing block is reported before a
            // missing index.
            super.validate();

            if(!hasLinkIndex())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);

        }

        @Override
        public void setupDefines()
        {
            super.setupDefines();

        }

        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
        {
            boolean retVal = false;

            assert(readBuffer != null);
            assert(readBuffer.getOffset() >= 0);

            // The same buffer-end check is repeated here and again in the superclass for ids it
            // does not handle.
            if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch(hdr.fieldId)
            {
                case FIELD_ID_LINK_INDEX:
                {
                    Byte tmpVal = Codec.readByte(hdr, readBuffer);

                    _valLinkIndex = tmpVal;

                    retVal = true;
                }
                break;

                default:
                    // Ids 3, 4 and 5 are handled by LinkStats, which returns false for any other
                    // id.
                    retVal = super.deserializeField(hdr, readBuffer);
                break;
            }

            return retVal;
        }

        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
        {
            // Inherited blocks are written before the index field, but decoding dispatches on
            // field id, so the order does not matter to deserializeField.
            super.serializeAllFields(writeTo);

            if(hasLinkIndex())
                Codec.appendField(writeTo, _valLinkIndex,FIELD_ID_LINK_INDEX);

        }

    }

    /**
     * Required by validate; null means unset.
     */
    private Short _valHostId = null;

    /**
     * Created lazily; a null list and an empty list both count as having no entries.
     */
    private List<IndexLinkStats> _valLinkStats = null;

    /**
     * @return True if the HostId field is set, false otherwise.
     */
    public boolean hasHostId()
    {
        return (_valHostId != null);
    }

    /**
     * @return Value of the HostId field.
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Sets the  HostId field to the specified value.
     *
     * @param newValue The new value to set.
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;

    }

    /**
     * Unsets the current value of the HostId field.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * @return True if at least one element exists on the LinkStats list
     */
    public boolean hasLinkStats()
    {
        return (countLinkStats() > 0);
    }

    /**
     * A list of stats for all or some of the links.
     *
     * @return A (modifiable) reference to the actual list.
     */
    public List<IndexLinkStats> getLinkStats()
    {
        // The list is created on first access, so callers can add to the returned reference
        // directly.
        if(_valLinkStats == null)
            _valLinkStats = new ArrayList<IndexLinkStats>();

        return _valLinkStats;
    }

    /**
     * @return The length of the LinkStats list
     */
    public int countLinkStats()
    {
        return (_valLinkStats == null)?(0):(_valLinkStats.size());
    }

    /**
     * Replaces the list returned by getLinkStats() with the new list
     *
     * @param newValue The new list.
     */
    public void setLinkStats(List<IndexLinkStats> newValue)
    {
        // Stores the caller's reference, so later changes to that list show here; null is accepted
        // and then counts as zero entries.
        _valLinkStats = newValue;
    }

    /**
     * Empties the list returned by getLinkStats()
     */
    public void unsetLinkStats()
    {
        // Empties the list in place, so a reference obtained earlier from getLinkStats also
        // becomes empty.
        if(_valLinkStats != null)
            _valLinkStats.clear();
    }

    /**
     * @return True if SeamlessIsReplicating field is set.
     */
    public boolean hasSeamlessIsReplicating()
    {
        // Reports whether the base bit storage is set at all, not whether bit 8 in particular was
        // ever written.
        return hasBitStorage();
    }

    /**
     * @return Value of the SeamlessIsReplicating field, or false if it was not set.
     */
    public Boolean getSeamlessIsReplicating()
    {
        if(!hasSeamlessIsReplicating())
            return Boolean.valueOf(false);
        else
            return Boolean.valueOf(((getBitStorage() >> 8) & 1) == 1);
    }

    /**
     * Sets SeamlessIsReplicating field to the given value.
     * @param newValue The value to set
     */
    public void setSeamlessIsReplicating(Boolean newValue)
    {
        // Starting from 0 when there is no storage means the other bits begin cleared; otherwise
        // this is a read-modify-write that keeps them.
        int curVal = 0;

        if(hasBitStorage())
            curVal = getBitStorage();

        // Setting true turns 0x005 into 0x105; setting false turns 0x105 back into 0x005. A null
        // argument throws NullPointerException when it is unboxed.
        if(newValue)
            setBitStorage(curVal | (0x1 << 8));
        else
            setBitStorage((curVal & ~(0x1 << 8)));

    }

    @Override
    public void clear()
    {
        super.clear();

        _valHostId = null;

        // The list is emptied in place rather than dropped, so references held by callers see the
        // change.
        if(_valLinkStats != null)
            _valLinkStats.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        // On a newly built message, setupDefines must run before this check or the type will not
        // match.
        if(!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // The host id is required, but the link stats list may be empty.
        if(!hasHostId())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

        int lSize = countLinkStats();
        for(int i = 0; i < lSize; ++i)
        {
            // Each entry runs the full IndexLinkStats checks: all three blocks plus the link
            // index.
            IndexLinkStats linkStats = _valLinkStats.get(i);
            linkStats.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        // The type is set after the base call, so it overwrites any type the base sets there.
        setType(DEF_TYPE);

        int lSize = countLinkStats();
        for(int i = 0; i < lSize; ++i)
        {
            // Null entries are skipped here, though validate and serializeAllFields call methods
            // on each entry.
            if(_valLinkStats.get(i) != null)
                _valLinkStats.get(i).setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        boolean retVal = false;

        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
            {
                // The host id is decoded as a short; the field is accepted once readShort returns.
                Short tmpVal = Codec.readShort(hdr, readBuffer);

                _valHostId = tmpVal;

                retVal = true;
            }
            break;

            case FIELD_ID_LINK_STATS:
            {
                if(hdr.isVarLen())
                    throw new CodecException(ErrorCode.ProtocolError);

                // Each occurrence of field 11 becomes a new entry appended at the end, so repeated
                // fields rebuild the list in wire order; an entry is appended even when
                // deserializeData returns false.
                IndexLinkStats tmpVal = new IndexLinkStats();
                retVal = tmpVal.deserializeData(readBuffer);

                if(_valLinkStats == null)
                    _valLinkStats = new ArrayList<IndexLinkStats>();

                _valLinkStats.add(_valLinkStats.size(), tmpVal);
            }
            break;

            default:
                // Any other id is passed to Update, which decides whether it is known.
                retVal = super.deserializeField(hdr, readBuffer);
            break;
        }

        return retVal;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // The host id is written before the list entries.
        if(hasHostId())
            Codec.appendField(writeTo, _valHostId,FIELD_ID_HOST_ID);

        int lSize = countLinkStats();
        // Each entry becomes a separate field with the same id 11; three entries produce three
        // id-11 fields.
        for(int i = 0; i < lSize; ++i)
        {
            IndexLinkStats listElem = _valLinkStats.get(i);
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf,FIELD_ID_LINK_STATS);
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

        // The type is checked before any field is decoded, so a base message of another type is
        // rejected without changing this object.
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
    public LinkStatsUpdate generate(Message baseMsg) throws CodecException
    {
        // The boolean from deserializeFromBase is ignored, so a false result still returns the
        // message; exceptions propagate to the caller.
        LinkStatsUpdate msg = new LinkStatsUpdate();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
