/*
 * Picks, per type, the class from a fixed name list whose NmsImplementation annotation names that
 * type and the running server version, then instantiates it. For interfaces, create returns a JDK
 * proxy that forwards to that instance, so callers receive an object even when the running version
 * has no implementation.
 */
package app.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import lonelibs.dev.lone.fastnbt.nms.Version;

/**
 * Creates the implementation of a type for the running server version.
 */
public class ProxyFactory
{
    /**
     * Simple names of candidate classes in this package. A name with no class behind it is
     * skipped, and the first matching class in this order wins.
     */
    private static final String[] IMPLEMENTATIONS = {
            "MerchantOpenR120", "MerchantOpenR220", "MerchantPacketHandler", "MerchantTradeHandler119R3",
            "RecipeSyncManager", "ShadowFallingBlock120R2", "ShadowFallingBlock120R3", "SlimeSizeSetter117R1",
            "SlimeSizeSetter118R2", "SlimeSizeSetter119R1", "SlimeSizeSetter119R2", "SlimeSizeSetter119R3",
            "SlimeSizeSetter120R1", "SlimeSizeSetter120R2", "SlimeSizeSetter120R3", "TreeGenerator1_15",
            "TreeGenerator1_16"};

    /**
     * The class annotated for the type and the running version, loaded without running its static initializer;
     * null when none fits.
     */
    static Class<?> findImplementation(Class<?> type)
    {
        Version running = Version.get();
        for (String name : IMPLEMENTATIONS)
        {
            try
            {
                // Loaded without initialization, so classes meant for other versions are only
                // inspected, not set up.
                Class<?> candidate = Class.forName(ProxyFactory.class.getPackageName() + "." + name, false, ProxyFactory.class.getClassLoader());
                NmsImplementation target = candidate.getAnnotation(NmsImplementation.class);
                if (target != null && target.type() == type && target.version() == running)
                    return candidate;
            }
            catch (ClassNotFoundException ignored)
            {
            }
        }
        return null;
    }

    public static Object create(Class<?> type)
    {
        return create(type, false);
    }

    /**
     * With reportMissing, a missing implementation is logged now.
     */
    public static Object create(Class<?> type, boolean reportMissing)
    {
        Class<?> implementation = findImplementation(type);
        if (implementation == null && reportMissing)
            ConsoleLog.error("No implementation of " + type.getSimpleName() + " for server version " + Version.get());
        // A class type gets no proxy: the result is the direct instance or null.
        if (!type.isInterface())
            return implementation == null ? null : newInstance(type);
        Object instance = implementation == null ? null : newInstance(type);
        // Without an implementation, default methods still run and any other call throws
        // UnsupportedOperationException at call time, not at creation.
        InvocationHandler handler = (proxy, method, args) -> {
            if (instance == null)
            {
                if (method.isDefault())
                    return InvocationHandler.invokeDefault(proxy, method, args);
                throw new UnsupportedOperationException(type.getSimpleName() + " is not implemented for " + Version.get());
            }
            try
            {
                return method.invoke(instance, args);
            }
            catch (InvocationTargetException e)
            {
                // Rethrows the implementation's own exception rather than the reflection wrapper,
                // so callers see what the method threw.
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    public static Object createOrNull(Class<?> type)
    {
        // Returns null where create would hand back a proxy that throws on use.
        return findImplementation(type) == null ? null : create(type);
    }

    /**
     * An instance of the running version's implementation, built with the constructor that fits the arguments.
     */
    public static Object newInstance(Class<?> type, Object... args)
    {
        Class<?> implementation = findImplementation(type);
        if (implementation == null)
            throw new UnsupportedOperationException(type.getSimpleName() + " is not implemented for " + Version.get());
        try
        {
            // The first declared constructor whose parameters fit is used, and setAccessible lets
            // non-public constructors be called. With no arguments, only a no-argument constructor
            // fits.
            for (Constructor<?> constructor : implementation.getDeclaredConstructors())
            {
                if (fits(constructor.getParameterTypes(), args))
                {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
            }
            throw new NoSuchMethodException(implementation.getName() + " has no constructor for the arguments");
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown inside the constructor is rewrapped from its cause. Other
            // reflection failures, including a missing fitting constructor, are wrapped whole.
            throw new IllegalStateException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static boolean fits(Class<?>[] parameters, Object[] args)
    {
        if (parameters.length != args.length)
            return false;
        for (int i = 0; i < args.length; i++)
        {
            // A null argument fits any parameter; any other argument must be an instance of the
            // parameter's type.
            if (args[i] != null && !parameters[i].isInstance(args[i]))
                return false;
        }
        return true;
    }
}
