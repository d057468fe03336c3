/*
 * Static helpers shared across the app: angle wrapping for rotating controls, a purchase callback
 * that records licences, millisecond countdowns against the system clock, and picture file work.
 * Files move from saveFile, which writes a JPEG, through copyExif, which carries selected tags
 * from a source into that JPEG, to savePhoto and copyPicturesToGallery, which both copy finished
 * files into the public Pictures folder through copyToGallery. copyExif must run after the target
 * JPEG exists, because it opens and rewrites the target's own EXIF. Nothing here holds state apart
 * from constants.
 */
package camera.mujji.vintage.effect.digital.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.billingUtils.IabResult;
import camera.mujji.vintage.effect.digital.billingUtils.Purchase;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.main.services.TaskService;
import camera.mujji.vintage.effect.digital.models.Picture;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public class Utils {
    /**
     * How long a redevelopment takes from its start.
     */
    public static final long REDEVELOPMENT_TIME = 60 * 60 * 1000L;
    /**
     * Subfolder of the public Pictures directory. copyToGallery keeps the source file name there,
     * so a later copy with the same name replaces the earlier file.
     */
    public static final String GALLERY_FOLDER = "VintageCamera";
    /**
     * Must match the authority a FileProvider is registered under, or getUriForFile in
     * sharePicture throws.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "camera.mujji.vintage.effect.digital.provider";

    /**
     * Orientation is left out: saved bitmaps are already upright.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD
    };

    /**
     * Moves newVal by whole turns to lie within 180 degrees of last, so controls turn the short way.
     */
    public static Integer correctAngle(Integer newVal, Integer last) {
        // Unboxing newVal throws on null. For example, newVal 270 with last 0 differs by 270,
        // which is over 180, so the value becomes -90. newVal 0 with last 270 differs by -270, so
        // it becomes 360. A difference of exactly 180 or -180 is kept as it is.
        int value = newVal;
        while (value - last > 180) {
            value -= 360;
        }
        while (value - last < -180) {
            value += 360;
        }
        return value;
    }

    /**
     * The activity may be null (a fragment field built before attach); it is used only when set.
     */
    public static IabHelper.OnIabPurchaseFinishedListener getOnIabPurchaseFinishedListener(final Activity activity, final OnBaseAction action) {
        // The listener ignores failures, null purchases and any purchase state other than 0. Only
        // a completed purchase of a known SKU reaches the licence, logging, toast and action
        // steps.
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure() || purchase == null || purchase.getPurchaseState() != 0) {
                    return;
                }
                String sku = purchase.getSku();
                // Only these two SKUs set a licence. Any other SKU returns before logging, so no
                // toast or action runs for it.
                if ("premium".equals(sku)) {
                    Settings.saveLicense(true);
                } else if ("premium_campaign".equals(sku)) {
                    Settings.saveCampaignLicense(true);
                } else {
                    return;
                }
                // Logged only after a licence has been saved, with the SKU as the attribute.
                Answers.getInstance().logCustom(new CustomEvent("Purchase").putCustomAttribute("SKU", sku));
                if (activity != null) {
                    Toast.makeText(activity, R.string.purchase_thanks, Toast.LENGTH_SHORT).show();
                }
                // Runs last, after the licence is saved, so the action already sees the new state;
                // null skips it.
                if (action != null) {
                    action.onAction();
                }
            }
        };
    }

    public static void sendTask(Context context) {
        // Each call sends a start intent to TaskService; the work itself happens in the service.
        context.startService(new Intent(context, TaskService.class));
    }

    /**
     * Milliseconds until the date, negative once it has passed.
     */
    public static long getDelay(Date date) {
        return date.getTime() - System.currentTimeMillis();
    }

    /**
     * Same arithmetic as getDelay but on a raw epoch millisecond value: positive while
     * newFilmMillis lies ahead, negative after.
     */
    public static long getNeFilmDelay(long newFilmMillis) {
        return newFilmMillis - System.currentTimeMillis();
    }

    public static long getReDevelopmentDelay(long redevelopmentInitMillis) {
        // For a start at time t and a current time of t plus 20 minutes, the result is 60 minus 20
        // = 40 minutes, or 2,400,000 ms. Past the hour it turns negative.
        return redevelopmentInitMillis + REDEVELOPMENT_TIME - System.currentTimeMillis();
    }

    public static Bitmap readBitmap(String path) {
        // A null path, a missing file or a directory returns null before decoding. decodeFile
        // itself can still return null for data it cannot decode.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a JPEG, making the folders. Write errors are only logged.
     */
    public static File saveFile(String path, Bitmap bitmap) {
        File file = new File(path);
        // getParentFile is null for a bare file name, which then resolves against the process's
        // working directory.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is 95 of 100. The File is returned whether or not the write succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void copyExif(ExifInterface source, File target) throws IOException {
        // Opens the target's existing EXIF and sets only those EXIF_TAGS that are non-null in the
        // source, so target tags the source lacks stay untouched. saveAttributes rewrites the
        // target file, and its IOException reaches the caller.
        ExifInterface exif = new ExifInterface(target.getAbsolutePath());
        for (String tag : EXIF_TAGS) {
            String value = source.getAttribute(tag);
            if (value != null) {
                exif.setAttribute(tag, value);
            }
        }
        exif.saveAttributes();
    }

    /**
     * Copies the picture to the gallery; notifyUser toasts the result, scanMedia makes it visible to
     * gallery apps at once.
     */
    public static boolean savePhoto(String url, Activity activity, boolean notifyUser, boolean scanMedia) {
        // When notifyUser is set, the toast shows picture_saved or picture_save_error according to
        // the copy's result.
        boolean saved = copyToGallery(url, activity, scanMedia);
        if (notifyUser) {
            Toast.makeText(activity, saved ? R.string.picture_saved : R.string.picture_save_error, Toast.LENGTH_SHORT).show();
        }
        return saved;
    }

    public static void copyPicturesToGallery(Long filmId, RealmDB realm, Context context) {
        // Copies each picture of the film in turn with scanning on. copyToGallery's result is
        // ignored, so one failed copy does not stop the rest.
        for (Picture picture : realm.getPicturesByFilm(filmId)) {
            copyToGallery(picture.getUrl(), context, true);
        }
    }

    private static boolean copyToGallery(String url, Context context, boolean scanMedia) {
        // The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream
        // below throws and false is returned.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GALLERY_FOLDER);
        folder.mkdirs();
        File source = new File(url);
        File target = new File(folder, source.getName());
        // Byte copy through an 8 KB buffer, with both streams closed on exit. An IOException from
        // either stream returns false, and any partly written target stays on disk.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (scanMedia) {
            // The scan runs asynchronously with no callback, so gallery apps may list the file a
            // little later. A failed copy never gets here, because it returned early.
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        return true;
    }

    public static Uri sharePicture(Activity activity, String url) {
        // Returns a content Uri for the file under FILE_PROVIDER_AUTHORITY. getUriForFile throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, new File(url));
    }

    public static String formatDateTime(Date date) {
        // Null gives an empty string instead of throwing. Otherwise the result is a medium date
        // with a short time in the default locale.
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
