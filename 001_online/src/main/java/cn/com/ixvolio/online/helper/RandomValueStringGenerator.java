/*
 * Draws each character uniformly from a 62-symbol alphabet using a shared SecureRandom. The length
 * is fixed for each instance.
 */
package cn.com.ixvolio.online.helper;

import java.security.SecureRandom;

/**
 * Random strings of 0-9, A-Z and a-z; 6 characters unless a length is given.
 */
public class RandomValueStringGenerator {

    private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final int length;

    public RandomValueStringGenerator() {
        this(6);
    }

    public RandomValueStringGenerator(int length) {
        this.length = length;
    }

    public String generate() {
        // A length of 0 gives an empty string; a negative length makes this array allocation
        // throw.
        char[] value = new char[length];
        for (int i = 0; i < length; i++) {
            value[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        }
        return new String(value);
    }
}
