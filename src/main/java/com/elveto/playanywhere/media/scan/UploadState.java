/*
 * Upload lifecycle of an AudioMeta; new entries start as VIRGIN.
 */
package com.elveto.playanywhere.media.scan;

public enum UploadState
{
    UPLOADING, UPLOADED, FAILED, VIRGIN;
}
