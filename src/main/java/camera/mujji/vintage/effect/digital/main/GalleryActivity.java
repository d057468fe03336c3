/*
 * Hosts the gallery and runs setup on each creation: it loads a rewarded video and an interstitial
 * ad, initializes Settings, counts the launch, starts crash reporting once, begins billing setup
 * and takes its own realm copy. A PictureListFragment is shown only on first creation. When an
 * ACTION_SEND intent with a MIME type starts it, the shared stream goes through importPicture
 * after the realm is ready. showFragment is gated by a flag that onSaveInstanceState sets and
 * onResume clears.
 */
package camera.mujji.vintage.effect.digital.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.main.fragments.PictureListFragment;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.Utils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.Fabric;

/**
 * Gallery screen that hosts fragments in main_content_fragment_layout. It also owns the ads, runs
 * the shared billing setup and keeps a lazily created background handler.
 */
public class GalleryActivity extends absBaseActivity {

    private Handler mBackgroundHandler;
    private RewardedVideoAd mRewardedVideoAd;
    public InterstitialAd mInterstitialAd;
    /**
     * Created during construction, before onCreate. Its action calls Utils.sendTask with this
     * activity, and billing code reaches it through getPurchaseFinishedListener.
     */
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = Utils.getOnIabPurchaseFinishedListener(this, new OnBaseAction() {
        @Override
        public void onAction() {
            Utils.sendTask(GalleryActivity.this);
        }
    });
    /**
     * Run on every onNewIntent after the realm check. When null, a new intent only refreshes the
     * realm.
     */
    private OnBaseAction newIntentListener;
    private boolean isSendAction = false;
    /**
     * True from onSaveInstanceState until the next onResume. While it is true, showFragment drops
     * requests, because committing a transaction after state is saved throws
     * IllegalStateException.
     */
    private boolean saveInstanceStateCalled = false;

    @Override
    protected void onNewIntent(Intent intent) {
        // A realm that no longer reports valid is replaced by a fresh copy, so the listener below
        // works on a usable one.
        if (!realm.isValid()) {
            realm = realm.copyIntance();
        }
        if (newIntentListener != null) {
            newIntentListener.onAction();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        Settings.initialize(getApplicationContext());

        // calculate the launch count
        Settings.increaseLaunchCounter();

        // Crash reporting is set up once per process; a later GalleryActivity instance finds it
        // initialized and skips this.
        if(!Fabric.isInitialized()) {
            Fabric.with(getApplicationContext(), new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        }

        setUpBilling();

        // After recreation the FragmentManager restores the current fragment itself, so adding one
        // here would stack a second copy.
        if (savedInstanceState == null){
            showFragment(new PictureListFragment(), false);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        // The shared realm is created on demand, then this activity works on its own copy, which
        // onDestroy closes.
        if (Settings.getRealm() == null) {
            Settings.initRealm(getApplicationContext());
        }
        realm = Settings.getRealm().copyIntance();

        // Runs after the realm copy is taken, because importPicture hands realm to background
        // processing. Example: a share with type image/jpeg and an EXTRA_STREAM URI imports that
        // image; a share with a null type is ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            isSendAction = true;
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            importPicture(imageUri);
        }
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("YOUR_AD_UNIT_ID",
                new AdRequest.Builder().build());

    }


    public void showRewardAdd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    public void setOnRewardListener(RewardedVideoAdListener rewardListener) {
        mRewardedVideoAd.setRewardedVideoAdListener(rewardListener);
    }

    /**
     * Replaces whatever sits in the content container and tags it with the simple class name, e.g.
     * "PictureListFragment". With addToBackStack, Back undoes the replacement.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (!saveInstanceStateCalled) {
            String backStateName =  fragment.getClass().getSimpleName();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.main_content_fragment_layout, fragment, backStateName);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (Settings.mHelper == null || Settings.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("TAG", "onActivityResult handled by IABUtil.");
        }
    }

    public void setNewIntentListener(OnBaseAction newIntentListener) {
        this.newIntentListener = newIntentListener;
    }

    @Override
    public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
        return mPurchaseFinishedListener;
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in this order: ad resources, then the realm copy, then the background
        // thread. quitSafely (API 18+) lets messages that are already due run, while quit discards
        // everything pending. Clearing the field lets a later getBackgroundHandler call start a
        // new thread.
        mRewardedVideoAd.destroy(this);
        realm.close();
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public Handler getBackgroundHandler() {
        // Starts one HandlerThread on the first call and reuses it, so posted work such as picture
        // imports runs one task at a time, in posting order.
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    // prevent commit change to fragment manager
    @Override
    protected void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
        // Cleared after super.onResume; from then on fragment transactions may be committed again.
        saveInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveInstanceStateCalled = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    public boolean isRewardReady() {
        return mRewardedVideoAd.isLoaded();
    }
}
