/*
 * Receives each message Logger passes on, with its numeric level.
 */
package com.elveto.playanywhere.logging;

public interface LogListener {
    void write(int level, java.lang.String message);
}
