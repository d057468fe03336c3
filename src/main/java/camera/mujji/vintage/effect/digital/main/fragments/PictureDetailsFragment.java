/*
 * Shows one stored picture in a zoomable view, with buttons to go back, share, save, delete,
 * redevelop with the current filter, or open manual adjustment. Every path and date comes from the
 * arguments Bundle that newInstance fills, read back through getters that return null when no
 * Bundle is set. Banner and rewarded-video ads appear only for users without a pro licence, and
 * earning a reward hides both. Redevelopment runs on the activity's background handler with its
 * own database copy. It rewrites the filtered file and the thumbnail, then reloads the view on the
 * UI thread.
 */
package camera.mujji.vintage.effect.digital.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.Dialogs;
import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;
import camera.mujji.vintage.effect.digital.main.fragments.manual.ProcessPictureFragment;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.models.manual.Adjustment;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.RealmDB;
import camera.mujji.vintage.effect.digital.utils.Utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Silences the warning about the ignored boolean result of File.delete in removeFileFromOS.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class PictureDetailsFragment extends absBaseManagingFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read by the getters below. A missing string or date
     * key reads back as null.
     */
    private static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    private static final String KEY_PICTURE_URL_NO_FILTER = "KEY_PICTURE_URL_NO_FILTER";
    private static final String KEY_PICTURE_URL_WITH_FILTER = "KEY_PICTURE_URL_WITH_FILTER";
    private static final String KEY_PICTURE_THUMBNAIL_URL = "KEY_PICTURE_THUMBNAIL_URL";
    private static final String KEY_PICTURE_DATE = "KEY_PICTURE_DATE";
    private static final String KEY_ORIGINAL_CREATION_DATE = "KEY_ORIGINAL_CREATION_DATE";
    private static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";

    private AdView             mAdView;

    private View               mainView;
    private View               mTrash;
    private View               mShare;
    private View               mBack;
    private TextView           mDate;
    private View               mSave;
    private SubsamplingScaleImageView photoView;
    private View               mReward;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_picture_details, container, false);

        setup();

        return mainView;
    }

    private void setup() {
        final String pictureURL = getPictureURL();
        mAdView = (AdView) mainView.findViewById(R.id.banner);

        // The banner loads only when banners are enabled and the user has no pro licence;
        // otherwise it stays hidden.
        if (Settings.showBanner() && !Settings.hasUserProLicence()) {
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else
            mAdView.setVisibility(View.GONE);

        // Setup buttons
        mTrash = mainView.findViewById(R.id.trash);
        mTrash.setOnClickListener(this);
        mShare = mainView.findViewById(R.id.share);
        mShare.setOnClickListener(this);
        mBack = mainView.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSave = mainView.findViewById(R.id.save);
        mSave.setOnClickListener(this);

        final View redevelop = mainView.findViewById(R.id.redevelop);
        redevelop.setOnClickListener(this);

        // Setup textViews
        mDate = (TextView) mainView.findViewById(R.id.date);
        mDate.setText(Utils.formatDateTime(getCreationDate()));

        photoView = (SubsamplingScaleImageView) mainView.findViewById(R.id.photo_view);

        // Setup manual adjustment button
        final View         manual          = mainView.findViewById(R.id.manual);
        manual.setOnClickListener(this);

        // Load image into PhotoView
        Uri imageURI = Uri.fromFile(new File(pictureURL));
        // The displayed file is the one stored under KEY_PICTURE_URL. It can be the filtered file
        // or another path, which is why redevelop compares it with the filtered path before
        // reloading.
        photoView.setImage(ImageSource.uri(imageURI));

        mReward = mainView.findViewById(R.id.reward);

        // The reward button is wired only for non-pro users with rewards enabled. It starts hidden
        // unless the activity already has an ad ready, and onRewardedVideoAdLoaded shows it once
        // one loads.
        if(!Settings.hasUserProLicence() && Settings.getRewardsEnabled()) {
            mReward.setOnClickListener(this);

            if (!activity.isRewardReady())
                mReward.setVisibility(View.GONE);

            activity.setOnRewardListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("onRewardedVideoAdLoaded", "Reward Loaded");
                    mReward.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Records the reward, then hides both the reward button and the banner on this
                    // screen. The toast is posted through runOnUiThread so it does not depend on
                    // which thread delivers the callback.
                    Settings.addReward();
                    Log.d("onRewarded", "Add Reward");
                    mReward.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.reward_text, Toast.LENGTH_LONG).show();
                        }
                    });

                    // Logs a completed rewarded view as a custom analytics event.
                    Answers.getInstance().logCustom(new CustomEvent("Reward Ad")
                            .putCustomAttribute("Completed", "yes"));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }
            });
        } else {
            mReward.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (photoView != null) {
            // Frees the view's decoded image and nulls the field, which the redevelop completion
            // checks before reloading.
            photoView.recycle();
            photoView = null;
        }
    }

    @Override
    public void onPause() {
        // The action buttons are hidden while paused and made visible again in onResume.
        mTrash.setVisibility(View.INVISIBLE);
        mSave.setVisibility(View.INVISIBLE);
        mShare.setVisibility(View.INVISIBLE);
        mBack.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    @Override
    public void onResume() {
        mTrash.setVisibility(View.VISIBLE);
        mSave.setVisibility(View.VISIBLE);
        mShare.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    protected boolean needToRemoveAllViewsOnDestroy() {
        return false;
    }

    /**
     * Returns true only when the installer package name is non-null and equals one of the two
     * listed names; an install with no recorded installer gives null and so false.
     */
    public static boolean verifyInstallerId(Context context) {

        // A list with valid installers package name
        final List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.share:
                shareFile();
                break;
            case R.id.save:
                // Saves a copy of the displayed file through Utils.savePhoto with both flags set
                // to true.
                Utils.savePhoto(getPictureURL(), getActivity(), true, true);
                break;
            case R.id.redevelop:
                // Redevelopment needs a pro licence; other users get the purchase dialog instead.
                if(Settings.hasUserProLicence())
                    confirmAndRedevelop();
                else
                    Dialogs.showPurchaseDialog(activity);

                break;
            case R.id.manual:
                final Boolean valideInstaller = verifyInstallerId(activity.getApplicationContext());

                if(Settings.hasUserProLicence()) {
                    // Resets the Adjustment state before opening the manual editor. The editor
                    // receives the unfiltered path twice, the displayed path, the thumbnail path,
                    // the id and both dates.
                    Adjustment.init();
                    showFragment(ProcessPictureFragment.getInstance(getPictureURLNoFilter(), 0, getPictureURLNoFilter(), getPictureURL(), getThumbNailUrl(), getPictureId(), getCreationDate(), getOriginalCreationDate()), true);
                }
                else
                    Dialogs.showPurchaseDialog(activity);
                break;
            case R.id.trash:
                // The database handle is captured before the dialog opens, so the confirm action
                // removes the record through it.
                final RealmDB realm = activity.realm;
                Dialogs.showRemovePictureDialog(getContext(), new OnBaseAction() {
                    @Override
                    public void onAction() {
                        removeFile(realm);
                    }
                }, null);
                break;
            case R.id.reward:
                activity.showRewardAdd();
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive action shows progress and starts redevelop;
     * the negative action does nothing.
     */
    private void confirmAndRedevelop() {
        Dialogs.showConfirmDialog(getContext(), new OnBaseAction() {
            @Override
            public void onAction() {
                activity.showProgress(1500);
                redevelop();
            }
        }, new OnBaseAction() {
            @Override
            public void onAction() {

            }
        }, R.string.redevelop, R.string.redevelop_confirm_message, R.string.redevelop);


    }

    private void redevelop() {
        // Does nothing when the fragment has no activity.
        if (activity != null) {
            final Context context = activity.getApplicationContext();
            Log.d("Redevelopment", "Start");
            activity.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("Redevelopment", "Start Processing");

                    // Works from the unfiltered file. If that file cannot be read, nothing is
                    // saved or updated and no toast appears.
                    final Bitmap data = Utils.readBitmap(getPictureURLNoFilter());

                    if (data != null) {
                        // This background thread uses its own database copy, which is closed once
                        // the date update is done.
                        final RealmDB localRealm = activity.realm.copyIntance();
                        // Redevelop bitmap with current filter
                        final Bitmap bitmap = FilterHelper.filterBitmapMain(context, data, getCreationDate(), localRealm, getPictureId());

                        // Overwrites the filtered file at the same path, so anything showing that
                        // path picks up the new result on reload.
                        Utils.saveFile(getPictureURLWithFilter(), bitmap);

                        if (getThumbNailUrl() != null && !getThumbNailUrl().equals("")) {
                            // Rewrites the thumbnail only when its path is set and non-empty,
                            // scaled with a maximum size of 400.
                            Utils.saveFile(getThumbNailUrl(), FilterHelper.scaleImageWithMaxSize(bitmap, 400.0f));
                        }

                        // Update picture modification date
                        localRealm.update(new OnBaseAction() {
                            @Override
                            public void onAction() {
                                Picture picture = localRealm.getPicture(getPictureId());
                                picture.setLastModifyDate(new Date());
                            }
                        });
                        localRealm.close();

                        // Both bitmaps are recycled only after the files are written and must not
                        // be used afterwards.
                        bitmap.recycle();
                        data.recycle();

                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.redevelopment_successfull, Toast.LENGTH_SHORT).show();

                                    // Reload image on the UI thread, unless onDestroyView ran
                                    if (getPictureURL().equals(getPictureURLWithFilter())) { // Reload only when loaded picture was with filter
                                        Uri imageURI = Uri.fromFile(new File(getPictureURL()));
                                        if(activity != null && photoView != null)
                                            photoView.setImage(ImageSource.uri(imageURI));
                                    }
                                }
                            });
                        }

                        Log.d("Redevelopment", "End Processing");
                    }
                }
            });
        }
    }

    private String getThumbNailUrl() {
       return getArguments() != null ? getArguments().getString(KEY_PICTURE_THUMBNAIL_URL) : null;
    }

    private void back(){
        // Does nothing while the fragment is detached from its activity.
        if(activity != null)
            activity.onBackPressed();
    }

    /**
     * Removes the database record first, then deletes only the displayed file, then leaves the
     * screen.
     */
    private void removeFile(RealmDB realm) {
        realm.removePisture(getPictureId());
        removeFileFromOS(getPictureURL());

        back();
    }

    public static void removeFileFromOS(final String pictureURL) {
        File file = new File(pictureURL);
        file.delete();
    }

    /**
     * Shares the displayed file as image/jpeg through the system chooser, using the stream
     * reference built by Utils.sharePicture, and logs a share event.
     */
    private void shareFile() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        shareIntent.putExtra(Intent.EXTRA_STREAM, Utils.sharePicture(activity, getPictureURL()));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        Answers.getInstance().logShare(new ShareEvent());
    }


    /**
     * pictureURL is the file to display, url is the filtered file and urlNoFilter is the
     * unfiltered one. id must be non-null because putLong unboxes it.
     */
    public static PictureDetailsFragment newInstance(String pictureURL, Long id, String url, String urlNoFilter, Date creationDate, String getPictureThumbnailUrl, Date originalDate) {
        final Bundle bundle             = new Bundle();
        bundle.putLong(KEY_PICTURE_ID, id);
        bundle.putString(KEY_PICTURE_URL,              pictureURL);
        bundle.putString(KEY_PICTURE_THUMBNAIL_URL,    getPictureThumbnailUrl);
        bundle.putString(KEY_PICTURE_URL_WITH_FILTER, url);
        bundle.putString(KEY_PICTURE_URL_NO_FILTER, urlNoFilter);
        bundle.putSerializable(KEY_PICTURE_DATE, creationDate);
        bundle.putSerializable(KEY_ORIGINAL_CREATION_DATE, originalDate);
        final PictureDetailsFragment fragment = new PictureDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getPictureURL() {
       return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL) : null;
    }

    public String getPictureURLNoFilter() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL_NO_FILTER) : null;
    }

    public String getPictureURLWithFilter() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL_WITH_FILTER) : null;
    }

    public Date getCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable(KEY_PICTURE_DATE) : null;
    }
    
    public Date getOriginalCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable(KEY_ORIGINAL_CREATION_DATE) : null;
    }


    public Long getPictureId() {
        // If arguments exist but no id was stored, Bundle.getLong returns 0.
        return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
    }
}
