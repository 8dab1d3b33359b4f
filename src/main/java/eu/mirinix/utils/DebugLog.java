/*
 * log ignores its tag and text, so every call does nothing.
 */
package eu.mirinix.utils;

public class DebugLog {

    public static void log(String tag, String text) {
    }
}
