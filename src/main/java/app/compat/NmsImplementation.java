package app.compat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import lonelibs.dev.lone.fastnbt.nms.Version;

/**
 * Marks the implementation of a type for one server version; ProxyFactory picks it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NmsImplementation
{
    /**
     * The type the marked class implements; ProxyFactory matches it with ==, so it must be that
     * exact class.
     */
    Class<?> type();

    /**
     * Matched exactly: no fallback to a nearby version.
     */
    Version version();
}
