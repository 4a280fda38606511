package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An update carrying the statistics of a VOIP call.
 */

public class VoipStatsUpdate extends Update {
    // Message type definition
    public final static Integer DEF_TYPE = Integer.valueOf(312);

    // Field IDs definition
    public final static int FIELD_ID_HOST_ID = 10;
    /**
     * Field IDs 11 to 19 are this message's own. They are read and written alongside the fields of
     * the parent Update, so they must not reuse an ID the parent handles.
     */
    public final static int FIELD_ID_LATENCY = 11;
    public final static int FIELD_ID_JITTER = 12;
    public final static int FIELD_ID_PKT_LOSS = 13;
    public final static int FIELD_ID_MOS = 14;
    public final static int FIELD_ID_AUDIO_LOSS = 15;
    public final static int FIELD_ID_TOTAL_PACKETS = 16;
    public final static int FIELD_ID_UNIQUE_PACKETS = 17;
    public final static int FIELD_ID_TOTAL_DATA = 18;
    public final static int FIELD_ID_UNIQUE_DATA = 19;

    /** The Host Id to which the call was amde (set and not null) */
    private Short _valHostId = null;

    /** Average latency in ms */
    private Integer _valLatency = null;

    /** Average jitter in ms */
    private Integer _valJitter = null;

    /** Average packet loss in % */
    private Byte _valPktLoss = null;

    /** Decibel measurement on the quality of audio */
    private Double _valMos = null;

    /** Audio loss measurement as percentge of errored seconds */
    private Integer _valAudioLoss = null;

    /** Total number of packets received */
    private Integer _valTotalPackets = null;

    /** Number of unique packets received */
    private Integer _valUniquePackets = null;

    /** The total number of bytes recevied (unaccounted for double counting) */
    private Long _valTotalData = null;

    /** The number of unique bytes received (unique packets without duplicates)*/
    private Long _valUniqueData = null;

    /**
     * Checks if the Host Id to which the call was amde has been set
     * @return True if the Host Id to which the call was amde has been set (value is not null)
     */
    public boolean hasHostId() {
        return _valHostId != null;
    }

    /**
     * Gives read-only access to the Host Id to which the call was amde.
     * @return Host Id to which the call was amde
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Defines the Host Id to which the call was amde
     * @param newValue The new value for the Host Id to which the call was amde
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    /**
     * Unsets the Host Id to which the call was amde
     */
    public void unsetHostId() {
        this._valHostId = null;
    }

    /**
     * Checks if the Average latency in ms has been set
     * @return True if the Average latency in ms has been set (value is not null)
     */
    public boolean hasLatency() {
        return _valLatency != null;
    }

    /**
     * Gives read-only access to the Average latency in ms.
     * @return Average latency in ms
     */
    public Integer getLatency() {
        return _valLatency;
    }

    /**
     * Defines the Average latency in ms
     * @param newValue The new value for the Average latency in ms
     */
    public void setLatency(Integer newValue) {
        _valLatency = newValue;
    }

    /**
     * Unsets the Average latency in ms
     */
    public void unsetLatency() {
        this._valLatency = null;
    }

    /**
     * Checks if the Average jitter in ms has been set
     * @return True if the Average jitter in ms has been set (value is not null)
     */
    public boolean hasJitter() {
        return _valJitter != null;
    }

    /**
     * Gives read-only access to the Average jitter in ms.
     * @return Average jitter in ms
     */
    public Integer getJitter() {
        return _valJitter;
    }

    /**
     * Defines the Average jitter in ms
     * @param newValue The new value for the Average jitter in ms
     */
    public void setJitter(Integer newValue) {
        _valJitter = newValue;
    }

    /**
     * Unsets the Average jitter in ms
     */
    public void unsetJitter() {
        this._valJitter = null;
    }

    /**
     * Checks if the Average packet loss in % has been set
     * @return True if the Average packet loss in % has been set (value is not null)
     */
    public boolean hasPktLoss() {
        return _valPktLoss != null;
    }

    /**
     * Gives read-only access to the Average packet loss in %.
     * @return Average packet loss in %
     */
    public Byte getPktLoss() {
        return _valPktLoss;
    }

    /**
     * Defines the Average packet loss in %
     * @param newValue The new value for the Average packet loss in %
     */
    public void setPktLoss(Byte newValue) {
        _valPktLoss = newValue;
    }

    /**
     * Unsets the Average packet loss in %
     */
    public void unsetPktLoss() {
        this._valPktLoss = null;
    }

