/*
 * Converts protocol fields to and from bytes. Reading takes two steps: readField decodes the
 * 7-byte header and leaves the buffer at the payload, then a typed read checks the header's size
 * and decodes the payload. Writing emits the header and then the payload. Scalars are fixed-size
 * big-endian, strings are UTF-8 with the var-len flag, addresses are their raw 4 or 16 bytes, and
 * nested structs are the child's bytes. Every read is bounds-checked first and throws
 * IncompleteData instead of reading past the data.
 */
package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

/**
 * Wire format of the protocol. Each field is a 7-byte big-endian header (u16 field id, u8 flags,
 * u32 payload size) followed by the payload. Only strings carry the var-len flag.
 */
public class Codec
{
    private static final int FLAG_VAR_LEN = 0x1;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class FieldHeader
    {
        public int fieldId;
        public int fieldSize;
        private boolean varLen;

        public boolean isVarLen()
        {
            return varLen;
        }
    }

    /**
     * Reads one field header and leaves the buffer at the field's payload.
     */
    public static FieldHeader readField(ReadBuffer readBuffer) throws CodecException
    {
        FieldHeader hdr = new FieldHeader();
        hdr.fieldId = (int) readUnsigned(readBuffer, 2);
        int flags = (int) readUnsigned(readBuffer, 1);
        long size = readUnsigned(readBuffer, 4);

        // Any flag bit other than FLAG_VAR_LEN is rejected, so flags 0 and 1 pass and 2 or 3 throw
        // ProtocolError.
        if ((flags & ~FLAG_VAR_LEN) != 0) throw new CodecException(ErrorCode.ProtocolError);
        hdr.varLen = flags == FLAG_VAR_LEN;
        // The u32 size can reach 4294967295, and anything above 2147483647 would turn negative as
        // an int, so a fieldSize set here is never negative.
        if (size > Integer.MAX_VALUE) throw new CodecException(ErrorCode.InvalidParameter);

        hdr.fieldSize = (int) size;
        return hdr;
    }

    public static Byte readByte(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        // The narrowing cast restores signed values: a stored 0xFF is read as 255 and becomes
        // (byte) -1, which matches appendScalar writing the low byte of -1.
        return (byte) readScalar(hdr, readBuffer, 1);
    }

    public static Short readShort(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        return (short) readScalar(hdr, readBuffer, 2);
    }

    public static Integer readInteger(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        return (int) readScalar(hdr, readBuffer, 4);
    }

    public static Long readLong(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        return readScalar(hdr, readBuffer, 8);
    }

    public static Float readFloat(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        return Float.intBitsToFloat((int) readScalar(hdr, readBuffer, 4));
    }

    public static Double readDouble(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        return Double.longBitsToDouble(readScalar(hdr, readBuffer, 8));
    }

    public static String readString(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        return new String(readBytes(hdr, readBuffer), UTF8);
    }

    public static InetAddress readInetAddress(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        // The length is checked before any byte is consumed, so a wrong size leaves the buffer
        // offset unchanged.
        if (hdr.fieldSize != 4 && hdr.fieldSize != 16) throw new CodecException(ErrorCode.InvalidDataSize);

        try {
            return InetAddress.getByAddress(readBytes(hdr, readBuffer));
        } catch (UnknownHostException e) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
    }

    public static void appendField(OutputStream writeTo, Byte value, int fieldId) throws IOException, CodecException
    {
        appendScalar(writeTo, value, 1, fieldId);
    }

    public static void appendField(OutputStream writeTo, Short value, int fieldId) throws IOException, CodecException
    {
        appendScalar(writeTo, value, 2, fieldId);
    }

    public static void appendField(OutputStream writeTo, Integer value, int fieldId) throws IOException, CodecException
    {
        appendScalar(writeTo, value, 4, fieldId);
    }

    public static void appendField(OutputStream writeTo, Long value, int fieldId) throws IOException, CodecException
    {
        appendScalar(writeTo, value, 8, fieldId);
    }

    public static void appendField(OutputStream writeTo, Float value, int fieldId) throws IOException, CodecException
    {
        // A null value passes through to appendScalar, which throws InvalidParameter; otherwise
        // only the raw bits are written, for example 1.0f as 0x3F800000.
        appendScalar(writeTo, value == null ? null : Float.floatToIntBits(value), 4, fieldId);
    }

    public static void appendField(OutputStream writeTo, Double value, int fieldId) throws IOException, CodecException
    {
        appendScalar(writeTo, value == null ? null : Double.doubleToLongBits(value), 8, fieldId);
    }

