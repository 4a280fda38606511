package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of every generated struct: a message is its fields, base class first, and absent fields
 * are not written.
 */
public abstract class Serializable
{
    public abstract void clear();

    public abstract void validate() throws CodecException;

    public abstract void setupDefines();

    /**
     * readBuffer ends exactly at the field's end. Returns false for a field id no class knows.
     */
    protected abstract boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException;

    protected abstract void serializeAllFields(OutputStream writeTo) throws IOException, CodecException;

    public void serializeData(OutputStream writeTo) throws IOException, CodecException
    {
        // setupDefines() must run before the fields are written, or fields would go out as they
        // were before it ran.
        setupDefines();
        serializeAllFields(writeTo);
    }

    /**
     * Reads fields from the buffer's offset up to its size, an end index. Unknown fields are
     * skipped, and make the result false.
     */
    public boolean deserializeData(ReadBuffer readBuffer) throws CodecException
    {
        if (readBuffer == null) throw new CodecException(ErrorCode.InvalidParameter);

        boolean allKnown = true;
        // getSize() is an end index, not a length counted from the offset.
        while (readBuffer.getOffset() < readBuffer.getSize()) {
            Codec.FieldHeader hdr = Codec.readField(readBuffer);
            int off = readBuffer.getOffset();
            // The payload must fit within this buffer's end, not just the array, so a nested field
            // cannot reach past its parent.
            if ((long) off + hdr.fieldSize > readBuffer.getSize()) throw new CodecException(ErrorCode.IncompleteData);

            // The sub-buffer ends at the field's end, so deserializeField cannot read into the
            // next field.
            if (!deserializeField(hdr, new ReadBuffer(readBuffer.getBuffer(), off, off + hdr.fieldSize))) {
                allKnown = false;
            }
            // The offset advances by the declared size whatever deserializeField consumed; this is
            // also how unknown fields are skipped.
            readBuffer.incOffset(hdr.fieldSize);
        }
        return allKnown;
    }
}
