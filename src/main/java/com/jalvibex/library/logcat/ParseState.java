package com.jalvibex.library.logcat;

/**
 * LogParser's cursor: the last number read (null when none) and the position after it.
 */
class ParseState {
    Integer value;
    int position;
}
