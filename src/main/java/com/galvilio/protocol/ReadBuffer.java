/*
 * Wraps a byte array with a read cursor and a size, for sequential byte reads.
 */
package com.galvilio.protocol;

public class ReadBuffer
{
    private byte[] buffer = null;
    private int offset = 0;
    private int size = 0;

    public ReadBuffer()
    {
    }

    public ReadBuffer(byte[] buf, int off, int sz)
    {
        buffer = buf;
        offset = off;
        size = sz;
    }

    public ReadBuffer(byte[] buf)
    {
        buffer = buf;
        offset = 0;
        size = buf.length;
    }

    /**
     * Shares the same array but copies cursor and size, so each reads on independently.
     */
    public ReadBuffer(ReadBuffer rhs)
    {
        buffer = rhs.buffer;
        offset = rhs.offset;
        size = rhs.size;
    }

    public byte[] getBuffer()
    {
        return buffer;
    }

    public byte readByte()
    {
        // Returns the byte at the cursor, then moves it one on; size is not checked here.
        return buffer[offset++];
    }

    public int getOffset()
    {
        return offset;
    }

    public void incOffset(int inc)
    {
        offset += inc;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int sz)
    {
        size = sz;
    }
}
