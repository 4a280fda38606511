/*
 * Defines the update message with subtype 318, which carries one required boolean. The flag has no
 * field of its own; it is packed into two bits of the bit storage inherited from Update. Reading,
 * writing and clearing are left to the base class. This class adds the subtype check on validation
 * and on conversion from a base message, plus the accessors that pack the flag, and generate fills
 * a new instance through deserializeFromBase.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

public class RecentOutgoingPacketsUpdate extends Update {
    public RecentOutgoingPacketsUpdate() {
        super();
    }

    /**
     * Sets defines of all sub-messages
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    //
    // Field: hasRecentOutgoingPackets
    //

    // The bit numbers:
    static protected final int F_HAS_RECENT_OUTGOING_PACKETS_IS_SET_IDX = 8;
    /**
     * Bit 8 marks the flag as present and bit 9 holds its value, so a stored false (bit 8 only,
     * 0x100) differs from an absent flag (neither bit).
     */
    static protected final int F_HAS_RECENT_OUTGOING_PACKETS_VALUE_IDX = 9;

    public boolean hasHasRecentOutgoingPackets() {
        return hasBitStorage() &&
               (((getBitStorage().intValue() >> F_HAS_RECENT_OUTGOING_PACKETS_IS_SET_IDX) & 1) == 1);
    }

    public Boolean getHasRecentOutgoingPackets() {
        // An absent flag reads as false, so callers that must tell absent from false have to check
        // hasHasRecentOutgoingPackets first.
        return !hasHasRecentOutgoingPackets() ? Boolean.valueOf(false) : Boolean
                .valueOf(((getBitStorage().intValue() >> F_HAS_RECENT_OUTGOING_PACKETS_VALUE_IDX) & 1) == 1);
    }

    public void setHasRecentOutgoingPackets(Boolean newValue) {
        // Starting from 0 when there is no storage means the first set creates it; otherwise the
        // other bits already in storage are kept.
        int curVal = 0;

        if (hasBitStorage()) {
            curVal = getBitStorage();
        }

        if (newValue) {
            setBitStorage(curVal | (1 << F_HAS_RECENT_OUTGOING_PACKETS_VALUE_IDX) | (1 << F_HAS_RECENT_OUTGOING_PACKETS_IS_SET_IDX));
        }
        else {
            // For false the value bit is cleared but the presence bit is still set, e.g. storage
            // 0x300 becomes 0x100.
            setBitStorage((curVal & ~(1 << F_HAS_RECENT_OUTGOING_PACKETS_VALUE_IDX)) | (1 << F_HAS_RECENT_OUTGOING_PACKETS_IS_SET_IDX));
        }
    }

    public void unsetHasRecentOutgoingPackets() {
        if (hasBitStorage()) {
            // Both bits are cleared and the other bits stay; with no storage there is nothing to
            // clear.
            setBitStorage(getBitStorage().intValue() & ~((1 << F_HAS_RECENT_OUTGOING_PACKETS_VALUE_IDX) | (1 << F_HAS_RECENT_OUTGOING_PACKETS_IS_SET_IDX)));
        }
    }

    /** Clears all attributes of this message */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Checks if all required fields are set and if we can deserialize this type of mesage
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The subtype is checked before the required flag, so a wrong type reports
        // DefinedValueMismatch even when the flag is also missing.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHasRecentOutgoingPackets()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /**
     * Deserialize single field from a read buffer
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // This check applies even when assertions are disabled. The field must run exactly to the
        // end of the buffer: offset 4 with fieldSize 2 passes only for a buffer of size 6.
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // This class has no numbered fields of its own, so every field header goes to the base
        // class.
        return super.deserializeField(hdr, readBuffer);
    }

    /**
     * Serializes the object's data into an output stream
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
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

        // Other subtypes are rejected before anything is copied, so a base message of another type
        // is never read as this one.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    // The subtype value for this message
    public static final Integer DEF_TYPE = 318;

    /**
     * Generates a new instance of this type of message.
     */
    @Override
    public RecentOutgoingPacketsUpdate generate(Message baseMsg) throws CodecException {
        RecentOutgoingPacketsUpdate msg = new RecentOutgoingPacketsUpdate();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
