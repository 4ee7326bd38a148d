/*
 * Reads Android system properties through reflection on android.os.SystemProperties.get(String),
 * which is looked up once when the class loads. getProperty returns the trimmed value, or "" on
 * any failure. getPropertyOrDefault returns the caller's default when the lookup is unavailable,
 * the call throws, or the value is blank after trimming.
 */
package com.pelterio.radishdict.basefloat;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    /**
     * Null if either the class or its get method cannot be found; every read then returns the
     * fallback.
     */
    private final static Method getMethod = findGetMethod(classForName("android.os.SystemProperties"));

    public static String getProperty(String key) {
        if (getMethod != null) {
            try {
                // get is static, so it is invoked with a null receiver.
                Object result = getMethod.invoke(null, key);
                if (result == null) {
                    return "";
                }
                return trimOrEmpty(result.toString());
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }


    public static String getPropertyOrDefault(String key, String defaultValue) {
        if (getMethod != null) {
            try {
                Object result = getMethod.invoke(null, key);
                // A value of "  " trims to "", trimToNull turns it into null, and the default is
                // returned; a non-String result throws ClassCastException and also yields the
                // default.
                return orDefault(trimToNull((String) result), defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static Class<?> classForName(String className) {
        try {
            // If Class.forName throws, the system class loader is tried next; if that also fails,
            // null is returned.
            Class<?> clazz = Class.forName(className);
            if (clazz == null) {
                throw new ClassNotFoundException();
            }
            return clazz;
        } catch (ClassNotFoundException e) {
            try {
                ClassLoader classLoader = ClassLoader.getSystemClassLoader();
                return classLoader.loadClass(className);
            } catch (ClassNotFoundException e2) {
            }
        }
        return null;
    }

    private static Method findGetMethod(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }

        try {
            // Looks up the public get method that takes a single String parameter.
            return clazz.getMethod("get", new Class[]{String.class});
        } catch (Exception e) {
            return null;
        }
    }

    private static String trimOrNull(String input) {
        return input == null ? null : input.trim();
    }

    private static String trimOrEmpty(String original) {
        return original == null ? "" : original.trim();
    }

    private static String trimToNull(String input) {
        input = trimOrNull(input);
        // TextUtils.isEmpty treats both null and "" as empty, so either one becomes null.
        return TextUtils.isEmpty(input) ? null : input;
    }

    private static String orDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
