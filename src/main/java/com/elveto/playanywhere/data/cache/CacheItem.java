package com.elveto.playanywhere.data.cache;

/**
 * An entry of DownloadingManagerService's list of pending downloads.
 */
public class CacheItem {
}
