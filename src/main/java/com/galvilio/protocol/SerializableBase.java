package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

/**
 * A struct that can be decoded first as its base class, then re-parsed as the derived class
 * that its type field names.
 */
public abstract class SerializableBase extends Serializable
{
    private byte[] rawData = null;

    public boolean deserializeBase(ReadBuffer readBuffer) throws CodecException
    {
        if (readBuffer == null) throw new CodecException(ErrorCode.InvalidParameter);

        int start = readBuffer.getOffset();
        int end = readBuffer.getSize();
        // The range is checked before copying; a bad range would otherwise throw from arraycopy
        // instead of giving a CodecException.
        if (start < 0 || end < start || end > readBuffer.getBuffer().length) throw new CodecException(ErrorCode.IncompleteData);

        // Keeps a copy of the bytes so a derived class can parse them again after the buffer is
        // reused.
        rawData = new byte[end - start];
        System.arraycopy(readBuffer.getBuffer(), start, rawData, 0, rawData.length);
        return deserializeData(readBuffer);
    }

    protected boolean deserializeFromBaseSerializable(SerializableBase base) throws CodecException
    {
        if (base == null || base.rawData == null) throw new CodecException(ErrorCode.InvalidParameter);

        // Cleared first, so no field from an earlier parse survives.
        clear();
        // The base's array is shared, not copied, and parsed again from index 0 to its full
        // length.
        rawData = base.rawData;
        return deserializeData(new ReadBuffer(rawData));
    }
}
