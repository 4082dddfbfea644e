package com.quaravio.youkami;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands the files of a folder to the media scanner so that the gallery lists them.
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void mediaScanning(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
