/*
 * A single-method contract that maps one string to another; ShiftReverser implements it.
 */
package eu.mirinix.utils;

public interface StringTransform {
	String transform(String src);
}
