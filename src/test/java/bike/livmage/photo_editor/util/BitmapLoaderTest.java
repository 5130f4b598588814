/*
 * Checks BitmapLoader.load(path, maxSide) on images written to the app cache. The result keeps the
 * aspect ratio with its longer side equal to maxSide, EXIF orientation is applied before fitting,
 * and input that is missing or cannot be decoded gives null instead of an exception.
 */
package bike.livmage.photo_editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import bike.livmage.photo_editor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    private static File photo(String name, int width, int height) throws Exception {
        return Host.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, height);
    }

    @Test
    public void landscapeFitsMaxSideByWidthAndPortraitByHeight() throws Exception {
        // A 400×300 image scaled so that its width is 100 gives 100×75, and a 300×400 image scaled
        // by height gives 75×100.
        Bitmap wide = new BitmapLoader().load(photo("wide.png", 400, 300).getPath(), 100);
        assertEquals(100, wide.getWidth());
        assertEquals(75, wide.getHeight());
        Bitmap tall = new BitmapLoader().load(photo("tall.png", 300, 400).getPath(), 100);
        assertEquals(75, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void exifOrientationTurnsTheImage() throws Exception {
        File file = photo("turned.jpg", 400, 200);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // ROTATE_90 turns 400×200 into 200×400 before fitting, so the result is 50×100.
        Bitmap turned = new BitmapLoader().load(file.getPath(), 100);
        assertEquals(50, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }

    @Test
    public void missingOrUndecodableFileGivesNull() throws Exception {
        assertNull(new BitmapLoader().load("/nonexistent/photo.jpg", 100));
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        Files.write(text.toPath(), "not an image".getBytes());
        assertNull(new BitmapLoader().load(text.getPath(), 100));
    }
}
