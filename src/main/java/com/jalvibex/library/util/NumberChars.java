package com.jalvibex.library.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The characters of a number in a lower-cased logcat header: decimal digits, and "0x" with the
 * hex digits of a thread id.
 */
public final class NumberChars {
    public static final Set<Character> CHARS = Collections.unmodifiableSet(new HashSet<Character>(Arrays.asList(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', 'a', 'b', 'c', 'd', 'e', 'f')));

    private NumberChars() {
    }
}
