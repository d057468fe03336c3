/*
 * Runs the app's timed film jobs each time an intent arrives, first releasing the wake lock the
 * broadcast receiver holds. Each intent rescans the database. A pending new-film date schedules a
 * broadcast to the UI. Films awaiting redevelopment have their pictures re-filtered on a
 * background HandlerThread and are flagged done once their delay elapses. Films under development
 * are developed when their date is reached. One shared Timer runs the delays, and its tasks hop
 * onto mHandler before touching the database. Each step opens and closes its own RealmDB copy, and
 * two synchronized id lists plus two flags stop a later intent from scheduling the same work
 * twice.
 */
package camera.mujji.vintage.effect.digital.main.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.MainActivity;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.models.Film;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.RealmDB;
import camera.mujji.vintage.effect.digital.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaskService extends IntentService {
    /**
     * The name argument is ignored; the worker thread is always named after the class.
     */
    public TaskService(String name){
        super(TaskService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private static final String TAG = "Task Service";
    public static final String TASK_RESULT = "camera.mujji.vintage.effect.digital.main.services.TaskService.REQUEST_PROCESSED";
    public static final String TASK_MESSAGE = "camera.mujji.vintage.effect.digital.main.services.TaskService.TASK_MSG";
    public static final String KEY_RESET_TIMER="KEY_RESET_TIMER";
    private LocalBroadcastManager broadcaster;

    private Timer mTimer;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * service; every timer task posts its database work through it.
     */
    private Handler mHandler = new Handler();
    private Handler mBackgroundHandler;
    /**
     * Set once the new-film timer is scheduled and cleared only after it fires, so repeated
     * intents do not stack new-film timers.
     */
    private boolean newFilmTaskIsRunning = false;
    /**
     * Allows at most one pending redevelopment timer at a time; FilmReDevelopedTimerTask clears it
     * and then rescans for the next film.
     */
    private boolean redevelopmentIsRunning=false;
    /**
     * Synchronized because ids are added and removed on the background HandlerThread while the
     * intent worker thread checks them.
     */
    private List<Long> filmIdsInRedevelopment=Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Holds ids with a pending FilmDevelopedTimerTask; written on the intent worker thread and
     * cleared from the mHandler thread.
     */
    private List<Long> filmIdsInDevelopment=Collections.synchronizedList(new ArrayList<Long>());

    /**
     * No-argument constructor, which Android needs to create the service from its manifest entry.
     */
    public TaskService() {
        super("TaskService");
    }

    /**
     * Lazily starts a single HandlerThread, so every queued redevelopment runs one after another
     * on it until onDestroy quits its looper and nulls the field.
     */
    private Handler getBackgroundHandler(){
        if (mBackgroundHandler==null){
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            //--- Start a new Handler on the new thread ---
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("TaskService onHandleIntent just executed");
        // A null realm means Settings has not been set up in this process yet, so it is
        // initialized before any initRealm call.
        if (Settings.getRealm() == null) {
            Settings.initialize(getApplicationContext());
        }
        // Release the wake lock provided by the BroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        // Do the task here
        broadcaster = LocalBroadcastManager.getInstance(this);

        intent.getStringExtra("INTENT_TYPE");

        // A zero date is treated as no new film pending.
        if (Settings.getNewFilnDate() != 0 && ! newFilmTaskIsRunning) {
            startTaskForNewFilm();
        }
        startTaskForRedevelopment();
        startTaskForFilmDevelopment();
    }

    /**
     * Scans films in redevelopment inside one realm transaction: it queues picture re-filtering
     * for each film not already being reworked, and it either flags a film immediately or arms one
     * timer for it.
     */
    private void startTaskForRedevelopment(){
        if (mTimer == null) {
            mTimer = new Timer();
        }
        final RealmDB realm = initRealm();
        List<Film> items =realm.getFilmsInRedevelopment();
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                for (Film item : items) {
                    final Long filmId=item.getId();

                    // Ids are added only when the queued runnable starts, so this check only skips
                    // films whose rework is actually running.
                    if(filmIdsInRedevelopment.contains(filmId)){//Continue if a film is under redeveloping process
                        continue;
                    }
                    long delay=Utils.getReDevelopmentDelay(item.getRedevelopmentInitDate().getTime());
                    // Picture rework is queued whether or not the delay has passed; it runs on the
                    // background thread after this transaction has already committed.
                    getBackgroundHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            filmIdsInRedevelopment.add(filmId);
                            redevelopFilm(filmId);
                            filmIdsInRedevelopment.remove(filmId);
                        }
                    });

                    // A negative delay means the redevelopment time has already passed, so the
                    // film is marked done here instead of through a timer.
                    if(delay<0){
                        item.setRedeveloped(true);
                        item.setDeveloped(true);
                        item.setRedevelopmentDate(new Date());
                        continue;
                    }
                    // Only the first film still waiting gets a timer; the rest are reached by the
                    // rescan that the timer task runs when it finishes.
                    if(!redevelopmentIsRunning){
                        mTimer.schedule(new FilmReDevelopedTimerTask(item.getId()),delay);
                        redevelopmentIsRunning=true;
                    }
                }
            }
        });

        realm.close();
    }

    /**
     * Runs on the background HandlerThread, so it opens its own realm copy. It re-filters each
     * picture of the film from its unfiltered file, dated by the picture's creation date, over the
     * file at getUrl, and stops at the first unreadable picture.
     */
    private void redevelopFilm(Long filmId){

        RealmDB local=initRealm();
        List<Picture> pictures=local.getPicturesByFilm(filmId);
        for (Picture picture : pictures){
            Bitmap bitmap=Utils.readBitmap(picture.getUrlNoFilter());
            if (bitmap == null) {
                break;
            }
            String path=picture.getUrl();
            Bitmap filteredBitmap=FilterHelper.filterBitmap(getApplicationContext(),
                    bitmap, picture.getCreationDate());
            Utils.saveFile(path,filteredBitmap);
            bitmap.recycle();
        }
        local.close();
    }

    /**
     * Creates a new film, records its id as the restored-picture film, and, in one transaction,
     * deletes every unfinished film except the current film and the new one.
     */
    private void startSpecialTask() {
        Log.i(TAG, "Start Special Task");
        final RealmDB realm = initRealm();
        try {
            final boolean[] photoFound = {false};
            final Picture[] firstPicture={null};
            final Film film = realm.createFilm();
            Settings.setRestoredPictureFilmId(film.getId());
            final List<Film> items = realm.getNotFinishedFilms();
            realm.update(new OnBaseAction() {
                @Override
                public void onAction() {
                    for (Film item : items) {
                        // Keeps the film Settings marks as current and the film just created, so
                        // neither the film in use nor the new film is removed.
                        if (!item.getId().equals(Settings.getFilmId())) {
                            if (!item.getId().equals(film.getId())) {
                                item.deleteFromRealm();
                            }
                        }
                    }

                    if (photoFound[0]) {
                        String url = firstPicture[0].getUrl();
                        film.setFirstPictureUrl(url);
                        film.setEndDate(firstPicture[0].getCreationDate());
                        film.finish();
                        film.develop();
                    } else {
                        film.deleteFromRealm();
                    }
                }
            });
        } catch (Exception exeption) {
            Fabric.getLogger().e("SpecialTask", exeption.getMessage());
            exeption.printStackTrace();
        } finally {
            realm.close();
        }
    }

    private boolean specialTaskHasBeenStarted() {
        return Settings.specialTaskHasBeenStarted();
    }

    /**
     * Develops overdue films at once, and for the others schedules one FilmDevelopedTimerTask per
     * film id.
     */
    private void startTaskForFilmDevelopment() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        final RealmDB realm = initRealm();

        List<Film> items =realm.getFilmListUnderDevelopment();
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                for (Film item : items) {
                    // For example, a delay of 0 or more schedules a timer, and a delay of -1
                    // develops the film in this pass.
                    long delay=Utils.getDelay(item.getDevelopmentDate());
                    if(delay<0){
                        item.develop();
                        // Gallery copying reuses this open realm copy, while the transaction is
                        // still in progress.
                        if(Settings.getAutoSavePhotosEnabled())
                            Utils.copyPicturesToGallery(item.getId(), realm,getApplicationContext());
                        continue;
                    }
                    // The id stays in the list until its timer task runs, so rescans from later
                    // intents or from the task itself do not schedule a second timer.
                    if(!filmIdsInDevelopment.contains(item.getId())) {
                        filmIdsInDevelopment.add(item.getId());
                        mTimer.schedule(new FilmDevelopedTimerTask(item.getId()), delay);
                    }
                }
            }
        });

        realm.close();
    }

    /**
     * Opens a fresh copy for the calling thread. Every caller closes it when done.
     */
    private RealmDB initRealm(){
        return Settings.getRealm().copyIntance();
    }

    // Schedules the new-film broadcast for when the new film date is reached
    private void startTaskForNewFilm(){
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // A negative delay schedules nothing and leaves the flag false, so every later intent
        // computes the delay again.
        long delay = Utils.getNeFilmDelay(Settings.getNewFilnDate());

        if (delay >= 0) {
            mTimer.schedule(new TimeDisplayTimerTask(), delay);
            newFilmTaskIsRunning = true;
        }
    }

    /**
     * Posts a notification whose text is the string resource id and which opens MainActivity when
     * tapped; the fixed notification id 100 makes each call replace the previous one.
     */
    public static void sendNotification(int id,Context context){
        // prepare intent which is triggered if the
        // notification is selected
        Intent resultIntent = new Intent(context, MainActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, 0);
        // build notification
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(id))
                        .setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(100, mNotifyBuilder.build());
    }

    /**
     * Uses broadcaster, which onHandleIntent assigns, so this must run after at least one intent
     * has been handled.
     */
    private void updateActivityUI() {
        Intent intent = new Intent(TASK_RESULT);
        intent.putExtra(TASK_MESSAGE, "new film");
        broadcaster.sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely, on API 18 and up, still delivers messages that are already due, whereas quit
        // drops everything pending; nulling the field lets a later call start a fresh thread.
        if(mBackgroundHandler!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                mBackgroundHandler.getLooper().quitSafely();
            else
                mBackgroundHandler.getLooper().quit();
            mBackgroundHandler=null;
        }
    }

    /**
     * Fires on the Timer thread but posts its work to mHandler, so UI notification and Settings
     * changes happen on that handler's thread.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        updateActivityUI();
                        // Clears the date so the check in onHandleIntent stops scheduling a
                        // new-film task, and resets the current film id to 0.
                        Settings.clearNewFilmDate();
                        Settings.setCurrentFilmId(0L);
                    }catch (Exception e){
                        throw e;
                    }finally {
                        // Runs even if the broadcast throws, so a failure does not leave new-film
                        // scheduling blocked for good.
                        newFilmTaskIsRunning = false;
                    }
                }
            });
        }
    }

    /**
     * Develops one film when its delay elapses, then rescans so any film that entered development
     * meanwhile gets its own timer.
     */
    class FilmDevelopedTimerTask extends TimerTask {
        private final Long filmId;

        public FilmDevelopedTimerTask(Long filmId){
            this.filmId=filmId;
        }
        @Override
        public void run() {
            // A one-element array lets the anonymous transaction action reach the film loaded
            // inside the posted runnable.
            final Film[] film=new Film[1];
            mHandler.post(new Runnable() {
                public void run() {
                    final RealmDB realm = initRealm();
                    try {
                        film[0] = realm.getFilm(filmId);
                        // Skips a film that is gone, and skips one already developed whose
                        // development time is no longer valid; the finally block still releases
                        // its id.
                        if(film[0]==null || (film[0].isDeveloped() && !film[0].isValidDevelopmentTime())){
                            return;
                        }
                        realm.update(new OnBaseAction() {
                            @Override
                            public void onAction() {
                                film[0].develop();
                            }
                        });
                        if(Settings.getAutoSavePhotosEnabled())
                            Utils.copyPicturesToGallery(filmId, realm,getApplicationContext());
                        // This rescan runs before the finally removes filmId, so it cannot
                        // schedule a second timer for this same film.
                        startTaskForFilmDevelopment(); //to find another film in progress
                    }catch (Exception e){
                        throw e;
                    }finally {
                        filmIdsInDevelopment.remove(filmId);
                        realm.close();
                    }
                }
            });
        }
    }

    class FilmReDevelopedTimerTask extends TimerTask {
        private final Long filmId;

        public FilmReDevelopedTimerTask(Long filmId){
            this.filmId=filmId;
        }
        @Override
        public void run() {
            // Like the development task, this moves onto mHandler and opens its own realm copy
            // there.
            mHandler.post(new Runnable() {
                public void run() {
                    final RealmDB realm = initRealm();
                    try {
                        final Film film = realm.getFilm(filmId);
                        if (film == null) {
                            return;
                        }
                        realm.update(new OnBaseAction() {
                            @Override
                            public void onAction() {
                                film.setRedeveloped(true);
                                film.setDeveloped(true);
                                film.setRedevelopmentDate(new Date());
                            }
                        });

                    }catch (Exception e){
                        throw e;
                    }finally {
                        realm.close();
                        // The flag is cleared before the rescan, so startTaskForRedevelopment can
                        // arm a timer for the next waiting film; this also happens when the film
                        // was not found.
                        redevelopmentIsRunning = false;
                        startTaskForRedevelopment(); //to find another film in progress
                    }
                }
            });
        }
    }
}
