package com.jalvibex.library.logcat;

import com.jalvibex.library.util.NumberChars;

import java.util.List;

class LogParser {
    /**
     * Keeps the first character, the opening bracket, plus everything from index on. input must
     * not be empty.
     */
    static String substringFrom(String input, int index) {
        char[] chars = input.toCharArray();
        StringBuilder sb = new StringBuilder();
        sb.append(chars[0]);
        for (int i = index; i < chars.length; i++) {
            sb.append(chars[i]);
        }

        return sb.toString();
    }

    /**
     * Returns the first non-space character at or after offset, or null when that is the last
     * character or there is none.
     */
    static Character peekNonSpace(char[] input, int offset) {
        while (offset < input.length && input[offset] == ' ') {
            ++offset;
        }

        if (offset >= input.length - 1) {
            return null;
        }

        return input[offset];
    }

    /**
     * Skips non-number characters, then reads one run of them. value is null when nothing is read,
     * and position points just past the run. A "0x" prefix parses hex, and a bare "0x" leaves
     * value null. Stopping on the last character, or at the end, returns before position is
     * updated.
     */
    static void parseNumber(char[] input, int offset, ParseState output) {
        output.value = null;
        String number = "";

        while (offset < input.length && !NumberChars.CHARS.contains(input[offset])) {
            ++offset;
        }

        if (offset >= input.length - 1) {
            return;
        }

        while (offset < input.length && NumberChars.CHARS.contains(input[offset])) {
            number += input[offset];
            ++offset;
        }

        if (number.startsWith("0x")) {
            if (number.length() > 2) {
                output.value = Integer.valueOf(number.substring(2), 16);
            }
        } else {
            output.value = Integer.valueOf(number);
        }

        output.position = offset;
    }

    /**
     * The header is the first line wrapped in square brackets. Returns -1 when there is none.
     */
    static int findHeaderIndex(List<String> lines) {
        for (int i = 0; i < lines.size(); ++i) {
            String line = lines.get(i);
            if (line.startsWith("[") && line.endsWith("]")) {
                return i;
            }
        }

        return -1;
    }
}
