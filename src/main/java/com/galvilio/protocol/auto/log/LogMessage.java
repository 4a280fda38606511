package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for all log messages
 */

public class LogMessage extends SerializableBase {
    /**
     * Field IDs 1 to 4 belong to the base class. Subclasses use 10 and up, as DiagnosticMessage
     * does.
     */
    public final static int FIELD_ID_TYPE = 1;
    public final static int FIELD_ID_NAME = 2;
    public final static int FIELD_ID_TIME = 3;
    public final static int FIELD_ID_BIT_STORAGE = 4;

    /** The type of this mesage (LogType) (set and not null) */
    private LogType _valType = null;

    /** Name of the source of this message (application name, VPN tunnel name, etc.) (set and not null) */
    private String _valName = null;

    /** The timestamp (milliseconds, UTS) (set and not null) */
    private Long _valTime = null;

    /** Number of bits needed to store the integer values of a given flow. */
    private Integer _valBitStorage = null;

    /**
     * Checks if the The type of this mesage (LogType) has been set
     * @return True if the The type of this mesage (LogType) has been set (value is not null)
     */
    public boolean hasType() {
        return _valType != null;
    }

    /**
     * Gives read-only access to the The type of this mesage (LogType).
     * @return The type of this mesage (LogType)
     */
    public LogType getType() {
        return _valType;
    }

    /**
     * Defines the The type of this mesage (LogType)
     * @param newValue The new value for the The type of this mesage (LogType)
     */
    protected void setType(LogType newValue) {
        // This is protected so that only subclasses, through setupDefines, fix the type a message
        // carries.
        _valType = newValue;
    }

    /**
     * Unsets the The type of this mesage (LogType)
     */
    protected void unsetType() {
        this._valType = null;
    }

    /**
     * Checks if the Name of the source of this message (application name, VPN tunnel name, etc.) has been set
     * @return True if the Name of the source of this message (application name, VPN tunnel name, etc.) has been set (value is not null)
     */
    public boolean hasName() {
        return _valName != null;
    }

    /**
     * Gives read-only access to the Name of the source of this message (application name, VPN tunnel name, etc.).
     * @return Name of the source of this message (application name, VPN tunnel name, etc.)
     */
    public String getName() {
        return _valName;
    }

    /**
     * Defines the Name of the source of this message (application name, VPN tunnel name, etc.)
     * @param newValue The new value for the Name of the source of this message (application name, VPN tunnel name, etc.)
     */
    public void setName(String newValue) {
        _valName = newValue;
    }

    /**
     * Unsets the Name of the source of this message (application name, VPN tunnel name, etc.)
     */
    public void unsetName() {
        this._valName = null;
    }

    /**
     * Checks if the The timestamp (milliseconds, UTS) has been set
     * @return True if the The timestamp (milliseconds, UTS) has been set (value is not null)
     */
    public boolean hasTime() {
        return _valTime != null;
    }

    /**
     * Gives read-only access to the The timestamp (milliseconds, UTS).
     * @return The timestamp (milliseconds, UTS)
     */
    public Long getTime() {
        return _valTime;
    }

    /**
     * Defines the The timestamp (milliseconds, UTS)
     * @param newValue The new value for the The timestamp (milliseconds, UTS)
     */
    public void setTime(Long newValue) {
        _valTime = newValue;
    }

    /**
     * Unsets the The timestamp (milliseconds, UTS)
     */
    public void unsetTime() {
        this._valTime = null;
    }

    /**
     * Checks if the Number of bits needed to store the integer values of a given flow. has been set
     * @return True if the Number of bits needed to store the integer values of a given flow. has been set (value is not null)
     */
    public boolean hasBitStorage() {
        return _valBitStorage != null;
    }

    /**
     * Gives read-only access to the Number of bits needed to store the integer values of a given flow..
     * @return Number of bits needed to store the integer values of a given flow.
     */
    public Integer getBitStorage() {
        return _valBitStorage;
    }

    /**
     * Defines the Number of bits needed to store the integer values of a given flow.
     * @param newValue The new value for the Number of bits needed to store the integer values of a given flow.
     */
    protected void setBitStorage(Integer newValue) {
        _valBitStorage = newValue;
    }

    /**
     * Unsets the Number of bits needed to store the integer values of a given flow.
     */
    protected void unsetBitStorage() {
        this._valBitStorage = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        this._valType = null;
        this._valName = null;
        this._valTime = null;
        this._valBitStorage = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws CodecException {
        // Type, name and time are required for every log message. The bit storage is optional.
        if (!this.hasType())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

        if (!this.hasName())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

        if (!this.hasTime())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupDefines() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_TYPE:
            _valType = LogType.deserializeEnum(hdr, readBuffer);
            // An unknown type value maps to null. Here it is turned into an InvalidData error, not
            // left as an unset type.
            if (_valType == null)
                throw new CodecException(ErrorCode.InvalidData);

            break;

        case FIELD_ID_NAME:
            _valName = Codec.readString(hdr, readBuffer);
            break;

        case FIELD_ID_TIME:
            _valTime = Codec.readLong(hdr, readBuffer);
            break;

        case FIELD_ID_BIT_STORAGE:
            _valBitStorage = Codec.readInteger(hdr, readBuffer);
            break;

        // IDs outside 1 to 4 return false. Subclasses try their own IDs first and fall through to
        // this.
        default:
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // The type is written first and encoded through the enum's raw value.
        if (this.hasType())
            _valType.serializeEnum(writeTo, FIELD_ID_TYPE);

        if (this.hasName())
            Codec.appendField(writeTo, _valName, FIELD_ID_NAME);

        if (this.hasTime())
            Codec.appendField(writeTo, _valTime, FIELD_ID_TIME);

        if (this.hasBitStorage())
            Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
    }

    /**
     * Deserializes (parses) data buffer into this message instance based on an object from one of the base (parent) classes.
     * @param baseMsg Object from one of the base classes, that will be used as a source of data to parse in this message instance.
     * @return The result of the base class deserialization.
     * @throws CodecException If the base class deserialization fails.
     */
    public boolean deserializeFromBase(LogMessage baseMsg) throws CodecException {
        return super.deserializeFromBaseSerializable(baseMsg);
    }

    /**
     * Builds a plain LogMessage. Any subclass fields in the data go unparsed, and the boolean
     * result of deserializeFromBase is ignored.
     */
    public LogMessage generate(LogMessage baseMsg) throws CodecException {
        LogMessage msg = new LogMessage();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
