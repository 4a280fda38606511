/*
 * Null-tolerant equality, plus a reflective lookup of a field by name that searches an object's
 * class and then each superclass.
 */
package com.galvilio.utilities;

import java.lang.reflect.Field;

public class ObjectUtils
{
    public static boolean equals(Object a, Object b)
    {
        return (a == null) ? b == null : a.equals(b);
    }

    public static Field getFirstDeclaredField(final Object obj, final String name)
    {
        Field field = null;

        if (obj == null || name == null) {
            return field;
        }

        Class currClass = obj.getClass();

        while (field == null && currClass != null) {
            try {
                // A failed lookup is swallowed so the loop climbs a level. The nearest declaration
                // wins.
                field = currClass.getDeclaredField(name);
            } catch (Exception ignore) {}

            currClass = currClass.getSuperclass();
        }

        return field;
    }
}
