package com.calmetra.res;

/**
 * Preference store. The system store is the JVM's system properties, set as -Dkey=value.
 */
public class Preferences
{
    /**
     * Returns the system-wide store.
     */
    public static Preferences getSystemStore()
    {
        return new Preferences();
    }

    /**
     * Returns the value stored under the key, or null when it is unset.
     */
    public String get(String key)
    {
        return System.getProperty(key);
    }
}
