/*
 * Reflection helpers that find a field by its type or a constructor by its parameter types, make
 * it accessible, and wrap field reads and writes. findField walks from the given class up through
 * each superclass and returns the first declared field whose type is exactly the requested class;
 * getField just delegates to it. getFieldValue and setFieldValue rethrow IllegalAccessException as
 * IllegalStateException, while readField passes it on to the caller.
 */
package app.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ReflectionUtil
{
    /**
     * The first declared field of that type in the class or, failing that, its superclasses; null if none.
     */
    public static Field findField(Class<?> owner, Class<?> fieldType)
    {
        for (Class<?> c = owner; c != null; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                // Identity comparison, so a field declared as a supertype or subtype of fieldType
                // does not match, and a primitive field only matches its own class such as
                // int.class.
                if (field.getType() == fieldType)
                {
                    // Done before returning so later get and set calls work on private fields.
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    public static Field getField(Class<?> owner, Class<?> fieldType)
    {
        return findField(owner, fieldType);
    }

    public static Object readField(Field field, Object target) throws IllegalAccessException
    {
        return field.get(target);
    }

    public static Object getFieldValue(Field field, Object target)
    {
        try
        {
            return field.get(target);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static void setFieldValue(Field field, Object target, Object value)
    {
        try
        {
            field.set(target, value);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The declared constructor, made accessible; null when there is none.
     */
    public static Constructor getConstructor(Class<?> owner, Class<?>[] parameterTypes)
    {
        try
        {
            // Only constructors declared on owner itself are found, and the parameter types must
            // match exactly.
            Constructor<?> constructor = owner.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor;
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
