/*
 * Holds one private Random instance, created together with the object.
 */
package eu.mirinix.utils;

import java.util.Random;

public class RandomHolder {
    private Random random = new Random();
}
