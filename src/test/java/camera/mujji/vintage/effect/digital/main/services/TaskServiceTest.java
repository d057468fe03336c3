/*
 * Robolectric tests of TaskService, started the way the boot broadcast starts it. Each test writes
 * films and pictures into the realm and sends BOOT_COMPLETED to the receiver. It then starts the
 * service with the intent the receiver sent and drains the service's looper so that intent is
 * handled at once. Work the service schedules for later runs only after a real sleep and a
 * main-looper idle, and redevelopment runs only when its background handler's looper is idled.
 */
package camera.mujji.vintage.effect.digital.main.services;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import camera.mujji.vintage.effect.digital.BootCompletedIntentReceiver;
import camera.mujji.vintage.effect.digital.TestState;
import camera.mujji.vintage.effect.digital.main.MainActivity;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.models.Film;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.utils.Utils;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskServiceTest {
    /**
     * The application context used for the receiver, the service start and picture saving.
     */
    private Application app;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Saves a finished film whose developmentDate is forced through reflection to developAt, so
     * tests choose whether development is overdue or pending. A null redeveloped value is stored
     * as unset, which the realm queries tell apart from false.
     */
    private Film film(long id, long developAt, Boolean redeveloped) {
        Film film = new Film(new Date(id));
        film.finish();
        ReflectionHelpers.setField(film, "developmentDate", new Date(developAt));
        film.setRedeveloped(redeveloped);
        Realm realm = Settings.getRealm().getRealm();
        realm.beginTransaction();
        realm.copyToRealm(film);
        realm.commitTransaction();
        return film;
    }

    /**
     * Saves one solid 60x40 picture to the given film and returns the first picture of that film,
     * so each film gets only one picture.
     */
    private Picture picture(long filmId) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        MainActivity.processAndSavePicture(bitmap, app, Settings.getRealm(), filmId, null, new Date());
        return Settings.getRealm().getPicturesByFilm(filmId).get(0);
    }

    // The service as Android runs it: BOOT_COMPLETED starts it, its worker thread handles the intent.
    private TaskService bootAndRun() {
        new BootCompletedIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver must start exactly TaskService.
        assertEquals(TaskService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) hands over the intent the receiver sent, not a new one.
        TaskService service = Robolectric.buildService(TaskService.class, started).create().startCommand(0, 1).get();
        // The intent is processed on the service's own looper, read by reflection and idled here
        // so the work finishes before returning.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        return service;
    }

    private static void waitAndIdle() throws InterruptedException {
        // 1500 ms of real time lets timers set 1000 ms ahead fall due; the main-looper idle then
        // runs them.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // At boot an overdue film is developed and its pictures copied to the gallery (auto-save on).
    @Test
    public void overdueFilmDevelopedAndSavedToGallery() {
        Settings.setAutoSavePhotosEnabled(true);
        // Development date 1 s in the past makes the film overdue at boot.
        Film film = film(1000L, System.currentTimeMillis() - 1000, null);
        Picture picture = picture(film.getId());
        bootAndRun();
        assertTrue(film.isDeveloped());
        // With auto-save on, the copy appears under Pictures in Utils.GALLERY_FOLDER with the same
        // file name; decoding it at width 60 shows it is the saved picture.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Utils.GALLERY_FOLDER);
        Bitmap copy = BitmapFactory.decodeFile(new File(folder, new File(picture.getUrl()).getName()).getPath());
        assertEquals(60, copy.getWidth());
    }

    // A film due shortly is developed when its timer fires.
    @Test
    public void dueFilmDevelopedByTimer() throws Exception {
        // Due 1 s from now, so the boot pass alone must not develop it.
        Film film = film(1000L, System.currentTimeMillis() + 1000, null);
        bootAndRun();
        assertFalse(film.isDeveloped());
        waitAndIdle();
        assertTrue(film.isDeveloped());
    }

    // Redevelopment refilters its own film's pictures only and marks the film done.
    @Test
    public void redevelopmentTouchesOnlyItsFilm() throws Exception {
        Film film = film(1000L, System.currentTimeMillis() - 1000, false);
        // A start date two REDEVELOPMENT_TIME spans ago makes this film's redevelopment overdue;
        // the other film is already marked true.
        film.setRedevelopmentInitDate(new Date(System.currentTimeMillis() - 2 * Utils.REDEVELOPMENT_TIME));
        Film other = film(2000L, System.currentTimeMillis() - 1000, true);
        Picture own = picture(film.getId());
        Picture foreign = picture(other.getId());
        byte[] marker = {1, 2, 3};
        // Both filtered files are overwritten with bytes that are not an image. Only the own
        // film's file must become a 60-wide picture again, while the foreign file keeps these
        // bytes.
        Files.write(new File(own.getUrl()).toPath(), marker);
        Files.write(new File(foreign.getUrl()).toPath(), marker);
        TaskService service = bootAndRun();
        // Redevelopment runs on the service's background handler, whose looper is idled here.
        shadowOf(((Handler) ReflectionHelpers.getField(service, "mBackgroundHandler")).getLooper()).idle();
        assertEquals(60, BitmapFactory.decodeFile(own.getUrl()).getWidth());
        assertArrayEquals(marker, Files.readAllBytes(new File(foreign.getUrl()).toPath()));
        assertEquals(Boolean.TRUE, film.getRedeveloped());
    }

    // A new-film date that comes reaches MainActivity's receiver and is cleared.
    @Test
    public void newFilmDateBroadcastAndCleared() throws Exception {
        // MainActivity is set up first so its receiver is there to show the new-film toast.
        Robolectric.buildActivity(MainActivity.class).setup();
        Settings.setNewFilmDate(System.currentTimeMillis() + 1000);
        bootAndRun();
        waitAndIdle();
        assertEquals("new film", ShadowToast.getTextOfLatestToast());
        // The stored date is reset to 0 once the broadcast has gone out.
        assertEquals(0, Settings.getNewFilnDate());
    }
}
