/*
 * Reverses a string and adds a fixed shift to each character code; with shift 4, "ab" becomes
 * "fe".
 */
package eu.mirinix.utils;

public class ShiftReverser implements StringTransform {
    /**
     * Set at construction and applied to every character.
     */
    private int shift;

	ShiftReverser(int shift) {
		this.shift = shift;
	}

	// Reverses the string and shifts every character by the given amount
	@Override
	public String transform(String src) {
        String srcReversed = new StringBuffer(src).reverse().toString();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < srcReversed.length(); i++) {
            sb.append((char) (srcReversed.charAt(i) + shift));
        }
        return sb.toString();
	}
}
