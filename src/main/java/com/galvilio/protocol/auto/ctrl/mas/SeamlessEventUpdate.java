/*
 * Defines the update message with subtype 314, which reports an event for a host. It holds a
 * required host id, event type and scheduler, an optional selected interface, and an optional
 * replication flag packed into bits of the inherited bit storage. deserializeField reads numbered
 * fields one header at a time, dispatching on field id and passing unknown ids to Update.
 * serializeAllFields writes the base fields first, then fields 10 to 13 in order. validate and
 * deserializeFromBase both insist on the subtype, and generate fills a new instance from a base
 * message.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

public class SeamlessEventUpdate extends Update {
    public SeamlessEventUpdate() {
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
    // Field: 10 - hostId
    //

    public static final int FIELD_ID_HOST_ID = 10;
    /**
     * Null means absent; hasHostId and validate rely on this, and the other object fields follow
     * the same convention.
     */
    private Short _valHostId = null;

    public boolean hasHostId() {
        return _valHostId != null;
    }

    public Short getHostId() {
        return _valHostId;
    }

    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    public void unsetHostId() {
        _valHostId = null;
    }

    //
    // Field: 11 - eventType
    //

    public enum EventType {
        /**
         * Each constant carries the integer sent on the wire, and createFromRaw must map the same
         * numbers back to the same constants.
         */
        Unknown(0),
        BadQuality(1),
        BadQualityTrend(2),
        GoodQualityTrend(3),
        NetworkLoss(4),
        NewNetwork(5),
        NetworkTest(6),
        NoGoodNetwork(7),
        ReplicationEnded(8),
        NetworkSlow(9),
        ;

        /**
         * The wire number that serializeEnum writes for this constant.
         */
        private final Integer value;

        /**
         * Unknown (wire value 0) is a real constant, distinct from an unmapped number, which
         * createFromRaw turns into null.
         */
        public static EventType getDefault() {
            return Unknown;
        }

        public static EventType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            // The field is read as an integer and then mapped, so the encoding carries the number,
            // not the name.
            Integer tmpVal = Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        public static EventType createFromRaw(Integer rawValue) {
            EventType value;
            switch (rawValue) {
                case 0:
                    value = EventType.Unknown;
                    break;

                case 1:
                    value = EventType.BadQuality;
                    break;

                case 2:
                    value = EventType.BadQualityTrend;
                    break;

                case 3:
                    value = EventType.GoodQualityTrend;
                    break;

                case 4:
                    value = EventType.NetworkLoss;
                    break;

                case 5:
                    value = EventType.NewNetwork;
                    break;

                case 6:
                    value = EventType.NetworkTest;
                    break;

                case 7:
                    value = EventType.NoGoodNetwork;
                    break;

                case 8:
                    value = EventType.ReplicationEnded;
                    break;

                case 9:
                    value = EventType.NetworkSlow;
                    break;

                // Numbers outside 0 to 9 give null instead of an exception; deserializeField turns
                // that null into InvalidData.
                default:
                    value = null;
            }

            return value;
        }

        public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
            // Writes the constant's wire number under the given field id, e.g. NetworkLoss is
            // written as 4.
            Codec.appendField(writeTo, value, fieldId);
        }

        /** @return Name of this enum value */
        @Override
        public String toString() {
            switch (this) {
                case Unknown:
                    return "Unknown";

                case BadQuality:
                    return "BadQuality";

                case BadQualityTrend:
                    return "BadQualityTrend";

                case GoodQualityTrend:
                    return "GoodQualityTrend";

                case NetworkLoss:
                    return "NetworkLoss";

                case NewNetwork:
                    return "NewNetwork";

                case NetworkTest:
                    return "NetworkTest";

                case NoGoodNetwork:
                    return "NoGoodNetwork";

                case ReplicationEnded:
                    return "ReplicationEnded";

                case NetworkSlow:
                    return "NetworkSlow";

                default:
                    return "Unknown";
            }
        }

        private EventType(int value) {
            this.value = value;
        }
    }

    public static final int FIELD_ID_EVENT_TYPE = 11;
    private EventType _valEventType = null;

    public boolean hasEventType() {
        return _valEventType != null;
    }

    public EventType getEventType() {
        return _valEventType;
    }

    public void setEventType(EventType newValue) {
        _valEventType = newValue;
    }

    public void unsetEventType() {
        _valEventType = null;
    }

    //
    // Field: 12 - selectedIface
    //

    public static final int FIELD_ID_SELECTED_IFACE = 12;
    /**
     * Optional: validate does not require it.
     */
    private Byte _valSelectedIface = null;

    public boolean hasSelectedIface() {
        return _valSelectedIface != null;
    }

    public Byte getSelectedIface() {
        return _valSelectedIface;
    }

    public void setSelectedIface(Byte newValue) {
        _valSelectedIface = newValue;
    }

    public void unsetSelectedIface() {
        _valSelectedIface = null;
    }

    //
    // Field: isReplicating
    //

    // The bit numbers:
    static protected final int F_IS_REPLICATING_IS_SET_IDX = 8;
    /**
     * The replication flag has no field id. Bit 8 of the inherited bit storage marks it present
     * and bit 9 holds its value, so it is written wherever the base class writes that storage.
     */
    static protected final int F_IS_REPLICATING_VALUE_IDX = 9;

    public boolean hasIsReplicating() {
        return hasBitStorage() &&
               (((getBitStorage().intValue() >> F_IS_REPLICATING_IS_SET_IDX) & 1) == 1);
    }

    public Boolean getIsReplicating() {
        // An absent flag reads as false; use hasIsReplicating to tell absent from false.
        return !hasIsReplicating() ? Boolean.valueOf(false) : Boolean
                .valueOf(((getBitStorage().intValue() >> F_IS_REPLICATING_VALUE_IDX) & 1) == 1);
    }

    public void setIsReplicating(Boolean newValue) {
        int curVal = 0;

        if (hasBitStorage()) {
            curVal = getBitStorage();
        }

        // True adds both bits (0x300). False clears bit 9 and sets bit 8, so storage 0x300 becomes
        // 0x100. Other bits in storage are kept either way.
        if (newValue) {
            setBitStorage(curVal | (1 << F_IS_REPLICATING_VALUE_IDX) | (1 << F_IS_REPLICATING_IS_SET_IDX));
        }
        else {
            setBitStorage((curVal & ~(1 << F_IS_REPLICATING_VALUE_IDX)) | (1 << F_IS_REPLICATING_IS_SET_IDX));
        }
    }

    public void unsetIsReplicating() {
        if (hasBitStorage()) {
            // Clears both bits and keeps the rest; nothing happens when there is no storage.
            setBitStorage(getBitStorage().intValue() & ~((1 << F_IS_REPLICATING_VALUE_IDX) | (1 << F_IS_REPLICATING_IS_SET_IDX)));
        }
    }

    //
    // Field: 13 - scheduler
    //

    public static final int FIELD_ID_SCHEDULER = 13;
    private Scheduler _valScheduler = null;

    public boolean hasScheduler() {
        return _valScheduler != null;
    }

    public Scheduler getScheduler() {
        return _valScheduler;
    }

    public void setScheduler(Scheduler newValue) {
        _valScheduler = newValue;
    }

    public void unsetScheduler() {
        _valScheduler = null;
    }

    /** Clears all attributes of this message */
    @Override
    public void clear() {
        super.clear();

        // Only the object fields are reset here; the replication bits live in the bit storage and
        // are not touched in this method.
        _valHostId = null;
        _valEventType = null;
        _valSelectedIface = null;
        _valScheduler = null;
    }

    /**
     * Checks if all required fields are set and if we can deserialize this type of mesage
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The subtype is checked before the required fields, so a wrong type reports
        // DefinedValueMismatch first.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasEventType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // The selected interface and the replication flag are optional, so neither is checked.
        if (!hasScheduler()) {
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

        // The explicit check still applies when assertions are off. The field must end exactly at
        // the buffer's end: offset 4 and fieldSize 2 pass only for size 6.
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean success = true;

        // Each known id is decoded into its own slot; a repeated id overwrites the earlier value.
        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID:
                // Reading <Short>
                _valHostId = Codec.readShort(hdr, readBuffer);
                break;

            case FIELD_ID_EVENT_TYPE:
                // Reading <SeamlessEventUpdate.EventType>
                _valEventType = EventType.deserializeEnum(hdr, readBuffer);
                // An event number with no constant is rejected rather than stored as null, which
                // would otherwise make the field look absent.
                if (_valEventType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;

            case FIELD_ID_SELECTED_IFACE:
                // Reading <Byte>
                _valSelectedIface = Codec.readByte(hdr, readBuffer);
                break;

            case FIELD_ID_SCHEDULER:
                // Reading <Scheduler>
                _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
                // A null result from the Scheduler mapping is rejected in the same way.
                if (_valScheduler == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                break;

            default:
                // Any id not listed above goes to Update, and its result becomes this method's
                // result.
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

        // Absent fields are skipped, so they are left out of the encoding rather than written as
        // defaults.
        if (hasHostId()) {
            // Adding <Short>
            Codec.appendField(writeTo, this._valHostId, FIELD_ID_HOST_ID);
        }

        if (hasEventType()) {
            // Adding <SeamlessEventUpdate.EventType>
            this._valEventType.serializeEnum(writeTo, FIELD_ID_EVENT_TYPE);
        }

        if (hasSelectedIface()) {
            // Adding <Byte>
            Codec.appendField(writeTo, this._valSelectedIface, FIELD_ID_SELECTED_IFACE);
        }

        if (hasScheduler()) {
            // Adding <Scheduler>
            this._valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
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

        // Rejecting other subtypes before copying keeps a base message of another type from being
        // read as this one.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    // The subtype value for this message
    public static final Integer DEF_TYPE = 314;

    /**
     * Generates a new instance of this type of message.
     */
    @Override
    public SeamlessEventUpdate generate(Message baseMsg) throws CodecException {
        // The new instance's own fields start null, so after deserializeFromBase it holds only
        // what the base message supplied.
        SeamlessEventUpdate msg = new SeamlessEventUpdate();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
