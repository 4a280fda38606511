package com.galvilio.utilities;

/**
 * An enhanced type-safe enums class that lets assosiate an integer and an additionnal string with each enum type.
 *
 */

public class EnumIntStringValue extends EnumIntValue {

    protected final String valueStr;

    /**
     * The string is used only by toString; equals and hashCode compare only valueInt.
     */
    public EnumIntStringValue(int valueInt, String valueStr) {
        super(valueInt);
        this.valueStr = valueStr;
    }

    @Override
    public String toString() {
        return valueStr;
    }
}
