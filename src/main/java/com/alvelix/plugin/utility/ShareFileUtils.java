/*
 * Builds an ACTION_SEND intent wrapped in the system chooser, and shows short toasts.
 */
package com.alvelix.plugin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sharing through the system's share sheet, and short messages to the player.
 */
public class ShareFileUtils {

    /**
     * Opens the share chooser with the text, and the image at imagePath when there is one. The
     * image goes out through the app's FileProvider (BSTRING_AUTHORITIES).
     */
    public static void shareImage(Context context, String imagePath, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        if (imagePath != null) {
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths.
            Uri uri = FileProvider.getUriForFile(context, Utility.getInfoString("BSTRING_AUTHORITIES"), new File(imagePath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            // Lets the app the player picks read the content Uri without any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            // Starting an activity from a Context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Utility.startActivityChecked(context, chooser);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
