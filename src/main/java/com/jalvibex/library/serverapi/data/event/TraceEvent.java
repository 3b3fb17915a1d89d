package com.jalvibex.library.serverapi.data.event;

/**
 * An event kept by a trace recorder, under its name.
 */
public class TraceEvent {
}
