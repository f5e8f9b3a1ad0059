/*
 * Where the audio for a PlayEvent came from.
 */
package com.elveto.playanywhere.events;

public enum PlaybackSource {
    STREAM, DOWNLOAD, CACHED, SAVED
}
