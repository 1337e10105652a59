package io.produtor.passeioprodutor.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture or pick one from the gallery, and keeps the result in one file.
 */
public class ProfilePictureHelper {
    private static final String AUTHORITY = "io.produtor.passeioprodutor.fileprovider";

    public static File getPictureFile(Context context) {
        return new File(context.getCacheDir(), "picture.jpg");
    }

    /**
     * A chooser between the gallery and the camera; the camera writes straight into
     * getPictureFile.
     */
    public static Intent getPictureChooserIntent(Context context) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = FileProvider.getUriForFile(context, AUTHORITY, getPictureFile(context));
        camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooser = Intent.createChooser(gallery, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
        return chooser;
    }

    /**
     * A picture picked from the gallery comes as a content Uri and is copied into getPictureFile;
     * a camera picture is already there.
     */
    public static void prepareImageFileFromChooserIntent(Intent data, Context context) {
        if (data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(getPictureFile(context));
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
