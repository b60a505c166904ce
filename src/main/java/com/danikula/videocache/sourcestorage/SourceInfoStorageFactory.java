/*
 * Picks a SourceInfoStorage: one that keeps nothing, or a DatabaseSourceInfoStorage built on the
 * given Context.
 */
package com.danikula.videocache.sourcestorage;

import android.content.Context;

public class SourceInfoStorageFactory {
    public static SourceInfoStorage newEmptySourceInfoStorage() {
        return new NoSourceInfoStorage();
    }

    public static SourceInfoStorage newSourceInfoStorage(Context context) {
        return new DatabaseSourceInfoStorage(context);
    }
}
