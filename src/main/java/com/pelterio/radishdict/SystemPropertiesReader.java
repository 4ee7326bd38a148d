package com.pelterio.radishdict;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * A helper class for reading Android system properties or more specifically
 * calling the android.os.SystemProperties get method using reflection.
 * 
 */
public class SystemPropertiesReader {

	private static final String TAG = "SystemProperties";
	private static SystemPropertiesReader instance;
	private static Method getMethod;

	/**
	 * Looks up SystemProperties.get(String) once through reflection. If the class or method is not
	 * found, getMethod stays null and every get returns "".
	 */
	private SystemPropertiesReader() {
		Class SystemProperties = loadClassByName("android.os.SystemProperties");
		getMethod = findGetMethod(SystemProperties);
	}

	private Class loadClassByName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
			// When Class.forName fails, it retries through the system class loader before giving
			// up.
			try {
				return ClassLoader.getSystemClassLoader().loadClass(name);
			} catch (ClassNotFoundException ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		return null;
	}

	private Method findGetMethod(Class type) {
		Method method = null;
		try {
			if (type != null) {
				method = type.getMethod("get", String.class);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return method;
	}

	/**
	 * Returns the singleton instance for this class.
	 * 
	 * @return The singleton instance.
	 */
	public static SystemPropertiesReader getInstance() {
		// The instance is created lazily on the first call.
		if (instance == null) {
			synchronized (SystemPropertiesReader.class) {
				instance = new SystemPropertiesReader();
			}
		}
		return instance;
	}

	/**
	 * Returns the requested system property as a trimmed string.
	 * 
	 * @param key The property key.
	 * @return The system property as a string.
	 */
	public final String get(String key) {
		// A null key, a missing method, a failed invoke and a null value all give "", so this
		// never returns null.
		if (null == key) {
			return "";
		}
		String value;
		try {
			value = (String) (getMethod != null ? getMethod.invoke(null, key) : null);
		} catch (Exception e) {
			// nothing found...
			return "";
		}
		return (null != value ? value.trim() : "");
	}
}
