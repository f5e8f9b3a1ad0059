package com.app.io;

/**
 * Asked by IoUtils.copyWithProgress how a copy goes; false asks it to stop.
 */
public interface ProgressPolicy {

    boolean onProgress(int soFar, int total);
}
