/*
 * Reflection wrapper holding a target object and its Class. constructWith picks a constructor for
 * the given arguments, first by exact runtime types and then by assignability with primitives
 * boxed, and newInstance2 invokes it and wraps the new object in a fresh ReflectUtils.
 * makeAccessible and wrapPrimitive support that matching, and findScanToStartField locates one
 * named field along the class hierarchy. Reflection failures surface as the unchecked
 * ReflectException, and equals, hashCode and toString delegate to the target.
 */
package com.obdadex.roxs2.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;

import sorting.ConstructorComparator;

public final class ReflectUtils {

    /**
     * The type of the wrapped object
     */
    public final Class<?> type;

    /**
     * The wrapped object
     */
    public final Object target;

    /**
     * A null argument returns null.
     */
    public static AccessibleObject makeAccessible(AccessibleObject accessible) {
        if (accessible == null) {
            return null;
        }

        if (accessible instanceof Member) {
            Member member = (Member) accessible;

            // Both the member and its declaring class must be public to skip setAccessible; a
            // public member of a non-public class is still forced accessible.
            if (Modifier.isPublic(member.getModifiers()) &&
                    Modifier.isPublic(member.getDeclaringClass().getModifiers())) {

                return accessible;
            }
        }
        if (!accessible.isAccessible()) {
            accessible.setAccessible(true);
        }
        return accessible;
    }

    /**
     * Lets isAssignableFrom compare parameter types with argument classes, which are always boxed:
     * int.class gives Integer.class, void.class gives Void.class, and non-primitives such as
     * String.class come back unchanged.
     */
    public static Class wrapPrimitive(Class type) {
        if (type == null) {
            return null;
        }
        if (type.isPrimitive()) {
            if (boolean.class == type) {
                return Boolean.class;
            }
            else if (int.class == type) {
                return Integer.class;
            }
            else if (long.class == type) {
                return Long.class;
            }
            else if (short.class == type) {
                return Short.class;
            }
            else if (byte.class == type) {
                return Byte.class;
            }
            else if (double.class == type) {
                return Double.class;
            }
            else if (float.class == type) {
                return Float.class;
            }
            else if (char.class == type) {
                return Character.class;
            }
            else if (void.class == type) {
                return Void.class;
            }
        }
        return type;
    }

    /**
     * Finds the "scanToStart" field, first among the public fields of the wrapped type,
     * then among the declared fields of the type and its superclasses, and clears its
     * final modifier where the runtime allows it.
     */
    public final Field findScanToStartField()
            throws IllegalAccessException {
        Class<?> t = type;
        Field field;

        try {
            // getField searches public fields, including inherited ones; only if it fails does the
            // loop below walk the declared fields, private ones included, up the superclass chain.
            field = (Field) makeAccessible(t.getField("scanToStart"));
        } catch (NoSuchFieldException e) {
            while (true) {
                try {
                    field = (Field) makeAccessible(t.getDeclaredField("scanToStart"));
                    break;
                } catch (NoSuchFieldException ignore) {
                    t = t.getSuperclass();

                    // The top of the hierarchy was reached, so the first NoSuchFieldException from
                    // getField is the one wrapped and thrown.
                    if (t == null) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
        // Bitmask example: private static final is 0x1A, and ANDing with ~FINAL (0x10) leaves
        // 0x0A, private static; an IllegalAccessException from setInt is the one this method
        // declares.
        if ((field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
            try {
                Field modifiers = Field.class.getDeclaredField("modifiers");
                modifiers.setAccessible(true);
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
            } catch (NoSuchFieldException ignore) {
                // No "modifiers" member on this runtime; the field stays final
            }
        }
        return field;
    }

    /**
     * Unchecked, so wrapped reflection failures propagate without throws clauses on callers.
     */
    public static class ReflectException extends RuntimeException {

        /**
         * Generated UID
         */
        private static final long serialVersionUID = 858774075258496016L;

        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }

        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

    public ReflectUtils(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public final ReflectUtils constructWith(Object... args) {
        Class<?>[] types = new Class[args.length];

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // A null argument has no class, so NullSentinel marks its slot; that makes the exact
            // lookup fail, and in the loop below a sentinel slot passes for any parameter type.
            types[i] = arg == null ? NullSentinel.class : arg.getClass();
        }

        // Try the constructor matching the argument types exactly
        try {
            // An exact match needs declared parameter types equal to the runtime classes, so an
            // Integer argument never finds an int constructor here.
            return newInstance2(type.getDeclaredConstructor(types), args);
        } catch (NoSuchMethodException e) {
            // Otherwise collect the constructors the arguments can be passed to
            ArrayList<Constructor> candidates = new ArrayList<>();
            for (Constructor constructor : type.getDeclaredConstructors()) {
                Class[] parameterTypes = constructor.getParameterTypes();
                // Arity must match; a varargs constructor counts as one array parameter.
                if (parameterTypes.length == types.length) {
                    int i = 0;
                    while (true) {
                        if (i >= types.length) {
                            candidates.add(constructor);
                            break;
                        }
                        // Tests parameter against argument after boxing both: parameter int with
                        // an Integer argument passes, Number with Long passes, and String with
                        // Integer rejects the constructor.
                        if (types[i] != NullSentinel.class && !wrapPrimitive(parameterTypes[i]).isAssignableFrom(wrapPrimitive(types[i]))) {
                            break;
                        }
                        i++;
                    }
                }
            }
            // With no candidate, the original NoSuchMethodException is wrapped.
            if (candidates.isEmpty()) {
                throw new ReflectException(e);
            }
            // The first candidate after sorting with ConstructorComparator is used, so that
            // ordering decides between several compatible constructors.
            Collections.sort(candidates, new ConstructorComparator(1, this));
            return newInstance2(candidates.get(0), args);
        }
    }

    /**
     * The result's type is the constructor's declaring class; any failure, including an exception
     * from the constructor body arriving wrapped in InvocationTargetException, becomes
     * ReflectException.
     */
    public static ReflectUtils newInstance2(Constructor constructor, Object... args) {
        try {
            // Apply the best constructor
            return new ReflectUtils(constructor.getDeclaringClass(), ((Constructor) makeAccessible(constructor)).newInstance(args));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof ReflectUtils) {
            Object otherTarget = ((ReflectUtils) other).target;
            // Only targets are compared and the type field is ignored; a null target throws
            // NullPointerException here.
            if (this.target.equals(otherTarget)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Matches equals, which also looks only at the target.
        return target.hashCode();
    }

    @Override
    public final String toString() {
        return target.toString();
    }

    // Not meant to be called; always fails
    public ReflectUtils() {
        // throw null raises NullPointerException, so every call, reflective ones included, fails
        // that way.
        throw null;
    }

    /**
     * Stands for the type of a null argument.
     */
    public static final class NullSentinel {}
}
