/*
 * On create it initializes Settings, sets up billing and takes its own copy of the shared RealmDB,
 * then sends a task and shows any pending message. While resumed it listens for local TaskService
 * result broadcasts and turns their message into a toast. A purchase that finishes sends the task
 * again, and onActivityResult must keep forwarding results to Settings.mHelper for purchases to
 * complete. A lazily started background thread serves the base class and is stopped in onDestroy
 * along with the realm copy. processAndSavePicture is the static step that writes a developed
 * picture to storage and to the database.
 */
package camera.mujji.vintage.effect.digital.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.main.services.TaskService;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.RealmDB;
import camera.mujji.vintage.effect.digital.utils.Utils;

import java.io.File;
import java.util.Date;

/**
 * The screen the app opens on: a title and a button to the gallery, turned with the device
 * orientation. It starts the film service, shows its results and the saved push message.
 */
public class MainActivity extends absRotationAvareActivity {

    private Handler mBackgroundHandler;
    private View[] mControls;
    /**
     * This listener is handed to the purchase dialog through getPurchaseFinishedListener; the
     * action it wraps sends the task again.
     */
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = Utils.getOnIabPurchaseFinishedListener(this, new OnBaseAction() {
        @Override
        public void onAction() {
            Utils.sendTask(MainActivity.this);
        }
    });

    private final BroadcastReceiver mTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a message extra are ignored.
            String message = intent.getStringExtra(TaskService.TASK_MESSAGE);
            if (message != null) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings must be initialized before billing or anything else reads preferences; the
        // application context keeps the static preferences from holding this activity.
        Settings.initialize(getApplicationContext());
        setUpBilling();
        // initialize already opens the realm when it is missing, so this branch normally finds
        // one.
        if (Settings.getRealm() == null) {
            Settings.initRealm(getApplicationContext());
        }
        // The activity works on its own copy, which is closed in onDestroy, rather than on the
        // shared instance.
        realm = Settings.getRealm().copyIntance();

        View galleryButton = findViewById(R.id.gallery_button);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });
        // Only these views turn with the device, and setControlsOrientation loops over this array.
        mControls = new View[]{findViewById(R.id.title), galleryButton};

        Utils.sendTask(this);
        showMessage();
    }

    /**
     * Shows the message SplashActivity saved, once per version. When its purchase value asks for
     * it, the purchase dialog follows once the message is closed.
     */
    private void showMessage() {
        final int version = Settings.getMessageVersion();
        // Version 0 means no message, and a message is shown only when its version is newer than
        // the last one marked as shown.
        if (version <= Settings.getShownMessageVersion()) {
            return;
        }
        final String url = Settings.getMessageUrl();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(Settings.getMessageTitle())
                .setMessage(Settings.getMessageText())
                .setPositiveButton(android.R.string.ok, null);
        // The link button appears only when a URL was saved.
        if (url != null) {
            builder.setNeutralButton(R.string.open_link, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }
        // The comparison is null-safe and ignores case; only the string true adds the purchase
        // dialog after the message.
        if ("true".equalsIgnoreCase(Settings.getMessagePurchase())) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Dialogs.showPurchaseDialog(MainActivity.this);
                }
            });
        }
        builder.show();
        // The message is marked as shown as soon as it is displayed, so leaving without tapping a
        // button still counts it as seen.
        Settings.setShownMessageVersion(version);
    }

    @Override
    protected void setControlsOrientation() {
        for (View control : mControls) {
            // Every control gets the same rotation in degrees, taken from the base class's last
            // known orientation.
            control.setRotation(laskKnownOrientationDirection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed and removed in onPause, so
        // results that arrive while the screen is hidden are not toasted.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTaskReceiver, new IntentFilter(TaskService.TASK_RESULT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaskReceiver);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This forwarding lets the billing helper see the purchase result.
        super.onActivityResult(requestCode, resultCode, data);
        if (Settings.mHelper != null) {
            Settings.mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
        return mPurchaseFinishedListener;
    }

    @Override
    protected Handler getBackgroundHandler() {
        // The thread is created on first use and then reused; after onDestroy clears the handler,
        // a later call would start a new thread.
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    @Override
    protected void onDestroy() {
        realm.close();
        if (mBackgroundHandler != null) {
            // quitSafely, available from Jelly Bean MR2, lets messages that are already due
            // finish; on older versions quit drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on a background thread. Saves the unfiltered picture, the filtered one (dated by the
     * photo date, or now) and a thumbnail of at most 400 pixels in the app's pictures folder,
     * stores them as a new Picture, recycles the bitmaps (the source included) and runs the action.
     */
    public static void processAndSavePicture(Bitmap bitmap, Context context, RealmDB realm, Long filmId, OnBaseAction action, Date photoDate) {
        // Files go in the app-specific external pictures folder; mkdirs does nothing when the
        // folder already exists.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // All three files share the next picture id; for example, id 7 gives 7_nofilter.jpg, 7.jpg
        // and 7_thumb.jpg.
        Long id = realm.getNextPictureId();
        String urlNoFilter = new File(folder, id + "_nofilter.jpg").getPath();
        String url = new File(folder, id + ".jpg").getPath();
        String thumbnailUrl = new File(folder, id + "_thumb.jpg").getPath();

        Utils.saveFile(urlNoFilter, bitmap);
        // An undated photo is stamped with the current time, while photoDate itself is stored as
        // given, possibly null.
        Bitmap filtered = FilterHelper.filterBitmap(context, bitmap, photoDate != null ? photoDate : new Date());
        Utils.saveFile(url, filtered);
        // The thumbnail is scaled from the developed image, so it shows the look and the stamp.
        Bitmap thumbnail = FilterHelper.scaleImageWithMaxSize(filtered, 400);
        Utils.saveFile(thumbnailUrl, thumbnail);

        Picture picture = new Picture();
        picture.setId(id);
        picture.setFilmId(filmId);
        picture.setUrl(url);
        picture.setUrlNoFilter(urlNoFilter);
        picture.setThumbnailUrl(thumbnailUrl);
        // The creation date is the save time, separate from photoDate.
        picture.setCreationDate(new Date());
        picture.setPhotoDate(photoDate);
        realm.createPicture(picture);

        // scaleImageWithMaxSize and filterBitmap may hand back the bitmap they were given.
        if (thumbnail != filtered) {
            thumbnail.recycle();
        }
        if (filtered != bitmap) {
            filtered.recycle();
        }
        // The caller's bitmap is always recycled here, so it must not be used after this call.
        bitmap.recycle();

        if (action != null) {
            // The action runs on the same background thread, after the database record exists.
            action.onAction();
        }
    }
}
