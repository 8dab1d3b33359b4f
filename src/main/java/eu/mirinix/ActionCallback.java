/*
 * Single no-argument callback for running an action on demand.
 */
package eu.mirinix;

public interface ActionCallback {
    void perform();
}
