/*
 * Robolectric shadow that, once listed in a test's Config shadows, replaces getBitmap so that
 * imports under test read the real image bytes behind the Uri.
 */
package camera.mujji.vintage.effect.digital;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * MediaStore.Images.Media.getBitmap decoding the stream as the platform does; Robolectric's own
 * answers a blank 100x100 bitmap whatever the Uri.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaBitmap {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // openInputStream throws FileNotFoundException for a Uri it cannot open, which reaches the
        // caller as the declared IOException. Data it cannot decode gives null.
        return BitmapFactory.decodeStream(resolver.openInputStream(uri));
    }
}
