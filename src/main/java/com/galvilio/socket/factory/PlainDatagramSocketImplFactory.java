package com.galvilio.socket.factory;

import java.lang.reflect.Constructor;
import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;

/**
 * A factory class to create plain DatagramSocketImpl instances.
 *
 * @see java.net.PlainDatagramSocketImpl
 */
public class PlainDatagramSocketImplFactory
        implements DatagramSocketImplFactory
{
    /**
     * The actual factory that will be used.
     * If the factory is not supported by the system, this field will be null.
     */
    public static PlainDatagramSocketImplFactory INSTANCE;

    /**
     * Store the class used by the factory
     */
    private final Class plainDatagramSocketImplClass;

    /*
     * If we can get this class internally (PlainDatagramSocketImpl), we can create plain DatagramSocketImpl objects
     */
    static {
        // Any lookup failure leaves this null, which sets INSTANCE to null. Callers test INSTANCE
        // for null to find out whether the factory is supported.
        Class plainDatagramSocketImplClass=null;

        try {
            plainDatagramSocketImplClass = getPlainDatagramSocketImplClass();
        } catch (Exception e) {
            //We don't care too much... declare this unsupported
        }

        if (plainDatagramSocketImplClass == null) {
            INSTANCE = null;
        }
        else {
            INSTANCE = new PlainDatagramSocketImplFactory(plainDatagramSocketImplClass);
        }
    }

    private PlainDatagramSocketImplFactory(Class plainDatagramSocketImplClass)
    {
        this.plainDatagramSocketImplClass=plainDatagramSocketImplClass;
    }

    /**
     * @return The PlainDatagramSocketImpl class
     * @throws ClassNotFoundException If the class could not be found
     */
    private static Class getPlainDatagramSocketImplClass() throws ClassNotFoundException
    {
        // Loads a non-public JDK class by name through the system loader and initializes it.
        return Class.forName("java.net.PlainDatagramSocketImpl", true, ClassLoader.getSystemClassLoader());
    }

    @Override
    public DatagramSocketImpl createDatagramSocketImpl()
    {
        DatagramSocketImpl impl;

        try {
            Constructor constructor = plainDatagramSocketImplClass.getDeclaredConstructor();

            // Needed because the constructor of the loaded class is not public.
            constructor.setAccessible(true);

            // On any reflection failure this returns null rather than throwing, so callers must
            // check the result.
            impl = (DatagramSocketImpl) constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();

            impl = null;
        }

        return impl;
    }
}
