/*
 * Stand-in for the image chooser library (not served): it starts the system picker and copies the
 * picked content into a file of the app's folder.
 */
package com.a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The chooser: starts the picker and hands the copied file to its listener. */
public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private final File folder;
    private ImageChooserListener listener;
    private String path;

    /** type is the kind of pick and its request code; the flag asks for nothing this stand-in does. */
    public ImageChooserManager(Activity activity, int type, boolean flag) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(activity.getExternalFilesDir(null), "chosen");
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Removes the files copied before. */
    public void clearOldFiles() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Starts the system picker for images; returns the path (without extension) it will fill. */
    public String choose() {
        path = newPath();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, null), type);
        return path;
    }

    private String newPath() {
        folder.mkdirs();
        return new File(folder, "image_" + System.currentTimeMillis()).getPath();
    }

    /** Takes back the path that choose() gave, after the activity was recreated. */
    public void reinitialize(String path) {
        this.path = path;
    }

    /** Copies the picked content off the main thread, then tells the listener. */
    public void submit(int requestCode, final Intent data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onImageChosen(new ChosenImage(copy(data.getData())));
                } catch (Exception e) {
                    listener.onError("Could not take the chosen file: " + e);
                }
            }
        }).start();
    }

    private String copy(Uri uri) throws Exception {
        String mimeType = activity.getContentResolver().getType(uri);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null) {
            extension = mimeType.substring(mimeType.indexOf('/') + 1);
        }
        if (path == null) {
            path = newPath();
        }
        File file = new File(path + "." + extension);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return file.getPath();
    }
}
