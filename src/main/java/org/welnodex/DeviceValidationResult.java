/*
 * Possible results of device validation, each with a fixed English description returned by
 * getDescription.
 */
package org.welnodex;

/**
 * Outcome of DeviceInfo.validateDevice.
 */
public enum DeviceValidationResult {
    SUCCESS("Device is valid"),
    NO_USER_ID("No user id saved"),
    GPS_NOT_AVAILABLE("Google Play services not available");

    private final String description;

    DeviceValidationResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
