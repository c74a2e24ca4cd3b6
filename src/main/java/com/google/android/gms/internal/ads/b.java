package com.google.android.gms.internal.ads;

import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

/**
 * Storage volume helper the app's code calls on API 29 and up.
 */
public final class b {

    /**
     * The intent that asks the user for a folder tree on that volume.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Intent b(StorageVolume volume) {
        return volume.createOpenDocumentTreeIntent();
    }
}
