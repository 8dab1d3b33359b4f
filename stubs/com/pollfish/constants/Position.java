// Stand-in for Pollfish's indicator positions.
package com.pollfish.constants;

/**
 * Only one position here; Pollfish also has other corners.
 */
public enum Position {
    BOTTOM_LEFT
}
