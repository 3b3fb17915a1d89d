/*
 * Watches a file written by logcat in long format and, on each change, turns the records appended
 * since the last pass into LogEvents for the log recorder. onEvent reads the file backwards,
 * collecting lines until a blank line ends a record. It parses each record's header for time and
 * level, and stops at the first record older than minTimestamp or equal to the newest one from the
 * previous pass. The events are reversed into file order before submission. pendingTask is
 * replaced when a pass starts and completed when it ends, so a caller can wait through
 * getPendingTask.
 */
package com.jalvibex.library.logcat;

import android.os.FileObserver;
import android.text.TextUtils;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.serverapi.data.event.LogEvent;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.JalvibexLog;
import com.jalvibex.library.util.DateUtils;
import com.jalvibex.library.util.FutureResult;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.apache.commons.io.input.ReversedLinesFileReader;

class LogFileObserver extends FileObserver {
    private static final String TAG = "LogFileObserver";

    private final String filePath;
    /**
     * lastEvent is the newest record parsed in the previous pass; reading stops when that record
     * is met again.
     */
    private LogEvent lastEvent;
    private final long minTimestamp;
    /**
     * lastParsedEvent keeps the most recently parsed event, whose timestamp is lent to a record
     * without a header.
     */
    private LogEvent lastParsedEvent;
    /**
     * parserState is shared by all parseNumber calls and carries the value and position from one
     * call to the next.
     */
    private final ParseState parserState = new ParseState();

    private FutureResult<Void> pendingTask;
    private final Object lock = new Object();
    private boolean stripHeaders;

    LogFileObserver(String path, int mask, long minTimestamp) throws IOException {
        super(path, mask);

        this.filePath = path;
        this.minTimestamp  = minTimestamp;
    }

    void setStripHeaders(boolean stripHeaders) {
        this.stripHeaders = stripHeaders;
    }

    @Override
    public void onEvent(int event, String path) {
        synchronized (lock) {
            pendingTask = new FutureResult<>();
        }

        try {
            ArrayList<String> buffer = new ArrayList<String>();
            ArrayList<LogEvent> events = new ArrayList<LogEvent>();

            // Logcat headers carry no year, so every record in this pass gets the current year.
            int year = Calendar.getInstance().get(Calendar.YEAR);

            LogEvent firstEvent = null;
            ReversedLinesFileReader reader = null;

            try {
                File logFile = new File(filePath);
                if (!logFile.exists()) {
                    JalvibexLog.error(TAG, "File doesn't exist: " + filePath, Scope.Generation);
                    // This return still runs the outer finally, so pendingTask is completed;
                    // nothing is submitted and lastEvent is unchanged.
                    return;
                }

                reader = new ReversedLinesFileReader(logFile, 4096, Charset.forName("UTF-8"));

                // The file is read from its end, so the newest records come first
                for (String currentLine = reader.readLine(); currentLine != null; currentLine = reader.readLine()) {
                    // A blank line separates records, so meeting one with a non-empty buffer means
                    // the lines collected since then hold a whole record.
                    if (currentLine.isEmpty()) {
                        if (buffer.size() > 0) {
                            int headerIndex = LogParser.findHeaderIndex(buffer);

                            // Without a header line yet, the blank line belongs inside a
                            // multi-line message, so it is kept and reading goes on.
                            if (headerIndex == -1) {
                                buffer.add(0, currentLine);
                                continue;
                            }

                            LogEvent logEvent = parseEvent(buffer, year);

                            if (logEvent != null) {
                                // firstEvent is the newest record of this pass and is set even
                                // when that record turns out not to be new.
                                if (firstEvent == null) {
                                    firstEvent = logEvent;
                                }

                                // Everything further back is older, so the first record that is
                                // too old or already seen ends the pass.
                                if (!isNewEvent(logEvent)) {
                                    buffer.clear();
                                    break;
                                } else {
                                    events.add(logEvent);
                                }
                            }

                            buffer.clear();
                        }
                    } else {
                        // Lines are inserted at the front, so the buffer keeps the record's lines
                        // in file order.
                        buffer.add(0, currentLine);
                    }
                }
            } catch (Exception ex) {
                // Reading stops here; the events parsed so far are still submitted
            } catch (OutOfMemoryError e) {
                // Reading stops here; the events parsed so far are still submitted
            } finally {
                IoUtils.closeQuietly(reader);
            }

            // Whatever remains is parsed here, such as the file's first record, which has no blank
            // line before it.
            if (buffer.size() > 0) {
                LogEvent parsed = parseAndCollect(buffer, events, year);
                if (parsed != null && firstEvent == null) {
                    firstEvent = parsed;
                }
            }

            // If no record was parsed, lastEvent becomes null and the next pass reads back as far
            // as minTimestamp.
            this.lastEvent = firstEvent;

            Collections.reverse(events);

            JalvibexCore.getInstance().getLogRecorder().addEvents(events);
        } finally {
            // Completing the task in finally lets a waiter in flush go on even when reading
            // failed.
            clearPending();
        }
    }

