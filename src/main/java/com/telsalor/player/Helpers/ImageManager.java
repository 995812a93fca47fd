package com.telsalor.player.Helpers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class ImageManager {
    Context context;

    public ImageManager(Context context) {
        this.context = context;
    }

    public Uri getimgUri(Long albumID) {
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(albumArtUri, albumID);
    }


}
