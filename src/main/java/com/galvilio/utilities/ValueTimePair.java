package com.galvilio.utilities;

/**
 * Class that represents a class which is a time value pair
 */
public class ValueTimePair
{
    /**
     * Value
     */
    private float value;

    /**
     * Time (epoch)
     */
    private long timestamp;

    /**
     * Constructor
     *
     * @param valueInit Initial value
     * @param timestampInit Initial time stamp
     */
    public ValueTimePair(Float valueInit, Long timestampInit)
    {
        // Unboxing a null argument throws NullPointerException.
        value = valueInit;
        timestamp = timestampInit;
    }

    /**
     * Method to get the value
     */
    public Float getValue()
    {
        return value;
    }

    /**
     * Method to get the timestamp
     */
    public Long getTimestamp()
    {
        return timestamp;
    }

}
