/*
 * Common base for the app's activities. setUpBilling creates or reuses the helper kept in
 * Settings, starts its setup once and queries both SKUs; mQueryFinishedListener then writes prices
 * and license flags back to Settings. importPicture decodes a content URI and reads the EXIF
 * rotation and capture date. It then posts rotating and saving to the handler from
 * getBackgroundHandler, using the realm field, which subclasses must set first. The class also
 * keeps a single progress dialog and routes Back through an optional OnBackPressedListener.
 */
package camera.mujji.vintage.effect.digital.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.billingUtils.IabResult;
import camera.mujji.vintage.effect.digital.billingUtils.Inventory;
import camera.mujji.vintage.effect.digital.billingUtils.Purchase;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.RealmDB;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class absBaseActivity extends AppCompatActivity {

    /**
     * Run after the campaign price is stored, and only when the inventory carries campaign SKU
     * details.
     */
    protected OnBaseAction priceListener;
    /**
     * Registered by fragments when they attach; null leaves Back to default handling.
     */
    protected OnBackPressedListener onBackPressedListener;
    /**
     * Last known orientation, null until a subclass sets it; it is passed to the progress dialog.
     */
    protected Integer laskKnownOrientationDirection;
    /**
     * Must be set before importPicture runs, since the background processing receives it.
     */
    public RealmDB realm;

    private AlertDialog mProgressDialog;

    /**
     * On a failed query it returns at once and leaves every price and license flag in Settings
     * unchanged.
     */
    protected IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            //check for errors
            if (result.isFailure()) {
                return;
            }

            // Each price is saved twice: as the display string and as an amount in micros, where
            // 1,000,000 micros make one currency unit.
            if (inventory.getSkuDetails("premium") != null) {
                String price = inventory.getSkuDetails("premium").getPrice();
                Settings.setPremiumPrice(price);
                Settings.setPremiumPriceMicros(inventory.getSkuDetails("premium").getPriceAmountMicros());
            }
            if (inventory.getSkuDetails("premium_campaign") != null) {
                String price = inventory.getSkuDetails("premium_campaign").getPrice();
                Settings.setPremiumCampaignPrice(price);
                Settings.setPremiumCampaignPriceMicros(inventory.getSkuDetails("premium_campaign").getPriceAmountMicros());
                if (priceListener != null) {
                    priceListener.onAction();
                }
            }

            // Three cases for premium. Purchase state 0 grants the license. Any other state
            // revokes it and logs a refund event, but only while a license is held. No purchase at
            // all clears the license.
            Purchase premiumPurchase = inventory.getPurchase("premium");
            if (premiumPurchase != null) {
                int purchaseState = premiumPurchase.getPurchaseState();
                //purchase succeeded
                if (purchaseState == 0) {
                    // set pro user
                    Settings.saveLicense(true);
                } else {
                    if (Settings.hasUserProLicence()) {
                        Settings.saveLicense(false);
                        Answers.getInstance().logCustom(new CustomEvent("Purchase Refund").putCustomAttribute("SKU", "premium"));
                    }
                }
                Log.d("Splash", "In-app Billing End ");
            } else {
                Settings.saveLicense(false);
            }
            // Three cases for premium_campaign, written to the campaign flag. State 0 grants it.
            // Another state clears it and logs the event only while hasUserProLicence is true. No
            // purchase clears it.
            Purchase campaignPurchase = inventory.getPurchase("premium_campaign");
            if (campaignPurchase != null) {
                int purchaseState = campaignPurchase.getPurchaseState();
                //purchase succeeded
                if (purchaseState == 0) {
                    Settings.saveCampaignLicense(true);
                } else {
                    if (Settings.hasUserProLicence()) {
                        Settings.saveCampaignLicense(false);
                        Answers.getInstance().logCustom(new CustomEvent("Purchase Refund").putCustomAttribute("SKU", "premium"));
                    }
                }
                Log.d("Splash", "In-app Billing End ");
            } else {
                Settings.saveCampaignLicense(false);
            }
        }
    };

    /** Billing set-up shared by the activities; the inventory goes to mQueryFinishedListener. */
    protected void setUpBilling() {
        // The helper lives in Settings and is built with the application, so all activities share
        // one instance that is not tied to this activity's lifetime.
        if (Settings.mHelper == null) {
            Settings.mHelper = new IabHelper(getApplication(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        }
        // If SetUp was done by another activity no need to do it by this one
        if (!Settings.mHelper.mSetupDone) {
            // Setup runs asynchronously. On success, the inventory query asks for details of both
            // SKUs and its result lands in mQueryFinishedListener. setBillingsLaunched records the
            // setup outcome and stays true even if the query throws, since that exception is
            // caught and printed.
            Settings.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        try {
                            Log.d("Splash", "End In-app Billing hellper setting: " + result);
                            List<String> skulist = new ArrayList<String>();
                            skulist.add("premium");
                            skulist.add("premium_campaign");
                            if (Settings.mHelper.mSetupDone) {
                                Settings.mHelper.queryInventoryAsync(true, skulist, null, mQueryFinishedListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Settings.setBillingsLaunched(true);
                    } else {
                        Log.d("Splash", "Problem setting up In-app Billing: " + result);
                        Settings.setBillingsLaunched(false);
                    }
                }
            });
        }
    }

    /**
     * Any dialog already showing is dismissed first, so at most one is tracked; the user cannot
     * cancel the new one.
     */
    public void showProgress() {
        hideProgress();
        mProgressDialog = Dialogs.getProgressDialog(this, laskKnownOrientationDirection);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Can be called repeatedly or with no dialog present; clearing the field lets showProgress
     * start fresh.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * The duration is in milliseconds. The delayed hide runs on the calling thread's looper and
     * dismisses whatever dialog is current at that moment. For example, under showProgress(2000),
     * a second showProgress() at 1 s is closed at 2 s.
     */
    public void showProgress(Integer duration) {
        showProgress();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, duration);
    }

    public abstract IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener();

    /**
     * Decodes the full bitmap, then opens a second stream on the URI for the EXIF reader. An
     * IOException or NullPointerException is logged to crash reporting, and the method goes on
     * with whatever was read.
     */
    protected void importPicture(Uri uri){

        ExifInterface exif = null;
        Bitmap bitmap = null;
        Date date = null;
        int rotationLevel = 0;
        try {

            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            InputStream exifStream = getContentResolver().openInputStream(uri);
            exif = new ExifInterface(exifStream);
            exifStream.close();

        } catch (IOException|NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        if (exif != null) {

            // Only the three pure rotations map to degrees: ROTATE_90 to 90, ROTATE_180 to 180 and
            // ROTATE_270 to 270. Normal, flipped, transposed or missing tags leave 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationLevel = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationLevel = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationLevel = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;

            }

            // The capture time is parsed with the EXIF date layout. A missing tag or a
            // ParseException leaves date null, and the picture is still processed.
            String DateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (DateTime != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

                try {
                    date = format.parse(DateTime);
                    System.out.println("Date ->" + date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


        }

        Log.d("Import", "Image  Selected");
        Log.d("Import", "Image  Selected");

        // Without a decoded bitmap the user sees an error toast and nothing is posted; an EXIF
        // failure alone does not stop the import.
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.picture_save_error, Toast.LENGTH_SHORT).show();
        } else {

            // Copied into final locals so the anonymous Runnable can capture them.
            final int finalRotationDegrees = rotationLevel;
            final Bitmap finalBitmap = bitmap;
            final Date finalDate = date;
            // Rotating and saving run on the background handler, off the UI thread. The completion
            // callback posts its toast through runOnUiThread, so the toast appears on the UI
            // thread whichever thread calls back.
            getBackgroundHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("Import", "Start Processing");
                                                MainActivity.processAndSavePicture(FilterHelper.rotateBitmap(finalRotationDegrees, finalBitmap, false), absBaseActivity.this, realm, null, new OnBaseAction() {
                                                    @Override
                                                    public void onAction() {
                                                        if (absBaseActivity.this != null){
                                                            absBaseActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(absBaseActivity.this, R.string.import_successful, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, finalDate);
                                                Log.d("Import", "End Processing");
                                            }
                                        }
            );
        }
    }

    /**
     * Supplies the thread that importPicture posts to; each implementation decides its lifetime.
     */
    protected abstract Handler getBackgroundHandler();

    @Override
    protected void onDestroy() {
        // Dismisses any dialog before the window goes away, which avoids a leaked-window error.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted; it requests nothing.
     */
    public boolean checkPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void handlePermission(){

    }

    /**
     * With a listener set, preBackPressedAction always runs first; isActive then chooses between
     * the listener's doBack and the default Back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.preBackPressedAction();
            if (onBackPressedListener.isActive()) {
                onBackPressedListener.doBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }
}
