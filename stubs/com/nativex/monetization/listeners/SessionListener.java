// Stand-in for NativeX's session listener.
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean success, boolean retryingConnection, String message);
}
