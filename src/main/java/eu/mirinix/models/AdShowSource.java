/*
 * Two plain constants for the source of an ad showing, with no data attached.
 */
package eu.mirinix.models;

public enum AdShowSource {
    CUSTOM,
    EXIT
}
