/*
 * Keeps the system media index in step with image files on external storage. deleteImagesIn walks
 * a file or folder and hands each image path to deleteFromMediaStore. That method removes the
 * matching MediaStore row when one exists; otherwise it deletes the file directly and asks
 * refreshMediaIndex to rescan. refreshMediaIndex chooses between a per-file scan and a
 * whole-storage broadcast according to the SDK level passed in.
 */
package bike.livmage.photo_editor.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreHelper {

    private String rootDirectory = AppConstants.appDirectory;
    private Context context;

    public MediaStoreHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the path no longer exists, so a scan is only requested for files still on
     * disk.
     */
    public void refreshMediaIndex(String path, int sdkVersion) {
        File file = new File(path);

        if (file.exists()) {
            // Above API 18 only the file itself is scanned;
            // on API 18 and below the whole external storage is rescanned.
            if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MediaScannerConnection.scanFile(context, new String[] {file.toString()}, null, new ScanCompletedListener());
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            }

            // JELLY_BEAN_MR2 is API 18, and the two conditions exclude each other, so exactly one
            // branch runs for an existing file.
            if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent mntIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"+ Environment.getExternalStorageDirectory()));
            context.sendBroadcast(mntIntent);
        }
        }

    }

    /**
     * Recursive: in a folder, only children whose names end in a listed image extension are passed
     * back in, which deletes each as a file and then clears its index entry. For a single file,
     * the same extension check guards the delete.
     */
    public void deleteImagesIn(File folder) {
        if (folder.isDirectory()) {
            for (File child : folder.listFiles()) {
                if (isImageFile(child.getAbsolutePath())) {
                    deleteImagesIn(child);
                    deleteFromMediaStore(child.getPath());
                }
            }
        }
        else {
            if (isImageFile(folder.getAbsolutePath())) {
                folder.delete();
                deleteFromMediaStore(folder.getPath());
            }
        }
    }

    /**
     * Case matches only as listed: all-lowercase and all-caps extensions pass, while mixed case
     * such as .Jpg does not, and other formats like .gif are not treated as images.
     */
    private boolean isImageFile(String path) {
        return ((path.endsWith(".jpeg")) || (path.endsWith(".jpg")) ||
                (path.endsWith(".JPEG")) || (path.endsWith(".JPG")) ||
                (path.endsWith(".BMP")) || (path.endsWith(".bmp")) ||
                (path.endsWith(".png")) || (path.endsWith(".PNG")) );
    }

    public void deleteFromMediaStore(String path) {
        // Only the row id is fetched, because it is all the delete URI needs.
        String[] projection = { MediaStore.Images.Media._ID };

        // Match on the file path
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[] { path };

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            // File not found in media store DB -- delete it directly
            File file = new File(path);
            file.delete();
            refreshMediaIndex(path,Build.VERSION.SDK_INT);
        }
        c.close();
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {

        }


    }
}
