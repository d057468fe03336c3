/*
 * Robolectric tests that drive the gallery's picture details page from start to finish. open()
 * saves a gradient picture through MainActivity.processAndSavePicture, launches GalleryActivity
 * and opens the slider on that picture. Each test then clicks buttons and checks the files, realm
 * rows, dialogs and screens that result. The helpers read the act and pic fields that open() sets,
 * so open() must run first in every test. Posted work runs only when a test idles the main looper
 * or the activity's background looper, which is why almost every click is followed by an idle.
 * Pictures are compared by mean channel difference, because the saved JPEGs are lossy.
 */
package camera.mujji.vintage.effect.digital.main.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.RealMediaBitmap;
import camera.mujji.vintage.effect.digital.TestState;
import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.GalleryActivity;
import camera.mujji.vintage.effect.digital.main.MainActivity;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.main.fragments.manual.PreparePictureFragment;
import camera.mujji.vintage.effect.digital.main.fragments.manual.ProcessPictureFragment;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.models.manual.PictureSettings;
import camera.mujji.vintage.effect.digital.utils.RealmDB;
import camera.mujji.vintage.effect.digital.utils.Utils;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealMediaBitmap.class)
public class PictureEditingTest {
    /**
     * Context returned by TestState.reset(); it is passed to the save and filter calls.
     */
    private Context ctx;
    /**
     * Set by open(); details(), top(), confirm() and the assertions all read it, so they fail with
     * a null pointer if open() has not run.
     */
    private GalleryActivity act;
    /**
     * First picture in the realm after open(); the one every test edits.
     */
    private Picture pic;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the state TestState.reset() leaves.
        ctx = TestState.reset();
    }

    /**
     * Builds a 300x200 picture in which red rises from 0 at x=0 to 255 at x=299 (x*255/299) and
     * green rises the same way down the rows, with blue fixed at 128. Almost every pixel is
     * distinct, so any crop, scale or filter changes the comparisons.
     */
    private static Bitmap gradient() {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 300; x++)
                b.setPixel(x, y, Color.rgb(x * 255 / 299, y * 255 / 199, 128));
        return b;
    }

    /**
     * Builds a 10x10 white picture that is written over the picture files. Its size differs from
     * 300x200, so assertShows fails on size unless the file was really rewritten afterwards.
     */
    private static Bitmap blank() {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return b;
    }

    /**
     * Saves the gradient to film 1 with a creation date at epoch 0 and sets up GalleryActivity. It
     * checks that the gallery's first cell shows the thumbnail, then opens the slider on that
     * picture. get(0) relies on the reset store holding only this one picture.
     */
    private PictureDetailsFragment open() throws Exception {
        MainActivity.processAndSavePicture(gradient(), ctx, Settings.getRealm(), 1L, null, new Date(0));
        act = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        pic = act.realm.getPictureList().get(0);
        assertCellShows(pic.getThumbnailUrl());
        act.showFragment(PictureSliderFragment.newInstance(pic.getId(), true), true);
        idle();
        return details();
    }

    /**
     * The slider is found by its tag, and its first child fragment is taken as the open details
     * page; the cast fails if that child is anything else.
     */
    private PictureDetailsFragment details() {
        return (PictureDetailsFragment) act.getSupportFragmentManager().findFragmentByTag("PictureSliderFragment")
                .getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Whatever fragment currently fills the main content layout; tests use it to see which screen
     * a click led to.
     */
    private Fragment top() {
        return act.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment_layout);
    }

    private static void idle() {
        // Runs every message due on the main looper, including fragment transactions and results
        // that background work posts back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Idles after the click so the click's transactions and posted work finish before any
        // assertion.
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        // Presses the positive button and drains the main looper, the activity's background
        // looper, and the main looper again. The second drain is needed because background work
        // hands its results back to the UI thread.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(act.getBackgroundHandler().getLooper()).idle();
        idle();
    }

    private void assertPurchaseDialog() {
        // Checks the latest dialog is up and that its positive button is labelled with the buy
        // string, then dismisses it.
        assertTrue(dialog().isShowing());
        assertEquals(act.getString(R.string.buy), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().dismiss();
    }

    private static byte[] bytes(String path) throws Exception {
        // Reads the whole file for exact comparisons; throws if the file is missing.
        return Files.readAllBytes(new File(path).toPath());
    }

    /** The JPEG at path shows the expected picture (mean channel difference small). */
    private static void assertShows(Bitmap expected, String path) {
        // A limit of 5 on the 0 to 255 scale absorbs JPEG loss.
        assertShows(expected, Utils.readBitmap(path), 5);
    }

    /**
     * Sizes must match first. The sum of the red, green and blue differences is divided by 3·w·h,
     * which gives the mean per-channel difference; alpha is ignored. For 300x200 with limit 5, the
     * total must stay below 900,000.
     */
    private static void assertShows(Bitmap expected, Bitmap a, double limit) {
        assertEquals(expected.getWidth(), a.getWidth());
        assertEquals(expected.getHeight(), a.getHeight());
        long d = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = expected.getPixel(x, y);
                d += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        assertTrue(d / (3.0 * a.getWidth() * a.getHeight()) < limit);
    }

    /** The gallery's first cell, once Glide has put its image up, shows the picture at path (centre-cropped to the cell as Glide shows it). */
    private void assertCellShows(String path) throws Exception {
        // Throws a null pointer if row 0 has not been laid out.
        ImageView v = ((RecyclerView) act.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture);
        // Glide loads on its own threads, so this waits up to 500 × 10 ms, idling each turn so
        // Glide's result can be delivered to the view.
        for (int i = 0; i < 500 && v.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Bitmap cell = ((GlideBitmapDrawable) v.getDrawable()).getBitmap(), file = Utils.readBitmap(path);
        // The largest centred region of the file with the cell's aspect ratio, using integer
        // division. For example, a 300x200 file in a 100x100 cell gives w=min(300,200)=200 and
        // h=min(200,300)=200, so a 200x200 crop taken at x offset 50 is scaled to 100x100.
        int w = Math.min(file.getWidth(), file.getHeight() * cell.getWidth() / cell.getHeight());
        int h = Math.min(file.getHeight(), file.getWidth() * cell.getHeight() / cell.getWidth());
        // Looser limit of 10, because Glide's scaling and this scaling differ.
        assertShows(Bitmap.createScaledBitmap(Bitmap.createBitmap(file, (file.getWidth() - w) / 2, (file.getHeight() - h) / 2, w, h), cell.getWidth(), cell.getHeight(), true), cell, 10);
    }

    private void tapFilter(Fragment p, int i) {
        RecyclerView list = (RecyclerView) p.getView().findViewById(R.id.process_filters);
        // Scrolling binds row i first; otherwise findViewHolderForAdapterPosition returns null for
        // rows that are not laid out.
        list.scrollToPosition(i);
        idle();
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image).performClick();
        idle();
    }

    @Test // Share, save and delete from the details page
    public void detailsShareSaveDelete() throws Exception {
        PictureDetailsFragment d = open();
        // Path and id are kept before deleting, so the checks still work after the row is gone.
        String url = pic.getUrl();
        Long id = pic.getId();
        click(d, R.id.share);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share sends a chooser wrapping ACTION_SEND with a content URI, not a file path.
        assertEquals("content", uri.getScheme());

        click(d, R.id.save);
        // Saving copies the filtered file byte for byte into Pictures/VintageCamera under the same
        // file name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VintageCamera/" + new File(url).getName());
        assertArrayEquals(bytes(url), bytes(saved.getPath()));
        assertEquals(act.getString(R.string.picture_saved), ShadowToast.getTextOfLatestToast());

        click(d, R.id.trash);
        confirm();
        assertNull(act.realm.getPicture(id));
        assertFalse(new File(url).exists());
    }

    @Test // Redevelop asks for the licence, then rewrites filtered file and thumbnail from the unfiltered one; the shown picture is reloaded on the UI thread
    public void redevelop() throws Exception {
        PictureDetailsFragment d = open();
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) d.getView().findViewById(R.id.photo_view);
        // Waits up to 5 s until the photo view has its 300-wide source, so the later width check
        // means something.
        for (int i = 0; i < 500 && photo.getSWidth() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        click(d, R.id.redevelop);
        // Without the licence, redevelop only offers the purchase.
        assertPurchaseDialog();

        // Blanking both files proves the result is rebuilt from getUrlNoFilter, not from the
        // current files.
        Utils.saveFile(pic.getUrl(), blank());
        Utils.saveFile(pic.getThumbnailUrl(), blank());
        Settings.saveLicense(true);
        // Pausing the background looper holds the redevelop work until it is run explicitly below,
        // so the view can be checked between the background step and the UI step.
        shadowOf(act.getBackgroundHandler().getLooper()).pause();
        click(d, R.id.redevelop);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(act.getBackgroundHandler().getLooper()).idle();
        assertEquals(300, photo.getSWidth()); // the background work leaves the view to the UI thread
        idle();
        // The thumbnail is compared at full size too, so it must come out with the filtered
        // picture's dimensions.
        Bitmap expected = FilterHelper.filterBitmap(ctx, Utils.readBitmap(pic.getUrlNoFilter()), pic.getCreationDate());
        assertShows(expected, pic.getUrl());
        assertShows(expected, pic.getThumbnailUrl());
    }

    @Test // A filter and an adjustment saved rewrite the files and settings; a paid filter without the licence opens the purchase dialog
    public void manualAdjustment() throws Exception {
        PictureDetailsFragment d = open();
        // The licence must be on for the manual screen and the paid filter 4.
        Settings.saveLicense(true);
        click(d, R.id.manual);
        Fragment p = top();
        assertTrue(p instanceof ProcessPictureFragment);
        // Taken before any change, to prove that saving rewrites both files.
        byte[] before = bytes(pic.getUrl()), thumb = bytes(pic.getThumbnailUrl());

        // A row whose holder is rebound before its preview is ready keeps its own image.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        RecyclerView list = (RecyclerView) p.getView().findViewById(R.id.process_filters);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to the last row and then rebound to row 0 while the previews are
        // held. Once runAll delivers the late preview, the holder must still show row 0's
        // drawable.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, adapter.getItemCount() - 1);
        adapter.bindViewHolder(holder, 0);
        ImageView preview = (ImageView) holder.itemView.findViewById(R.id.image);
        Drawable first = preview.getDrawable();
        tasks.runAll();
        idle();
        assertSame(first, preview.getDrawable());

        // Filter 4 is picked while licensed. The second adjustment bar is then set to 150.
        tapFilter(p, 4);
        ((SeekBar) ((ViewGroup) p.getView().findViewById(R.id.process_adjustments)).getChildAt(1)).setProgress(150);
        // With the licence off, picking filter 5 opens the purchase dialog and must leave filter 4
        // selected.
        Settings.saveLicense(false);
        tapFilter(p, 5);
        assertPurchaseDialog();
        click(p, R.id.process_save);

        PictureSettings s = act.realm.getPictureSettings(pic.getId());
        assertEquals(4, (int) s.getFilterIndex());
        // Bar progress 150 is stored as brightness 50.
        assertEquals(50, (int) s.getBrightnessValue());
        assertFalse(Arrays.equals(before, bytes(pic.getUrl())));
        assertFalse(Arrays.equals(thumb, bytes(pic.getThumbnailUrl())));
        // The saved picture must equal developing the unfiltered file with filter 4, brightness 50
        // and zero for the other two values.
        assertShows(FilterHelper.develop(Utils.readBitmap(pic.getUrlNoFilter()), pic.getCreationDate(), 4, 50, 0, 0), pic.getUrl());
        assertTrue(top() instanceof PictureSliderFragment);
        // Going back to the gallery must show the new thumbnail in the cell, not the one loaded
        // earlier.
        act.onBackPressed();
        idle();
        assertCellShows(pic.getThumbnailUrl());
    }

    @Test // A 1:1 crop gives a square picture and stored crop, kept by a later redevelop
    public void cropSquare() throws Exception {
        PictureDetailsFragment d = open();
        Settings.saveLicense(true);
        click(d, R.id.manual);
        // Kept so the crop can be shown to leave the unfiltered file untouched.
        byte[] raw = bytes(pic.getUrlNoFilter());
        click(top(), R.id.process_crop);
        Fragment c = top();
        assertTrue(c instanceof PreparePictureFragment);
        click(c, R.id.ratio);
        // List item 1 is the 1:1 ratio.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        click(c, R.id.next);

        PictureSettings s = act.realm.getPictureSettings(pic.getId());
        // A square crop of the 300x200 picture is limited by the height, giving 200x200.
        assertEquals(200, (int) s.getActualCropHeight());
        assertEquals(200, (int) s.getActualCropWidth());
        Bitmap out = Utils.readBitmap(pic.getUrl());
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        assertArrayEquals(raw, bytes(pic.getUrlNoFilter()));

        click(top(), R.id.process_cancel);
        // After blanking, redeveloping must rebuild the same 200x200 picture, so the stored crop
        // is applied again.
        Utils.saveFile(pic.getUrl(), blank());
        click(details(), R.id.redevelop);
        confirm();
        assertShows(out, pic.getUrl());

        // A picture that can't be read: the crop screen's cancel and next still go back.
        click(details(), R.id.manual);
        // With the unfiltered file gone the picture can't be read, yet both cancel and next on the
        // crop screen must return to the manual screen.
        new File(pic.getUrlNoFilter()).delete();
        for (int id : new int[]{R.id.cancel, R.id.next}) {
            click(top(), R.id.process_crop);
            click(top(), id);
            assertTrue(top() instanceof ProcessPictureFragment);
        }
    }

    @Test // FilterHelper: filterBitmapMain follows stored crop and filter, else equals filterBitmap; scale and rotate keep a bitmap that needs no change
    public void filterHelperRules() {
        RealmDB realm = Settings.getRealm();
        Bitmap src = gradient();
        Date date = new Date(0);
        // With no settings stored for id 7, the result must be pixel-identical to filterBitmap;
        // these bitmaps never pass through JPEG, so sameAs can be exact.
        assertTrue(FilterHelper.filterBitmapMain(ctx, src, date, realm, 7L).sameAs(FilterHelper.filterBitmap(ctx, src, date)));
        PictureSettings s = new PictureSettings();
        s.setId(7L);
        s.setFilterIndex(3);
        // The crop is 100x80 at (50,20), which lies inside the 300x200 gradient.
        s.setActualCropX(50);
        s.setActualCropY(20);
        s.setActualCropWidth(100);
        s.setActualCropHeight(80);
        realm.createPictureSettings(s);
        Bitmap out = FilterHelper.filterBitmapMain(ctx, src, date, realm, 7L);
        // Expected result: crop first, then develop with filter 3 and all adjustments at 0.
        assertTrue(out.sameAs(FilterHelper.develop(Bitmap.createBitmap(src, 50, 20, 100, 80), date, 3, 0, 0, 0)));

        // A maximum of 300 equals the longer side, so the same instance comes back.
        assertSame(src, FilterHelper.scaleImageWithMaxSize(src, 300));
        // A maximum of 150 halves the longer side and keeps the aspect ratio: 300x200 becomes
        // 150x100.
        Bitmap small = FilterHelper.scaleImageWithMaxSize(src, 150);
        assertEquals(150, small.getWidth());
        assertEquals(100, small.getHeight());
        // A rotation of 0 returns the same instance, and with the flag true the source is still
        // not recycled.
        assertSame(src, FilterHelper.rotateBitmap(0, src, true));
        assertFalse(src.isRecycled());
        // A 90° turn swaps the sides, so the height becomes 300.
        assertEquals(300, FilterHelper.rotateBitmap(90, src, false).getHeight());
    }
}
