/*
 * Returns a ShiftReverser that uses the given seed as its character shift.
 */
package eu.mirinix.utils;

@SuppressWarnings("unused")
public class CipherFactory {
    public static StringTransform createCipher(int seed) {
		return new ShiftReverser(seed);
    }
}