    Future<?> getPendingTask() {
        synchronized (lock) {
            return pendingTask;
        }
    }

    private void clearPending() {
        synchronized (lock) {
            pendingTask.set(null);
        }
    }

    private LogEvent parseAndCollect(List<String> buffer, List<LogEvent> items, int year) {
        LogEvent logEvent = parseEvent(buffer, year);

        if (logEvent != null) {
            if (!isNewEvent(logEvent)) {
                return null;
            }

            items.add(logEvent);
        }

        return logEvent;
    }

    private LogEvent parseEvent(List<String> buffer, int year) {
        LogEvent logEvent;

        int headerIndex = LogParser.findHeaderIndex(buffer);
        // A record without a header takes the timestamp of the last parsed event, or is dropped if
        // there is none; its level is left unset.
        if (headerIndex == -1) {
            logWarning("Log record has invalid format: ["
                    + TextUtils.join(StringUtils.getLineSeparator(), buffer)
                    + "]");

            if (lastParsedEvent == null) {
                return null;
            }

            logEvent = new LogEvent(lastParsedEvent.timestamp);
        } else {
            String header = buffer.get(headerIndex);
            // [ 02-06 17:41:04.509 29395: 4956 I/Tag ]
            char[] headerChars = header.toLowerCase(Locale.ENGLISH).toCharArray();

            // For "[ 02-06 17:41:04.509 29395: 4956 I/Tag ]" the six calls read 2, 6, 17, 41, 4
            // and 509, each starting where the previous run ended.
            LogParser.parseNumber(headerChars, 0, parserState);
            Integer month = parserState.value;
            LogParser.parseNumber(headerChars, parserState.position, parserState);
            Integer day = parserState.value;

            LogParser.parseNumber(headerChars, parserState.position, parserState);
            Integer hour = parserState.value;
            LogParser.parseNumber(headerChars, parserState.position, parserState);
            Integer minute = parserState.value;
            LogParser.parseNumber(headerChars, parserState.position, parserState);
            Integer second = parserState.value;

            LogParser.parseNumber(headerChars, parserState.position, parserState);
            Integer millisecond = parserState.value;

            if (month == null
                    || day == null
                    || hour == null
                    || minute == null
                    || second == null
                    || millisecond == null){
                logWarning("Log record has invalid format: ["
                        + TextUtils.join(StringUtils.getLineSeparator(), buffer)
                        + "]");
                return null;
            }

            // The header month is 1-based, so 02 is passed on as 1.
            long timestamp = DateUtils.toTimestamp(year, month - 1, day, hour, minute, second, millisecond);
            logEvent = new LogEvent(timestamp);

            if (stripHeaders) {
                // Only the date and time are cut: the example header becomes "[ 29395: 4956 I/Tag
                // ]", keeping the first character and the original case.
                buffer.set(headerIndex, LogParser.substringFrom(header, parserState.position));
            }

            // Skip the process and thread ids
            LogParser.parseNumber(headerChars, parserState.position, parserState);
            LogParser.parseNumber(headerChars, parserState.position, parserState);

            // The level is the first non-space character after the thread id, which is the i of
            // "i/tag" in the lowercased example.
            Character levelSymbol = LogParser.peekNonSpace(headerChars, parserState.position);
            JalvibexLogLevel level = JalvibexLogLevel.fromLogcatSymbol(levelSymbol);
            logEvent.level = level.getIntValue();
        }

        logEvent.message = TextUtils.join(StringUtils.getLineSeparator(), buffer);
        lastParsedEvent = logEvent;

        return logEvent;
    }

    private boolean isNewEvent(LogEvent candidate) {
        // Events logged before the recording started are skipped
        if (candidate.timestamp < minTimestamp) {
            return false;
        }

        // If it was already added, no reason to add it again
        return lastEvent == null || !lastEvent.equals(candidate);
    }

    private void logWarning(String message) {
        // Intentionally does nothing
    }
}
