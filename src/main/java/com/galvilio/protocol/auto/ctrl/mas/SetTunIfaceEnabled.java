package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message to enable / disable TUN interface.
 */
public class SetTunIfaceEnabled extends Request
{

    /**
     * Type code of this request. It has no field IDs of its own because the flag lives in the
     * parent's bit storage.
     */
    public static final Integer DEF_TYPE = 0xCC;

    /**
     * @return True if the message has a enabled field. False otherwise.
     */
    public boolean hasEnabled()
    {
        // Bit 8 of the bit storage marks "enabled is set" and bit 9 holds the value. For example,
        // 0x300 means set and true, and 0x100 means set and false.
        return (hasBitStorage() && (((getBitStorage() >> 8) & 0x01) == 1));
    }

    /**
     * @return The enabled field or the default value (false) if the field is not set.
     */
    public Boolean getEnabled()
    {
        // If bit 8 is clear, the answer is false whatever bit 9 holds.
        return (!hasEnabled() ? false : (((getBitStorage() >> 9) & 0x01) == 1));
    }

    /**
     * Sets the enabled field to the specified bit.
     * @param newValue The new bit value.
     */
    public void setEnabled(Boolean newValue)
    {

        int curVal;

        if (hasBitStorage())
        {
            curVal = getBitStorage();
        }
        else
        {
            // With no storage yet, the update starts from zero so the other bits stay clear.
            curVal = 0x0;
        }

        if (newValue)
        {
            // 0x0300 sets both the presence bit 8 and the value bit 9.
            setBitStorage(curVal | 0x0300);
        }
        else
        {
            // 0xFFFFFDFF clears only bit 9, then 0x100 sets bit 8. The field is then present with
            // the value false, and all other bits are kept.
            setBitStorage((curVal & 0xFFFFFDFF) | 0x00000100);
        }
    }

    /**
     * Unsets the enabled field bit.
     */
    public void unsetEnabled()
    {
        if (hasBitStorage())
        {
            // 0xFFFFFCFF clears bits 8 and 9 together and leaves the other bits unchanged.
            setBitStorage(getBitStorage() & 0xFFFFFCFF);
        }
    }

    /**
     * Resets the state of the object (it clears all of the fields).
     * This method is automatically called from the parent generate() and deserialize() methods.
     */
    public void clear()
    {
        super.clear();

    }

    /**
     * This method goes through all of the fields and validates them against our specification.
     * (i.e. it is possible to deserialize data where fields are corrupted, but not match the spec.)
     * @throws CodecException
     */
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The flag is required, so a message whose presence bit is clear fails validation.
        if (!hasEnabled())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // No need to validate sub-messages because they are always deserialized when they are parsed.
        // Fields that are set are already valid.
    }

    /**
     * Sets all of the fields defined by the message definition (fields with default values).
     * This method is called automatically when the generate() method is called.
     */
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    /**
     * Deserialize a single field (next field is already loaded when this method is called).
     * @param hdr The header of the field that was loaded.
     * @param readBuffer The array with the data. The next field already has its header removed.
     * @return False if the field with this field ID is not defined for the parent header.
     * @throws CodecException (ErrorCode.ProtocolError) When field is malformed, but the data is being skipped;
     *                        (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *                        a required field is missing; (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value.
     */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        if ((readBuffer == null)
            || (hdr.fieldSize < 0)
            || (readBuffer.getOffset() < 0)
            || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // No fields of its own are parsed here. Every field is handled by the parent, after the
        // same size check used by the other requests.
        return super.deserializeField(hdr, readBuffer);
    }

    /**
     * Serializes all of the fields to a stream, without encapsulation header.
     * @param writeTo The stream where the data should be written (at the current buffer offset).
     *     This stream should be ready to write data - i.e. its buffer should be able to store
     *     the specified number of bytes.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

    }

    /**
     * Deserializes data from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @return false If an unrecognized optional field was found.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a SetTunIfaceEnabled message object from a base message ("Downcast").
     * Note: the base message has to have already deserialized its message header (which includes header fields).
     * @param baseMsg The message that should be "downcasted" to this message.
     * @throws CodecException (ErrorCode.ProtocolError) When message is malformed, but the data is being skipped;
     *     (ErrorCode.InvalidParameter) if params are wrong; (ErrorCode.RequiredFieldNotSet) when
     *     a required field is missing; (ErrorCode.InvalidData) when one of the data field values was invalid;
     *     (ErrorCode.DefinedValueMismatch) when a defined field has a wrong value -
     *     note that when this method is called, the data is probably corrupted, not from an incompatible sender.
     */
    public SetTunIfaceEnabled generate(Message baseMsg) throws CodecException
    {
        SetTunIfaceEnabled msg = new SetTunIfaceEnabled();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }

}
