package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MAS Scheduler Link Stats
 *
 * Defines an update with all currently known Link metrics from the Link Scheduler networker.
 *
 */
public class SchedulerLinkStats extends CoreLinkStats
{
    /**
     * Seamless good packets (seamless connect is enabled)
     *
     * Field ID: 20
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_SEAMLESS_GOOD_PACKETS = 20;

    /**
     * Seamless duplicated packets (seamless connect is enabled)
     *
     * Field ID: 21
     * Field type: Integer (0)
     */
    public static final int FIELD_ID_SEAMLESS_DUPL_PACKETS = 21;

    /**
     * Hash adjusted weight received from DLM (link selection)
     *
     * Field ID: 40
     * Field type: short (8)
     */
    public static final int FIELD_ID_HASH_ADJ_WEIGHT = 40;

    /**
     * Stored value of SeamlessGoodPackets field
     */
    private Integer _valSeamlessGoodPackets = null;

    /**
     * Stored value of SeamlessDuplPackets field
     */
    private Integer _valSeamlessDuplPackets = null;

    /**
     * Stored value of HashAdjWeight field
     */
    private Short _valHashAdjWeight = null;

    /**
     * @see SchedulerLinkStats#hasSeamlessGoodPackets()
     * @see SchedulerLinkStats#getSeamlessGoodPackets()
     * @see SchedulerLinkStats#setSeamlessGoodPackets(Integer)
     * @see SchedulerLinkStats#unsetSeamlessGoodPackets()
     */
    public boolean hasSeamlessGoodPackets()
    {
        return _valSeamlessGoodPackets != null;
    }

    /**
     * Seamless good packets (seamless connect is enabled)
     *
     * Field ID: 20
     * Field type: Integer (0)
     *
     * @return The stored value of Seamless good packets (seamless connect is enabled), or 0 (zero)
     *         if it hasn't been set yet.
     */
    public Integer getSeamlessGoodPackets()
    {
        // Unset fields read as 0, so a caller cannot tell an unset counter from a real zero
        // without hasSeamlessGoodPackets().
        return hasSeamlessGoodPackets() ? _valSeamlessGoodPackets : 0;
    }

    /**
     * Sets Seamless good packets (seamless connect is enabled)
     *
     * Field ID: 20
     * Field type: Integer (0)
     *
     * @param newValue New value for Seamless good packets (seamless connect is enabled)
     * @see SchedulerLinkStats#hasSeamlessGoodPackets()
     * @see SchedulerLinkStats#getSeamlessGoodPackets()
     * @see SchedulerLinkStats#setSeamlessGoodPackets(Integer)
     * @see SchedulerLinkStats#unsetSeamlessGoodPackets()
     */
    public void setSeamlessGoodPackets(Integer newValue)
    {
        // Passing null is the same as calling unsetSeamlessGoodPackets(), and the field is then
        // left out of serialization.
        _valSeamlessGoodPackets = newValue;
    }

    /**
     * Unsets the stored value of Seamless good packets (seamless connect is enabled)
     *
     * Field ID: 20
     *
     * @see SchedulerLinkStats#hasSeamlessGoodPackets()
     * @see SchedulerLinkStats#getSeamlessGoodPackets()
     * @see SchedulerLinkStats#setSeamlessGoodPackets(Integer)
     * @see SchedulerLinkStats#unsetSeamlessGoodPackets()
     */
    public void unsetSeamlessGoodPackets()
    {
        _valSeamlessGoodPackets = null;
    }

    /**
     * @see SchedulerLinkStats#hasSeamlessDuplPackets()
     * @see SchedulerLinkStats#getSeamlessDuplPackets()
     * @see SchedulerLinkStats#setSeamlessDuplPackets(Integer)
     * @see SchedulerLinkStats#unsetSeamlessDuplPackets()
     */
    public boolean hasSeamlessDuplPackets()
    {
        return _valSeamlessDuplPackets != null;
    }

    /**
     * Seamless duplicated packets (seamless connect is enabled)
     *
     * Field ID: 21
     * Field type: Integer (0)
     *
     * @return The stored value of Seamless duplicated packets (seamless connect is enabled), or 0 (zero)
     *         if it hasn't been set yet.
     */
    public Integer getSeamlessDuplPackets()
    {
        // Unset reads as 0, as with the good-packets getter; use hasSeamlessDuplPackets() to tell
        // the two apart.
        return hasSeamlessDuplPackets() ? _valSeamlessDuplPackets : 0;
    }

    /**
     * Sets Seamless duplicated packets (seamless connect is enabled)
     *
     * Field ID: 21
     * Field type: Integer (0)
     *
     * @param newValue New value for Seamless duplicated packets (seamless connect is enabled)
     * @see SchedulerLinkStats#hasSeamlessDuplPackets()
     * @see SchedulerLinkStats#getSeamlessDuplPackets()
     * @see SchedulerLinkStats#setSeamlessDuplPackets(Integer)
     * @see SchedulerLinkStats#unsetSeamlessDuplPackets()
     */
    public void setSeamlessDuplPackets(Integer newValue)
    {
        _valSeamlessDuplPackets = newValue;
    }

