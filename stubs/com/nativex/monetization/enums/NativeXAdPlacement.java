// Stand-in for NativeX's ad placements.
package com.nativex.monetization.enums;

/**
 * Only the placement used here; the library has many more.
 */
public enum NativeXAdPlacement {
    Main_Menu_Screen
}
