/*
 * Robolectric tests of GalleryActivity and its PictureListFragment. They store pictures through
 * MainActivity.processAndSavePicture, build the gallery, drive it with clicks, dialogs and
 * activity results, then check the store, the files on disk, the grid and the toasts. Imports run
 * on the activity's background handler, so idle must drain that looper and then the main looper
 * before results are read. Each test starts from TestState.reset, and the RealMediaBitmap shadow
 * lets imported Uris decode to their real pixels.
 */
package camera.mujji.vintage.effect.digital.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.RealMediaBitmap;
import camera.mujji.vintage.effect.digital.TestState;
import camera.mujji.vintage.effect.digital.main.adapters.PictureAdapter;
import camera.mujji.vintage.effect.digital.main.fragments.PictureListFragment;
import camera.mujji.vintage.effect.digital.models.Picture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives real JPEG encoding and decoding, which the size checks and byte
 * comparisons rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealMediaBitmap.class)
public class GalleryTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestState.reset();
    }

    /**
     * A blue fill with a yellow top-left block, so the image is not uniform and any rotation or
     * filter changes its bytes. For 60x40 the block is 30 by about 13.3.
     */
    private Bitmap bitmap(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 120, 200));
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        c.drawRect(0, 0, w / 2f, h / 3f, p);
        return b;
    }

    /**
     * Writes a JPEG into the cache dir. With tags set, it adds rotate-90 orientation and an
     * original date, which the import tests expect to turn 300x200 into 200x300 and to become the
     * photo date.
     */
    private File jpeg(int w, int h, boolean tags) throws Exception {
        File f = File.createTempFile("pick", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (tags) {
            ExifInterface e = new ExifInterface(f.getPath());
            // setAttribute takes strings, so the orientation constant is written in its numeric
            // string form.
            e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
            e.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:06:01 12:30:00");
            e.saveAttributes();
        }
        return f;
    }

    /**
     * The null arguments leave the optional inputs unset. Each call is expected to add one stored
     * picture, as the grid counts below rely on.
     */
    private void store(int n) {
        for (int i = 0; i < n; i++)
            MainActivity.processAndSavePicture(bitmap(60, 40), context, Settings.getRealm(), null, null, null);
    }

    /**
     * A null intent builds the plain gallery, while a SEND intent makes setup start an import.
     */
    private GalleryActivity gallery(Intent intent) {
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private PictureListFragment list(GalleryActivity a) {
        return (PictureListFragment) a.getSupportFragmentManager().findFragmentByTag("PictureListFragment");
    }

    /**
     * The background looper goes first so the import finishes and posts its result, and the main
     * looper then runs that post. In the reverse order the result would not yet be posted.
     */
    private void idle(GalleryActivity a) {
        shadowOf(a.getBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as showing a dialog.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position not laid out, so an off-screen
     * cell throws here. The small grids in these tests stay on screen.
     */
    private View cell(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Presses the positive button of the most recent dialog, and throws ClassCastException if that
     * dialog is not an AlertDialog.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copied into a plain list so that later deletes in the store do not change it, as live Realm
     * results would.
     */
    private List<Picture> stored() {
        return new ArrayList<>(Settings.getRealm().getPictureList());
    }

    private int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decode allocates no pixels and leaves the stored size in outWidth and
        // outHeight. A missing file leaves both at -1.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    private String state(Activity a) {
        return ((TextView) a.findViewById(R.id.state)).getText().toString();
    }

    // Stored pictures fill the grid; the state switch needs the licence, else opens the purchase dialog.
    @Test
    public void gridAndProcessedOriginalSwitch() throws Exception {
        store(2);
        GalleryActivity a = gallery(null);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Fresh state has no licence, so the first click opens the purchase dialog and the label
        // stays the same.
        assertEquals(a.getString(R.string.show_original), state(a));
        click(a, R.id.state);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(a.getString(R.string.please_purchase)));
        assertEquals(a.getString(R.string.show_original), state(a));
        d.dismiss();
        // With the licence, each click toggles. The adapter's processed flag, read through
        // reflection, flips to false and then back to true along with the label.
        Settings.saveLicense(true);
        click(a, R.id.state);
        assertEquals(a.getString(R.string.show_processed), state(a));
        Field processed = PictureAdapter.class.getDeclaredField("processed");
        processed.setAccessible(true);
        assertEquals(false, processed.get(rv.getAdapter()));
        click(a, R.id.state);
        assertEquals(a.getString(R.string.show_original), state(a));
        assertEquals(true, processed.get(rv.getAdapter()));
    }

    // Import button -> ACTION_PICK; the picked JPEG ends stored, dated, filtered, rotated, in the grid, toasted.
    @Test
    public void importFromDeviceGallery() throws Exception {
        store(1);
        // The permission is granted in advance, so the click goes straight to the picker without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity a = gallery(null);
        click(a, R.id.import_button);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The picked 300x200 file carries rotate-90. receiveResult delivers it as the result of
        // the pick request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(300, 200, true))));
        idle(a);
        assertEquals(2, stored().size());
        // Subtracting one from getNextPictureId finds the newest picture, since ids rise by one
        // per save.
        Picture p = Settings.getRealm().getPicture(Settings.getRealm().getNextPictureId() - 1);
        assertEquals("2019-06-01 12:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(p.getPhotoDate()));
        // The rotation was applied, so 300x200 is stored as 200x300.
        assertArrayEquals(new int[]{200, 300}, size(p.getUrlNoFilter()));
        // The filtered and unfiltered files differ byte for byte, which shows that a filter ran.
        assertFalse(Arrays.equals(Files.readAllBytes(new File(p.getUrl()).toPath()), Files.readAllBytes(new File(p.getUrlNoFilter()).toPath())));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(a.getString(R.string.import_successful), ShadowToast.getTextOfLatestToast());
    }

    // ACTION_SEND with an image stream to the gallery imports it.
    @Test
    public void shareIntoApp() throws Exception {
        // The sent intent reaches the gallery at creation, with no picker or permission step.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg(300, 200, true)));
        GalleryActivity a = gallery(send);
        idle(a);
        List<Picture> pictures = stored();
        assertEquals(1, pictures.size());
        assertArrayEquals(new int[]{200, 300}, size(pictures.get(0).getUrlNoFilter()));
        assertEquals(a.getString(R.string.import_successful), ShadowToast.getTextOfLatestToast());
    }

    // Select + save to the public folder, share as content URIs, select all + trash with confirmation.
    @Test
    public void selectionSaveShareTrash() throws Exception {
        store(2);
        List<Picture> pictures = stored();
        GalleryActivity a = gallery(null);
        click(a, R.id.select);
        // Idling after the cell click lets the selection markers update before they are read.
        cell(a, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cell(a, 0).findViewById(R.id.selection_marker).getVisibility());
        assertEquals(View.GONE, cell(a, 1).findViewById(R.id.selection_marker).getVisibility());
        // Only the selected first picture is copied, so the second must be absent from the folder.
        click(a, R.id.save);
        confirm();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VintageCamera");
        assertTrue(new File(folder, new File(pictures.get(0).getUrl()).getName()).isFile());
        assertFalse(new File(folder, new File(pictures.get(1).getUrl()).getName()).exists());

        click(a, R.id.select);
        cell(a, 0).performClick();
        cell(a, 1).performClick();
        click(a, R.id.share);
        // Sharing goes through a chooser that wraps ACTION_SEND_MULTIPLE. Every Uri must be a
        // content Uri from the provider's authority, not a file Uri.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals("camera.mujji.vintage.effect.digital.provider", uri.getAuthority());
        }

        // Select all switches its own label to deselect_all. Trash with confirmation then removes
        // both records and their files.
        click(a, R.id.select);
        click(a, R.id.select_all);
        assertEquals(a.getString(R.string.deselect_all), ((TextView) a.findViewById(R.id.select_all)).getText().toString());
        click(a, R.id.trash);
        confirm();
        assertEquals(0, stored().size());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        for (Picture p : pictures)
            assertFalse(new File(p.getUrl()).exists());
    }

    // Tapping a cell opens the slider at that picture.
    @Test
    public void sliderOpensAtTappedPicture() {
        // Tapping position 1 of three must open the pager at index 1 with all three pages.
        store(3);
        GalleryActivity a = gallery(null);
        cell(a, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = a.getSupportFragmentManager().findFragmentByTag("PictureSliderFragment").getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    // Rule: handleSelectedImage's size tiers (high resolution off -> 1440; on and >4000 -> 4000; on and smaller -> kept).
    @Test
    public void importSizeTiers() throws Exception {
        GalleryActivity a = gallery(null);
        PictureListFragment f = list(a);
        // An 8x8 untagged JPEG supplies EXIF with no orientation, so the inputs are stored
        // unrotated.
        ExifInterface exif = new ExifInterface(jpeg(8, 8, false).getPath());
        // Each row is {high resolution flag, input width, input height, expected width, expected
        // height}. Off: 3000x2000 scales to a long side of 1440, and 2000*1440/3000 = 960. On:
        // 4500x3000 scales to 4000, and 3000*4000/4500 = 2666.7, stored as 2667. On with
        // 3000x2000: the size is kept.
        int[][] cases = {{0, 3000, 2000, 1440, 960}, {1, 4500, 3000, 4000, 2667}, {1, 3000, 2000, 3000, 2000}};
        for (int[] c : cases) {
            Settings.setUseHighResolution(c[0] == 1);
            f.handleSelectedImage(bitmap(c[1], c[2]), exif);
            idle(a);
            Picture p = Settings.getRealm().getPicture(Settings.getRealm().getNextPictureId() - 1);
            assertArrayEquals(new int[]{c[3], c[4]}, size(p.getUrlNoFilter()));
        }
    }

    // Rule: without the permission the import asks for it; granted opens the image picker, denied opens nothing.
    @Test
    public void pickerPermissionPaths() {
        // The denied case runs first, then the granted one, each on a fresh gallery. No permission
        // is granted beforehand, so the click must request it.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            GalleryActivity a = gallery(null);
            click(a, R.id.import_button);
            assertNotEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, req.requestedPermissions);
            // Calling the callback by hand stands in for the user's answer. Only a granted answer
            // starts the picker.
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{result});
            Intent pick = shadowOf(a).getNextStartedActivity();
            if (result == PackageManager.PERMISSION_DENIED) {
                assertNull(pick);
            } else {
                assertEquals(Intent.ACTION_PICK, pick.getAction());
                assertEquals("image/*", pick.getType());
            }
        }
    }

    // Rule: cancelled or foreign results import nothing; an unreadable Uri shows failed_to_import_photo.
    @Test
    public void pickerResultPaths() throws Exception {
        GalleryActivity a = gallery(null);
        PictureListFragment f = list(a);
        Intent data = new Intent().setData(Uri.fromFile(jpeg(30, 20, false)));
        // A cancelled result under 10002 and an OK result under 10001 both import nothing, show no
        // toast and leave the import flag clear. The later call shows that 10002 is the code whose
        // OK result is handled.
        f.onActivityResult(10002, Activity.RESULT_CANCELED, data);
        f.onActivityResult(10001, Activity.RESULT_OK, data);
        idle(a);
        assertFalse(Settings.isImportInProcess());
        assertEquals(0, stored().size());
        assertNull(ShadowToast.getLatestToast());
        // A file Uri to a missing file fails to open. failed_to_import_photo is shown without
        // idling, and the import flag is cleared.
        f.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "none.jpg"))));
        assertEquals(a.getString(R.string.failed_to_import_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isImportInProcess());
    }
}
