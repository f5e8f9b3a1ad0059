package com.app.video;

/**
 * Told by VideoProfileChecker whether the test video plays: 0 it plays, 1 it failed.
 */
public interface PlayerInfoListener {

    void onProfileResult(int result);
}
