/*
 * Builds a string of 16 digits, each drawn on its own from a shared SecureRandom. Leading zeros
 * are kept because the result is text.
 */
package cn.com.ixvolio.online.helper;

import java.security.SecureRandom;

/**
 * Random challenge of 16 decimal digits.
 */
public class RandomValueNumGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public String generate() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
