package com.galvilio.socket.factory;

import java.lang.reflect.Constructor;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * A factory class to create plain SocketImpl instances.
 *
 * @see java.net.PlainSocketImpl
 */
public class PlainSocketImplFactory
        implements SocketImplFactory
{
    /**
     * The actual factory that will be used.
     * If the factory is not supported by the system, this field will be null.
     */
    public static PlainSocketImplFactory INSTANCE;

    /**
     * Store the class used by the factory
     */
    private final Class plainSocketImplClass;

    /*
     * If we can get this class internally (PlainSocketImpl), we can create plain SocketImpl objects
     */
    static {
        // Any lookup failure leaves this null, which sets INSTANCE to null. Callers test INSTANCE
        // for null to find out whether the factory is supported.
        Class plainSocketImplClass=null;

        try {
            plainSocketImplClass = getPlainSocketImplClass();
        } catch (Exception e) {
            //We don't care too much... declare this unsupported
        }

        if (plainSocketImplClass == null) {
            INSTANCE = null;
        }
        else {
            INSTANCE = new PlainSocketImplFactory(plainSocketImplClass);
        }
    }

    /**
     * Subclasses can use this constructor; unlike the static setup, it throws if the class is
     * missing.
     */
    protected PlainSocketImplFactory() throws ClassNotFoundException
    {
        this(getPlainSocketImplClass());
    }

    private PlainSocketImplFactory(Class plainSocketImplClass)
    {
        this.plainSocketImplClass=plainSocketImplClass;
    }

    /**
     * @return The PlainSocketImpl class
     * @throws ClassNotFoundException If the class could not be found
     */
    private static Class getPlainSocketImplClass() throws ClassNotFoundException
    {
        // Loads a non-public JDK class by name through the system loader and initializes it.
        return Class.forName("java.net.PlainSocketImpl", true, ClassLoader.getSystemClassLoader());
    }


    @Override
    public SocketImpl createSocketImpl()
    {
        SocketImpl impl;

        try {
            Constructor constructor = plainSocketImplClass.getDeclaredConstructor();

            // Needed because the constructor of the loaded class is not public.
            constructor.setAccessible(true);

            // On any reflection failure this returns null rather than throwing, so callers must
            // check the result.
            impl = (SocketImpl) constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();

            impl = null;
        }

        return impl;
    }
}
