/*
 * Robolectric tests of smaller rules. They cover SoundPoolManager playing a sound only once it is
 * loaded and only while enabled, and the output sizes of the CameraUtils crops. They also cover
 * RealmDB migrating a version-0 store, the signs of the Utils delays, and which films the
 * development queries return. Each test starts from TestState.reset(), and films are written
 * straight into the realm behind Settings.getRealm().
 */
package camera.mujji.vintage.effect.digital.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.TestState;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.models.Film;
import camera.mujji.vintage.effect.digital.models.Picture;

import com.google.android.cameraview.CameraView;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = TestState.reset();
    }

    // Sounds play once loaded and only while enabled.
    @Test
    public void soundsPlayWhenLoadedAndEnabled() {
        // Releases the shared instance first so getInstance builds a fresh pool in which nothing
        // has been reported loaded.
        SoundPoolManager.getInstance(context).release();
        SoundPoolManager sounds = SoundPoolManager.getInstance(context);
        // The private pool is read by reflection so its loads and plays can be driven and checked.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool"));
        sounds.setSoundEnabled(true);
        sounds.playPhotoShot();
        // Enabled but not yet loaded: nothing plays.
        assertFalse(pool.wasResourcePlayed(R.raw.shutter_sound));
        pool.notifyResourceLoaded(R.raw.shutter_sound, true);
        sounds.playPhotoShot();
        assertTrue(pool.wasResourcePlayed(R.raw.shutter_sound));
        // Clears the record so the next check only sees new plays.
        pool.clearPlayed();
        sounds.setSoundEnabled(false);
        // Disabled: the flash sound must not play even though the pool exists.
        sounds.playFlashSound();
        assertFalse(pool.wasResourcePlayed(R.raw.flash_sound));
        sounds.release();
    }

    // fitViewport and crop3To2 give the sizes their comments state, also past the 4000 cap; a picture that already fits comes back unrecycled.
    @Test
    public void cropsGiveStatedSizes() {
        CameraView view = new CameraView(context);
        // A 1080x1920 view, which is 9:16.
        view.layout(0, 0, 1080, 1920);
        // 3000x4000 is cut to the view's ratio at full height: 4000·1080/1920 = 2250 wide.
        Bitmap fit = CameraUtils.fitViewport(view, Bitmap.createBitmap(3000, 4000, Bitmap.Config.ARGB_8888));
        assertEquals(Arrays.asList(2250, 4000), Arrays.asList(fit.getWidth(), fit.getHeight()));
        // 4000x3000 is cut to 3:2: 4000·2/3 = 2666.67, truncated to 2666.
        Bitmap crop = CameraUtils.crop3To2(view, Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888));
        assertEquals(Arrays.asList(4000, 2666), Arrays.asList(crop.getWidth(), crop.getHeight()));
        // 2400x4800 and 4800x3200 are larger than the 4000 cap, yet they give the same sizes as
        // the cases above.
        fit = CameraUtils.fitViewport(view, Bitmap.createBitmap(2400, 4800, Bitmap.Config.ARGB_8888));
        assertEquals(Arrays.asList(2250, 4000), Arrays.asList(fit.getWidth(), fit.getHeight()));
        crop = CameraUtils.crop3To2(view, Bitmap.createBitmap(4800, 3200, Bitmap.Config.ARGB_8888));
        assertEquals(Arrays.asList(4000, 2666), Arrays.asList(crop.getWidth(), crop.getHeight()));
        // 540x960 already has the view's ratio. The immutable copy goes in, and the result must
        // come back unrecycled.
        fit = CameraUtils.fitViewport(view, Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false));
        assertFalse(fit.isRecycled());
    }

    // A store at schema version 0 opened by RealmDB gains the migration's fields and keeps its rows.
    @Test
    public void oldStoreMigrated() {
        // Deletes the default store so the version-0 store starts empty.
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        // Opens the default store at schema version 0 and writes picture 7 into it, so RealmDB has
        // an old store with data to migrate.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(0).build());
        Picture picture = new Picture();
        picture.setId(7L);
        old.beginTransaction();
        old.copyToRealm(picture);
        old.commitTransaction();
        // Opening through RealmDB must migrate the store.
        RealmDB db = new RealmDB(context);
        assertTrue(db.getRealm().getSchema().get("PictureSettings").getFieldNames().containsAll(Arrays.asList(
                "cropTop", "brightnessValue", "dateStampScale", "filterId", "customDateStamp", "actualCropX", "actualCropWidth")));
        assertTrue(db.getRealm().getSchema().get("Picture").getFieldNames().containsAll(Arrays.asList("thumbnailUrl", "photoDate")));
        // The row written before the migration must survive it.
        assertNotNull(db.getPicture(7L));
    }

    // Rules: delays are negative once their date has passed and positive before it.
    @Test
    public void delaySigns() {
        long now = System.currentTimeMillis();
        // Delays are measured up to the given date, so a past date is negative and a future one
        // positive.
        assertTrue(Utils.getDelay(new Date(now - 1000)) < 0);
        assertTrue(Utils.getDelay(new Date(now + 60000)) > 0);
        assertTrue(Utils.getNeFilmDelay(now - 1000) < 0);
        assertTrue(Utils.getNeFilmDelay(now + 60000) > 0);
        // The redevelopment delay is still positive at the start moment and negative two
        // REDEVELOPMENT_TIME spans later, so it runs a span past its argument.
        assertTrue(Utils.getReDevelopmentDelay(now - 2 * Utils.REDEVELOPMENT_TIME) < 0);
        assertTrue(Utils.getReDevelopmentDelay(now) > 0);
    }

    /**
     * Sets the finished and developed flags as asked; a null redeveloped value is left unset.
     */
    private static void film(long id, boolean finished, boolean developed, Boolean redeveloped) {
        Film film = new Film(new Date(id));
        if (finished) film.finish();
        if (developed) film.develop();
        film.setRedeveloped(redeveloped);
        Realm realm = Settings.getRealm().getRealm();
        realm.beginTransaction();
        realm.copyToRealm(film);
        realm.commitTransaction();
    }

    /**
     * Keeps the query's order, which the list comparisons depend on.
     */
    private static List<Long> ids(List<Film> films) {
        List<Long> ids = new ArrayList<>();
        for (Film film : films) ids.add(film.getId());
        return ids;
    }

    // Rules: the development queries tell an unset redeveloped flag from false.
    @Test
    public void developmentQueries() {
        // Films 1, 2 and 5 are finished and undeveloped, differing only in redeveloped: null,
        // false and true. Film 3 is developed, and film 4 is unfinished.
        film(1, true, false, null);
        film(2, true, false, false);
        film(3, true, true, null);
        film(4, false, false, null);
        film(5, true, false, true);
        RealmDB db = Settings.getRealm();
        // Only the unset flag counts as first development; 3 and 4 never qualify, and 5 (true) is
        // in no list.
        assertEquals(Arrays.asList(1L), ids(db.getFilmListUnderDevelopment()));
        assertEquals(Arrays.asList(1L, 2L), ids(db.getFilmListUnderAnyDevelopment()));
        // Only false counts as redevelopment in progress.
        assertEquals(Arrays.asList(2L), ids(db.getFilmsInRedevelopment()));
    }
}
