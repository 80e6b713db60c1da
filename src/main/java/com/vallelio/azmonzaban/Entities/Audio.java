package com.vallelio.azmonzaban.Entities;

/**
 * A pronunciation clip. The path is relative: the clip is fetched from R.string.url_audio + path
 * and kept under getFilesDir()/path.
 */
public class Audio {

    private String path;

    public Audio(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
