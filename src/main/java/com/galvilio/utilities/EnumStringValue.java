package com.galvilio.utilities;

/**
 * A type-safe enum that lets assosiate an string with each enum type.
 *
 */

public class EnumStringValue {

    protected final String valueStr;

    public EnumStringValue(String valueStr){
        this.valueStr = valueStr;
    }

    @Override
    public String toString(){
        return valueStr;
    }
}
