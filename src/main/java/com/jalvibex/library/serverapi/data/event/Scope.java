package com.jalvibex.library.serverapi.data.event;

/**
 * The part of a recording that a log message concerns.
 */
public enum Scope {
    Generation,
    Fragment
}