    public static void appendField(OutputStream writeTo, String value, int fieldId) throws IOException, CodecException
    {
        if (value == null) throw new CodecException(ErrorCode.InvalidParameter);
        appendBytes(writeTo, value.getBytes(UTF8), FLAG_VAR_LEN, fieldId);
    }

    public static void appendField(OutputStream writeTo, InetAddress value, int fieldId) throws IOException, CodecException
    {
        if (value == null) throw new CodecException(ErrorCode.InvalidParameter);
        // getAddress yields 4 or 16 bytes, the only lengths readInetAddress accepts.
        appendBytes(writeTo, value.getAddress(), 0, fieldId);
    }

    /**
     * Writes a nested struct: value holds the child's serialized fields.
     */
    public static void appendField(OutputStream writeTo, ByteArrayOutputStream value, int fieldId) throws IOException, CodecException
    {
        if (value == null) throw new CodecException(ErrorCode.InvalidParameter);
        // The child's bytes become this field's payload with flags 0, and the header size is their
        // length.
        appendBytes(writeTo, value.toByteArray(), 0, fieldId);
    }

    private static long readScalar(FieldHeader hdr, ReadBuffer readBuffer, int size) throws CodecException
    {
        // The size must match exactly: an Integer read from a 2-byte field throws InvalidDataSize
        // instead of widening.
        if (hdr.fieldSize != size) throw new CodecException(ErrorCode.InvalidDataSize);
        return readUnsigned(readBuffer, size);
    }

    private static byte[] readBytes(FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        // readField never yields a negative size, but a header built elsewhere might.
        if (hdr.fieldSize < 0) throw new CodecException(ErrorCode.InvalidParameter);
        checkAvailable(readBuffer, hdr.fieldSize);

        byte[] ret = new byte[hdr.fieldSize];
        // The copy starts at the current offset and then the offset advances, so the next read
        // starts right after this payload.
        System.arraycopy(readBuffer.getBuffer(), readBuffer.getOffset(), ret, 0, ret.length);
        readBuffer.incOffset(ret.length);
        return ret;
    }

    private static long readUnsigned(ReadBuffer readBuffer, int size) throws CodecException
    {
        checkAvailable(readBuffer, size);

        long ret = 0;
        for (int i = 0; i < size; i++) {
            // Bytes accumulate most significant first, so 0x01 0x02 gives 258. The mask stops
            // negative bytes from sign-extending. With size 8 the top bit lands in the sign bit,
            // so readLong can return negative values.
            ret = (ret << 8) | (readBuffer.readByte() & 0xFF);
        }
        return ret;
    }

    private static void checkAvailable(ReadBuffer readBuffer, int size) throws CodecException
    {
        if (readBuffer == null) throw new CodecException(ErrorCode.InvalidParameter);
        // The end is the smaller of the declared size and the array length, so an overstated size
        // cannot index past the array.
        int end = Math.min(readBuffer.getSize(), readBuffer.getBuffer().length);
        // The long cast keeps offset plus size from overflowing int near Integer.MAX_VALUE.
        if ((long) readBuffer.getOffset() + size > end) throw new CodecException(ErrorCode.IncompleteData);
    }

    private static void appendScalar(OutputStream writeTo, Number value, int size, int fieldId) throws IOException, CodecException
    {
        if (value == null) throw new CodecException(ErrorCode.InvalidParameter);

        writeHeader(writeTo, fieldId, 0, size);
        // A negative Short of -2 has longValue 0xFFFFFFFFFFFFFFFE, and writeUnsigned keeps only
        // the low two bytes, 0xFF 0xFE.
        writeUnsigned(writeTo, value.longValue(), size);
    }

    private static void appendBytes(OutputStream writeTo, byte[] data, int flags, int fieldId) throws IOException
    {
        // The payload length is written into the header as a u32 before the bytes themselves.
        writeHeader(writeTo, fieldId, flags, data.length);
        writeTo.write(data);
    }

    private static void writeHeader(OutputStream writeTo, int fieldId, int flags, int size) throws IOException
    {
        writeUnsigned(writeTo, fieldId, 2);
        writeUnsigned(writeTo, flags, 1);
        writeUnsigned(writeTo, size, 4);
    }

    private static void writeUnsigned(OutputStream writeTo, long value, int size) throws IOException
    {
        for (int i = size - 1; i >= 0; i--) {
            // write(int) keeps only the low 8 bits, so shifting by 8*i emits one byte at a time
            // from the most significant; size 2 with value 258 writes 0x01 then 0x02.
            writeTo.write((int) (value >>> (8 * i)));
        }
    }
}