    /**
     * Checks if the Decibel measurement on the quality of audio has been set
     * @return True if the Decibel measurement on the quality of audio has been set (value is not null)
     */
    public boolean hasMos() {
        return _valMos != null;
    }

    /**
     * Gives read-only access to the Decibel measurement on the quality of audio.
     * @return Decibel measurement on the quality of audio
     */
    public Double getMos() {
        return _valMos;
    }

    /**
     * Defines the Decibel measurement on the quality of audio
     * @param newValue The new value for the Decibel measurement on the quality of audio
     */
    public void setMos(Double newValue) {
        _valMos = newValue;
    }

    /**
     * Unsets the Decibel measurement on the quality of audio
     */
    public void unsetMos() {
        this._valMos = null;
    }

    /**
     * Checks if the Audio loss measurement as percentge of errored seconds has been set
     * @return True if the Audio loss measurement as percentge of errored seconds has been set (value is not null)
     */
    public boolean hasAudioLoss() {
        return _valAudioLoss != null;
    }

    /**
     * Gives read-only access to the Audio loss measurement as percentge of errored seconds.
     * @return Audio loss measurement as percentge of errored seconds
     */
    public Integer getAudioLoss() {
        return _valAudioLoss;
    }

    /**
     * Defines the Audio loss measurement as percentge of errored seconds
     * @param newValue The new value for the Audio loss measurement as percentge of errored seconds
     */
    public void setAudioLoss(Integer newValue) {
        _valAudioLoss = newValue;
    }

    /**
     * Unsets the Audio loss measurement as percentge of errored seconds
     */
    public void unsetAudioLoss() {
        this._valAudioLoss = null;
    }

    /**
     * Checks if the Total number of packets received has been set
     * @return True if the Total number of packets received has been set (value is not null)
     */
    public boolean hasTotalPackets() {
        return _valTotalPackets != null;
    }

    /**
     * Gives read-only access to the Total number of packets received.
     * @return Total number of packets received
     */
    public Integer getTotalPackets() {
        return _valTotalPackets;
    }

    /**
     * Defines the Total number of packets received
     * @param newValue The new value for the Total number of packets received
     */
    public void setTotalPackets(Integer newValue) {
        _valTotalPackets = newValue;
    }

    /**
     * Unsets the Total number of packets received
     */
    public void unsetTotalPackets() {
        this._valTotalPackets = null;
    }

    /**
     * Checks if the Number of unique packets received has been set
     * @return True if the Number of unique packets received has been set (value is not null)
     */
    public boolean hasUniquePackets() {
        return _valUniquePackets != null;
    }

    /**
     * Gives read-only access to the Number of unique packets received.
     * @return Number of unique packets received
     */
    public Integer getUniquePackets() {
        return _valUniquePackets;
    }

    /**
     * Defines the Number of unique packets received
     * @param newValue The new value for the Number of unique packets received
     */
    public void setUniquePackets(Integer newValue) {
        _valUniquePackets = newValue;
    }

    /**
     * Unsets the Number of unique packets received
     */
    public void unsetUniquePackets() {
        this._valUniquePackets = null;
    }

    /**
     * Checks if the The total number of bytes recevied (unaccounted for double counting) has been set
     * @return True if the The total number of bytes recevied (unaccounted for double counting) has been set (value is not null)
     */
    public boolean hasTotalData() {
        return _valTotalData != null;
    }

    /**
     * Gives read-only access to the The total number of bytes recevied (unaccounted for double counting).
     * @return The total number of bytes recevied (unaccounted for double counting)
     */
    public Long getTotalData() {
        return _valTotalData;
    }

    /**
     * Defines the The total number of bytes recevied (unaccounted for double counting)
     * @param newValue The new value for the The total number of bytes recevied (unaccounted for double counting)
     */
    public void setTotalData(Long newValue) {
        _valTotalData = newValue;
    }

    /**
     * Unsets the The total number of bytes recevied (unaccounted for double counting)
     */
    public void unsetTotalData() {
        this._valTotalData = null;
    }

    /**
     * Checks if the The number of unique bytes received (unique packets without duplicates) has been set
     * @return True if the The number of unique bytes received (unique packets without duplicates) has been set (value is not null)
     */
    public boolean hasUniqueData() {
        return _valUniqueData != null;
    }

    /**
     * Gives read-only access to the The number of unique bytes received (unique packets without duplicates).
     * @return The number of unique bytes received (unique packets without duplicates)
     */
    public Long getUniqueData() {
        return _valUniqueData;
    }

