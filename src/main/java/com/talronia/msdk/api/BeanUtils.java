/*
 * Reflection helpers that write a named field on any object, even a private or inherited one.
 * setFieldValue finds the field by walking up the class chain, opens access when needed, then sets
 * it, and reports each failure as an IllegalArgumentException.
 */
package com.talronia.msdk.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtils {
    private BeanUtils() {
    }

    protected static Field getDeclaredField(Object object, String propertyName) {
        // Uses the runtime class, so fields declared in subclasses of the static type are found
        // too.
        return getDeclaredField(object.getClass(), propertyName);
    }

    protected static void makeAccessible(Field field) {
        // Access is opened when either the field or its declaring class is not public.
        if (!Modifier.isPublic(field.getModifiers())
                || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }
    }

    public static void setFieldValue(Object object, String field, Object value) {
        Field objectField = getDeclaredField(object, field);
        // Null means no class below Object in the chain declares the name.
        if (objectField == null)
            throw new IllegalArgumentException("Could not find field [" + field + "] on target [" + object + "]");
        makeAccessible(objectField);
        try {
            objectField.set(object, value);
        } catch (IllegalAccessException e) {
            // Setting can still fail after access is opened, for example on a final field, so the
            // cause is wrapped and kept.
            throw new IllegalArgumentException("Could not set field [" + field + "] on target [" + object + "]", e);
        }
    }

    // Searches the class and its superclasses for the named field
    protected static Field getDeclaredField(Class<?> clazz, String propertyName) {
        Class<?> superClass = clazz;
        while (superClass != Object.class) {
            try {
                return superClass.getDeclaredField(propertyName);
            } catch (NoSuchFieldException e) {
                superClass = superClass.getSuperclass();
            }
        }
        return null;
    }

}