    /**
     * Unsets the stored value of Seamless duplicated packets (seamless connect is enabled)
     *
     * Field ID: 21
     *
     * @see SchedulerLinkStats#hasSeamlessDuplPackets()
     * @see SchedulerLinkStats#getSeamlessDuplPackets()
     * @see SchedulerLinkStats#setSeamlessDuplPackets(Integer)
     * @see SchedulerLinkStats#unsetSeamlessDuplPackets()
     */
    public void unsetSeamlessDuplPackets()
    {
        _valSeamlessDuplPackets = null;
    }

    /**
     * @see SchedulerLinkStats#hasHashAdjWeight()
     * @see SchedulerLinkStats#getHashAdjWeight()
     * @see SchedulerLinkStats#setHashAdjWeight(Short)
     * @see SchedulerLinkStats#unsetHashAdjWeight()
     */
    public boolean hasHashAdjWeight()
    {
        return _valHashAdjWeight != null;
    }

    /**
     * Hash adjusted weight received from DLM (link selection)
     *
     * Field ID: 40
     * Field type: short (8)
     *
     * @return The stored value of Hash adjusted weight received from DLM (link selection), or 0 (zero)
     *         if it hasn't been set yet.
     */
    public Short getHashAdjWeight()
    {
        // Unset reads as 0 here too, and the literal is boxed to a Short, so callers never get
        // null from this getter.
        return hasHashAdjWeight() ? _valHashAdjWeight : 0;
    }

    /**
     * Sets Hash adjusted weight received from DLM (link selection)
     *
     * Field ID: 40
     * Field type: short (8)
     *
     * @param newValue New value for Hash adjusted weight received from DLM (link selection)
     * @see SchedulerLinkStats#hasHashAdjWeight()
     * @see SchedulerLinkStats#getHashAdjWeight()
     * @see SchedulerLinkStats#setHashAdjWeight(Short)
     * @see SchedulerLinkStats#unsetHashAdjWeight()
     */
    public void setHashAdjWeight(Short newValue)
    {
        _valHashAdjWeight = newValue;
    }

    /**
     * Unsets the stored value of Hash adjusted weight received from DLM (link selection)
     *
     * Field ID: 40
     *
     * @see SchedulerLinkStats#hasHashAdjWeight()
     * @see SchedulerLinkStats#getHashAdjWeight()
     * @see SchedulerLinkStats#setHashAdjWeight(Short)
     * @see SchedulerLinkStats#unsetHashAdjWeight()
     */
    public void unsetHashAdjWeight()
    {
        _valHashAdjWeight = null;
    }

    @Override
    public void clear()
    {
        // The parent clears its own fields first; this class then drops the three fields it adds,
        // so a reused object carries nothing over.
        super.clear();

        _valSeamlessGoodPackets = null;
        _valSeamlessDuplPackets = null;
        _valHashAdjWeight = null;
    }

    @Override
    public void validate() throws CodecException
    {
        // This class adds no required fields, so validation is whatever the parent requires.
        super.validate();
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        boolean ret = true;

        // The buffer must end exactly where this field ends. A negative size, a negative offset,
        // or any bytes before or after the field's payload is rejected rather than read.
        if (readBuffer == null ||
            hdr.fieldSize < 0 ||
            readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Ids this class does not own go to the parent, so the parent decides whether an unknown
        // id is accepted.
        switch(hdr.fieldId) {
        case FIELD_ID_SEAMLESS_GOOD_PACKETS:
            // A repeated field id overwrites the earlier value; the last copy read wins.
            _valSeamlessGoodPackets = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_SEAMLESS_DUPL_PACKETS:
            _valSeamlessDuplPackets = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_HASH_ADJ_WEIGHT:
            _valHashAdjWeight = Codec.readShort(hdr, readBuffer);
            break;

        default:
            ret = super.deserializeField(hdr, readBuffer);
            break;
        }

        return ret;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException
    {
        // Parent fields are written first, then this class's fields in id order 20, 21, 40. Only
        // fields that are set are written.
        super.serializeAllFields(writeTo);

        if (hasSeamlessGoodPackets()) {
            Codec.appendField(writeTo, _valSeamlessGoodPackets, FIELD_ID_SEAMLESS_GOOD_PACKETS);
        }

        if (hasSeamlessDuplPackets()) {
            Codec.appendField(writeTo, _valSeamlessDuplPackets, FIELD_ID_SEAMLESS_DUPL_PACKETS);
        }

        if (hasHashAdjWeight()) {
            Codec.appendField(writeTo, _valHashAdjWeight, FIELD_ID_HASH_ADJ_WEIGHT);
        }
    }
}
