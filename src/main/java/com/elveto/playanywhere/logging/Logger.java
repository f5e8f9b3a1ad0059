package com.elveto.playanywhere.logging;

import java.util.Vector;

/**
 * Logger allows for levels of message severity to be filtered out and also
 * provides access to multiple log targets, via the listener interface
 *
 */
public abstract class Logger {
    private static int minLevel = 1;// messages must be above this level to be logged
    static int defaultLevel = 0;
    private static Vector<LogListener> listeners = new Vector<LogListener>();
    private static final String[] levelPrefixes = buildLevelPrefixes();

    public static String getLevelPrefix(final int level) {
        final String result = Logger.levelPrefixes[level];
        return result == null ? " " + level
                + ": " : result;
    }

    public synchronized static void log(final int level, final String message) {
        if (null != message && Logger.minLevel < level) {
            final int s = listeners.size();
            if (s >= 1) {
                final String newMessage = Logger.getLevelPrefix(level) + message;
                for (int i = 0; i < s; i++) {
                    try {
                        listeners.elementAt(
                                i).write(
                                level,
                                newMessage);
                    }
                    catch (final Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Registers a listener unless it is already registered.
     *
     * @param listener
     */
    public static void addListener(final LogListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Logs an info message as "tag:message".
     *
     * @param tag
     * @param message
     */
    public static void info(final String tag, final String message) {
        log(
                4,
                tag + ":" + message);
    }

    public static void debug(final String tag, final String message) {
        log(
                3,
                tag + ":" + message);
    }

    /**
     * Builds an array of level prefixes indexed by level
     *
     * @return The array of level prefixes as Strings
     */
    private static String[] buildLevelPrefixes() {
    	String[] levelPrefixes;
        levelPrefixes = new String[8];
        levelPrefixes[1] = " a: ";
        levelPrefixes[2] = " v: ";
        levelPrefixes[3] = " d: ";
        levelPrefixes[4] = " i: ";
        levelPrefixes[5] = " w: ";
        levelPrefixes[6] = " e: ";
        levelPrefixes[7] = " f: ";
        return levelPrefixes;
    }

    public static void removeListener(final LogListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Logs an error message as "tag:message".
     *
     * @param tag
     * @param message
     */
    public static void error(final String tag, final String message) {
        log(
                6,
                tag + ":" + message);
    }
}
