/*
 * Supplies the English texts for the cache and cache-log messages as a ListResourceBundle, looked
 * up by key. Keys are grouped by the cache class that logs them. Most texts end with a space or
 * colon so the caller can append a value; a few, such as Time, Expires and Seconds, also start
 * with a space so they can follow other text on the same line.
 */
package com.lanvadex.generator.app;

import java.util.ListResourceBundle;

/**
 * The messages of the caches and the cache log. Most are prefixes to which the caller appends a
 * key, a number or a value.
 */
public final class CacheData extends ListResourceBundle {

    /**
     * Each row pairs a key with its text; a key missing here makes a getString lookup on this
     * bundle throw MissingResourceException.
     */
    static final Object contents[][] = {

        // CacheManager ...
        { "DisposeCache", "Disposing of the caches" },
        { "ErrorReadingMediaData", "Error reading media data: " },
        { "UnableToGetURLData", "Unable to get URL data: " },
        { "SettingCacheProps", "Setting cache properties" },

        // GenCache ...
        { "CreatingCache", "Creating cache" },
        { "DeletingCache", "Deleting cache" },
        { "FreedItems", "Freed items: " },
        { "RequestFree", "Request to free: " },
        { "Freed", "Freed: " },
        { "None", "none" },
        { "FoundValue", "Found value: " },
        { "HitCount", "Hit count: " },
        { "Expired", "Expired: " },
        { "LogHitCounts", "Hit counts:" },
        { "Purged", "Purged" },
        { "CacheLockedGet", "Cache locked, entry kept: " },
        { "RemovingCacheEntry", "Removing cache entry: " },
        { "Size", "Size: " },
        { "Time", " Time: " },
        { "Expires", " Expires: " },
        { "Seconds", " seconds" },
        { "CacheLockedSet", "Cache locked, entry not added: " },
        { "AddingCacheEntry", "Adding cache entry: " },
        { "SetDefaultExpire", "Default expiry: " },
        { "SetLock", "Lock: " },
        { "SetMaxSize", "Maximum size: " },
        { "SetRecycle", "Recycle: " },

        // FileCache ...
        { "CleaningCacheDirectory", "Cleaning the cache directory" },
        { "DeletingCacheFile", "Deleting cache file: " },
        { "CouldntGetIndexFile", "Couldn't get the index file" },
        { "CreateNewFileFailed", "Couldn't create a new file" },
        { "InvalidCachePath", "Invalid cache path" },
        { "InvalidCacheDirectory", "Invalid cache directory" },
        { "CreatedNewCacheFile", "Created new cache file: " },
        { "Flushing", "Flushing" },
        { "LoadingIndex", "Loading the index" },
        { "ErrorCreatingNewCacheFile", "Error creating a new cache file" },
        { "ErrorReadingInputStream", "Error reading the input stream" },
        { "CouldntCreateIndexFile", "Couldn't create the index file" }
    };

    /**
     * Hands back the same static array on every call rather than a copy; ListResourceBundle reads
     * it to build its key lookup.
     */
    public Object[][] getContents() {
        return contents;
    }
}
