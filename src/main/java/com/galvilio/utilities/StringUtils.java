package com.galvilio.utilities;

public class StringUtils
{
    /**
     * Returns the first n characters of s; s must be at least n characters long.
     */
    public static String truncate(String s, int n)
    {
        // Throws StringIndexOutOfBoundsException if n is negative or greater than s.length().
        return s.substring(0, n);
    }
}
