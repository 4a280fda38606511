/*
 * Wraps an int so enum-like constants can be ordered, hashed and compared by that number alone;
 * compareTo, equals and hashCode all read only valueInt.
 */
package com.galvilio.utilities;

/**
 * A type-safe enum that lets assosiate an integer value with each enum type.
 *
 */

public class EnumIntValue
        implements Comparable
{
    protected final int valueInt;

    public EnumIntValue(int valueInt)
    {
            this.valueInt = valueInt;
    }

    public int value(){
        return valueInt;
    }

    @Override
    public int compareTo(Object o) {
        EnumIntValue other = (EnumIntValue)o;
        // Three-way comparison, e.g. 3 against 5 gives -1; any argument that is not an
        // EnumIntValue fails the cast above.
        return valueInt < other.valueInt ? -1 : valueInt > other.valueInt ? 1 : 0;
    }

    @Override
    public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A value of 7 hashes to 31 + 7 = 38.
            result = prime * result + valueInt;
            return result;
    }

    @Override
    public boolean equals(Object obj) {
            if (this == obj)
                    return true;
            if (obj == null)
                    return false;
            // An EnumIntStringValue never equals a plain EnumIntValue, even with the same number.
            if (getClass() != obj.getClass())
                    return false;
            EnumIntValue other = (EnumIntValue) obj;
            if (valueInt != other.valueInt) {
                    return false;
            }
            return true;
    }
}
