/*
 * Holds process-wide mutable reading toggles: sound, vibration and auto-play start on, and debug
 * starts off.
 */
package com.pelterio.radishdict.read;

public class ReadSettings {

    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
    public static boolean autoPlayEnabled = true;

    public static boolean debugEnabled = false;

}
