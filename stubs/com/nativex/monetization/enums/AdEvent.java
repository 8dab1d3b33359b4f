// Stand-in for NativeX's ad events.
package com.nativex.monetization.enums;

/**
 * Only the events sent here; the library's enum has more.
 */
public enum AdEvent {
    FETCHED,
    DISPLAYED,
    DISMISSED
}
