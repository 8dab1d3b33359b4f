/*
 * Joins lines in Java, ending each one with a newline, and declares buildSignature as a native
 * method.
 */
package eu.mirinix.utils;

@SuppressWarnings("JniMissingFunction,unused")
public class HelperJni {
    public String joinLines(String[] lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public native String buildSignature(String[] lines);
}