    /**
     * Defines the The number of unique bytes received (unique packets without duplicates)
     * @param newValue The new value for the The number of unique bytes received (unique packets without duplicates)
     */
    public void setUniqueData(Long newValue) {
        _valUniqueData = newValue;
    }

    /**
     * Unsets the The number of unique bytes received (unique packets without duplicates)
     */
    public void unsetUniqueData() {
        this._valUniqueData = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        super.clear();
        this._valHostId = null;
        this._valLatency = null;
        this._valJitter = null;
        this._valPktLoss = null;
        this._valMos = null;
        this._valAudioLoss = null;
        this._valTotalPackets = null;
        this._valUniquePackets = null;
        this._valTotalData = null;
        this._valUniqueData = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must equal DEF_TYPE (312) exactly. A message of any other type fails here even
        // if every field of this class is set.
        if (!this.hasType() || !DEF_TYPE.equals(this.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // The host ID is the only required field. All the statistics may be absent and the message
        // still validates.
        if (!this.hasHostId())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        this.setType(DEF_TYPE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // Each field is parsed from a buffer that holds exactly that field. The current offset
        // plus the field size must land exactly on the buffer's end, or the buffer is rejected
        // before any value is read.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A field that appears twice overwrites the earlier value, so the last occurrence wins.
        switch (hdr.fieldId) {
        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(hdr, readBuffer);
            break;

        case FIELD_ID_LATENCY:
            _valLatency = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_JITTER:
            _valJitter = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_PKT_LOSS:
            // The packet loss is read as a Byte, which is signed, so a raw byte above 127 comes
            // back negative.
            _valPktLoss = Codec.readByte(hdr, readBuffer);
            break;

        case FIELD_ID_MOS:
            _valMos = Codec.readDouble(hdr, readBuffer);
            break;

        case FIELD_ID_AUDIO_LOSS:
            _valAudioLoss = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_TOTAL_PACKETS:
            _valTotalPackets = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_UNIQUE_PACKETS:
            _valUniquePackets = Codec.readInteger(hdr, readBuffer);
            break;

        case FIELD_ID_TOTAL_DATA:
            _valTotalData = Codec.readLong(hdr, readBuffer);
            break;

        case FIELD_ID_UNIQUE_DATA:
            _valUniqueData = Codec.readLong(hdr, readBuffer);
            break;

        // Field IDs this class does not know are passed to the parent, which decides whether they
        // are accepted.
        default:
            return super.deserializeField(hdr, readBuffer);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // The parent's fields are written first, then this class's fields in ID order. Unset
        // fields are skipped, so no null is ever passed to appendField.
        super.serializeAllFields(writeTo);

        if (this.hasHostId())
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);

        if (this.hasLatency())
            Codec.appendField(writeTo, _valLatency, FIELD_ID_LATENCY);

        if (this.hasJitter())
            Codec.appendField(writeTo, _valJitter, FIELD_ID_JITTER);

        if (this.hasPktLoss())
            Codec.appendField(writeTo, _valPktLoss, FIELD_ID_PKT_LOSS);

        if (this.hasMos())
            Codec.appendField(writeTo, _valMos, FIELD_ID_MOS);

        if (this.hasAudioLoss())
            Codec.appendField(writeTo, _valAudioLoss, FIELD_ID_AUDIO_LOSS);

        if (this.hasTotalPackets())
            Codec.appendField(writeTo, _valTotalPackets, FIELD_ID_TOTAL_PACKETS);

        if (this.hasUniquePackets())
            Codec.appendField(writeTo, _valUniquePackets, FIELD_ID_UNIQUE_PACKETS);

        if (this.hasTotalData())
            Codec.appendField(writeTo, _valTotalData, FIELD_ID_TOTAL_DATA);

        if (this.hasUniqueData())
            Codec.appendField(writeTo, _valUniqueData, FIELD_ID_UNIQUE_DATA);
    }

    /**
     * Deserializes (parses) data buffer into this message instance based on an object from one of the base (parent) classes.
     * @param baseMsg Object from one of the base classes, that will be used as a source of data to parse in this message instance.
     * @return The result of the base class deserialization.
     * @throws CodecException If baseMsg is null, if its type does not match this message's type,
     *         or if the base class deserialization fails.
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        // The base message must already carry type 312. This rejects converting a base message of
        // another type into this class.
        if (baseMsg == null)
           throw new CodecException(ErrorCode.InvalidParameter);

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public VoipStatsUpdate generate(Message baseMsg) throws CodecException {
        VoipStatsUpdate msg = new VoipStatsUpdate();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
