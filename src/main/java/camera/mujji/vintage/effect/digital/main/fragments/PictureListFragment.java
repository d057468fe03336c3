/*
 * Shows the stored pictures in a grid and lets the user switch every thumbnail between its
 * processed and original rendering. It also offers a selection mode for deleting, saving or
 * sharing several pictures at once, and imports a photo from the gallery. setup wires the views
 * and builds a PictureAdapter over live Realm results, and the adapter shares the same
 * selectedItems list instance that the toolbar actions read and clear. An import goes out through
 * PicturesPicker and returns in handleSelectedImage. That method scales the bitmap, reads EXIF
 * rotation and date, and hands the rest of the work to the activity's background handler. Settings
 * licence and reward flags decide whether the banner, reward and upgrade controls appear, and
 * whether switching the rendering is allowed.
 */
package camera.mujji.vintage.effect.digital.main.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.main.Dialogs;
import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.MainActivity;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;
import camera.mujji.vintage.effect.digital.main.adapters.PictureAdapter;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.utils.IMultimediaPicker;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.OnSelectActionRemoveItem;
import camera.mujji.vintage.effect.digital.utils.OnSelectDictionaryValueAction;
import camera.mujji.vintage.effect.digital.utils.PicturesPicker;
import camera.mujji.vintage.effect.digital.utils.RealmDB;
import camera.mujji.vintage.effect.digital.utils.Utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This fragment is the click listener for every toolbar control, and PicturesPicker calls back
 * into it through IMultimediaPicker.
 */
public class PictureListFragment extends absBaseManagingFragment implements View.OnClickListener, IMultimediaPicker {

    // Properties

    private static final String KEY_FILM_ID ="KEY_FILM_ID";
    private static final String KEY_FILM_DATE = "KEY_FILM_DATE";
    private static final String KEY_FILM_URL = "KEY_FILM_URL";
    private static final String KEY_FILM_IS_ACTIVE = "KEY_FILM_IS_ACTIVE";
    private RecyclerView mRecyclerView;
    private PictureAdapter adapter;

    private View mainView;
    private String filmUrl;
    private Button mImport;
    private View mUpdgade;
    private View mBack;
    private View mSelect;
    private View mCancel;
    private TextView mState;
    private TextView mLabel;
    private TextView mSelectAll;
    private ImageView mTrash;

    /**
     * Live query results from activity.realm. getPictureList replaces this field and first removes
     * the listeners from the previous results; onDestroyView removes them too.
     */
    private RealmResults<Picture> items;
    /**
     * The adapter receives this same list object, so adding or removing items here changes what it
     * draws once notifyDataSetChanged is called.
     */
    private List<Picture> selectedItems = new ArrayList<>();
    /**
     * When true, the adapter shows processed pictures. onCreateView inverts this value and
     * changeState inverts it again, so it keeps its value when the view is recreated.
     */
    private Boolean processedState = true ;
    private AdView mAdView;
    /**
     * Tracks whether the select_all control currently reads "deselect all", so that the next tap
     * clears the selection instead of filling it.
     */
    private boolean selectAllState = false;
    private ImageView mSettings;
    private ImageView mShare;
    private ImageView mSave;
    private PicturesPicker picturesPicker;
    private View mReward;
    private View mProcessing;

    private AlertDialog buyDialor;

    /**
     * The purchase-finished listener comes from Utils; its success action flips the
     * processed/original display through changeState.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = Utils.getOnIabPurchaseFinishedListener(getActivity(), new OnBaseAction() {
        @Override
        public void onAction() {
            changeState();
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_picture_list, container, false);
        setup();
        /**
         * To get next State from Current MUST be
         * invert current state before call
         */
        processedState = !processedState;
        // A worked example with the initial value true: the line above makes it false, then
        // changeState flips it back to true, sets the label to show_original and pushes true into
        // the adapter.
        changeState();
        return mainView;
    }

    private void setup() {
        // The fragment is passed to PicturesPicker for both of its listener arguments. Picker
        // results arrive through the onActivityResult and onRequestPermissionsResult forwarding
        // below, and end in handleSelectedImage.
        picturesPicker = new PicturesPicker(getContext(), this, this);
        this.mAdView = (AdView) mainView.findViewById(R.id.banner);
        // The banner loads only when Settings enables it and the user has no pro licence.
        // Otherwise the banner is removed and the root view gets a 20-pixel top padding in its
        // place.
        if (Settings.showBanner() && !Settings.hasUserProLicence()) {
            AdRequest adRequest = (new AdRequest.Builder()).build();
            this.mAdView.loadAd(adRequest);
            this.mAdView.setVisibility(View.VISIBLE);
        } else {
            this.mAdView.setVisibility(View.GONE);
            mainView.setPadding(0, 20, 0, 0);
        }

        mainView.findViewById(R.id.back).setOnClickListener(this);

        mProcessing = mainView.findViewById(R.id.processing);

        this.mReward = mainView.findViewById(R.id.reward);

        // The reward button exists only for non-pro users with rewards enabled. It starts hidden
        // unless the activity already has an ad ready, and onRewardedVideoAdLoaded reveals it
        // later.
        if (!Settings.hasUserProLicence() && Settings.getRewardsEnabled()) {
            this.mReward.setOnClickListener(this);

            if (!this.activity.isRewardReady()) {
                this.mReward.setVisibility(View.GONE);
            }

            this.activity.setOnRewardListener(new RewardedVideoAdListener() {
                public void onRewardedVideoAdLoaded() {
                    Log.d("onRewardedVideoAdLoaded", "Reward Loaded");
                    PictureListFragment.this.mReward.setVisibility(View.VISIBLE);
                }

                public void onRewardedVideoAdOpened() {
                }

                public void onRewardedVideoStarted() {
                }

                public void onRewardedVideoAdClosed() {
                }

                // A completed reward is recorded in Settings, and the reward, upgrade and banner
                // views are hidden. The toast goes through runOnUiThread, so it runs on the main
                // thread whichever thread delivers the callback.
                public void onRewarded(RewardItem rewardItem) {
                    Settings.addReward();
                    Log.d("onRewarded", "Add Reward");
                    PictureListFragment.this.mReward.setVisibility(View.GONE);
                    // mUpdgade is assigned further down in setup; this listener only reads it when
                    // a reward arrives after setup has returned.
                    PictureListFragment.this.mUpdgade.setVisibility(View.GONE);
                    PictureListFragment.this.mAdView.setVisibility(View.GONE);
                    PictureListFragment.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(PictureListFragment.this.getContext(), R.string.reward_text, Toast.LENGTH_LONG).show();
                        }
                    });
                    Answers.getInstance().logCustom(new CustomEvent("Reward Ad").putCustomAttribute("Completed", "yes"));
                }

                public void onRewardedVideoAdLeftApplication() {
                }

                public void onRewardedVideoAdFailedToLoad(int i) {
                }
            });
        } else {
            this.mReward.setVisibility(View.GONE);
        }

        mUpdgade = mainView.findViewById(R.id.upgrade);
        mUpdgade.setOnClickListener(this);
        if (Settings.hasUserProLicence()) {
            mUpdgade.setVisibility(View.GONE);
        }
        mTrash = (ImageView)mainView.findViewById(R.id.trash);
        mSave = (ImageView) mainView.findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mShare = (ImageView) mainView.findViewById(R.id.share);
        mShare.setOnClickListener(this);

        mImport = (Button)mainView.findViewById(R.id.import_button);
        mImport.setOnClickListener(this);
        // The import flag lives in Settings, so the spinner reappears if the view is recreated
        // while a background import is still running.
        if (Settings.isImportInProcess()) {
            mProcessing.setVisibility(View.VISIBLE);
        }
        mState = (TextView)mainView.findViewById(R.id.state);

        mSettings = (ImageView)mainView.findViewById(R.id.settings);

        mCancel = mainView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);

        mSelectAll = (TextView)mainView.findViewById(R.id.select_all);
        mSelectAll.setOnClickListener(this);

        mSelect = mainView.findViewById(R.id.select);

        mBack = mainView.findViewById(R.id.back);

        mSelect.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mainView.findViewById(R.id.redevelop).setOnClickListener(this);
        mTrash.setOnClickListener(this);
        mState.setOnClickListener(this);

        mRecyclerView = (RecyclerView)mainView.findViewById(R.id.recycler_view);

        mLabel =  (TextView)mainView.findViewById(R.id.films_production_label);

        // The grid uses 6 columns in landscape orientation and 3 in portrait.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? 6 : 3);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setVisibility(View.VISIBLE);

        // The first callback opens PictureSliderFragment for the tapped item with the current
        // processedState, clearing the selection first. The second callback toggles the item in
        // selectedItems and then recolours the action icons.
        adapter = new PictureAdapter(getContext(), getPictureList(), selectedItems,
                new OnSelectDictionaryValueAction<String>() {
                    @Override
                    public void onSelect(Long itemId, String actionStrValue) {
                        selectedItems.clear();
                        absBaseManagingFragment pictureSliderFragment = PictureSliderFragment.newInstance(itemId, processedState);
                        showFragment(pictureSliderFragment, true);
                    }
                }, new OnSelectActionRemoveItem() {
            @Override
            public void onSelect(Object item) {
                // contains and remove depend on how Picture defines equality; add casts the Object
                // the adapter supplies.
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add((Picture) item);
                }
                handleSelection();

            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * With nothing selected, the trash, save and share icons are tinted gray; otherwise they are
     * tinted white. SRC_IN paints the colour only over the icon's opaque pixels.
     */
    private void handleSelection() {
        if (selectedItems.size() == 0) {
            mTrash.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
            mSave.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
            mShare.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            mTrash.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
            mSave.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
            mShare.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Hides trash and save when empty is true and detaches their click listeners. When empty is
     * false it shows them, reattaches the listeners and hides the state toggle.
     */
    private void setEmptyTrash(boolean empty) {
        if (empty) {
            mTrash.setImageResource(R.drawable.trashcan);
            mTrash.setVisibility(View.INVISIBLE);
            mTrash.setOnClickListener(null);
            mSave.setVisibility(View.INVISIBLE);
            mSave.setOnClickListener(null);
        } else {
            mTrash.setImageResource(R.drawable.trashcan);
            mTrash.setVisibility(View.VISIBLE);
            mTrash.setOnClickListener(this);
            mState.setVisibility(View.INVISIBLE);
            mSave.setVisibility(View.VISIBLE);
            mSave.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Picker results are forwarded after the superclass has seen them; PicturesPicker decides
        // which request codes belong to it.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        picturesPicker.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to the picker, which can then continue its gallery
        // request.
        picturesPicker.onRequestPermissionResult(requestCode, grantResults);
    }

    /**
     * Returns pictures list.
     * Realm auto refresh its RealmResults.
     * So if some new item was added
     * it means that views comes updated automatically.
     *
     */
    private RealmResults<Picture> getPictureList() {
        // Detach listeners from the previous results before replacing them.
        if (items != null){
            items.removeAllChangeListeners();
        }
        items = activity.realm.getPictureList();

        return items;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // When this activity is the task root, pressing back starts MainActivity with
                // CLEAR_TOP rather than finishing the task; otherwise it does a normal back press.
                if (activity.isTaskRoot()) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    activity.onBackPressed();
                }

                break;

            case R.id.cancel:
                cancelSelectionMode();

                break;

            case R.id.import_button:
                // The chosen image does not come back here; it arrives later through
                // handleSelectedImage.
                picturesPicker.getImageFromGallery();
                break;

            case R.id.reward:
                activity.showRewardAdd();
            break;
            case R.id.save:
                // When the dialog is confirmed, each selected picture's file is saved through
                // Utils.savePhoto, and then selection mode ends. cancelSelectionMode clears the
                // list again as well.
                Dialogs.showSavePictureDialog(getContext(), new OnBaseAction() {
                    @Override
                    public void onAction() {
                        for (Picture picture: selectedItems) {
                            Utils.savePhoto(picture.getUrl(), getActivity(), true, true);
                        }
                        selectedItems.clear();
                        cancelSelectionMode();
                    }
                }, null);
                break;

            case R.id.select:
                // Entering selection mode swaps back/select/settings/import for
                // cancel/select-all/trash/save/share, and switches the adapter into its selectable
                // state.
                mBack.setVisibility(View.GONE);
                mSelect.setVisibility(View.GONE);

                mCancel.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.VISIBLE);

                mSettings.setVisibility(View.GONE);
                mTrash.setVisibility(View.VISIBLE);

                mSave.setVisibility(View.VISIBLE);
                mShare.setVisibility(View.VISIBLE);

                mImport.setVisibility(View.GONE);

                if (adapter != null) {
                    adapter.setSelectState(true);
                    adapter.notifyDataSetChanged();
                }
            break;
            case R.id.select_all:
                // Select-all copies every item from the live results into selectedItems. For
                // example, with 5 pictures the list holds 5 entries, the icons turn white and the
                // label becomes deselect_all. The second tap empties the list and restores the
                // label.
                if (!selectAllState) {
                    selectedItems.clear();
                    for (Picture picture : items) {
                        selectedItems.add(picture);
                    }
                    adapter.notifyDataSetChanged();
                    mSelectAll.setText(R.string.deselect_all);
                    handleSelection();
                    selectAllState = true;
                } else {
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                    mSelectAll.setText(R.string.select_all);
                    selectAllState = false;
                    handleSelection();
                }
            break;
            case R.id.settings:
                Dialogs.showSettingsDialog(activity, null, null, true, false);

                break;

            case R.id.share:
                // One content Uri is built per selected picture and sent as an
                // ACTION_SEND_MULTIPLE of image/jpeg through a chooser. The Uri list is already
                // inside the intent, so clearing the selection afterwards does not affect the
                // share.
                ArrayList<Uri> imageUris = new ArrayList<>(selectedItems.size());
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/jpeg");

                for (Picture picture : selectedItems) {
                    imageUris.add(Utils.sharePicture(activity, picture.getUrl()));
                }

                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                Answers.getInstance().logShare(new ShareEvent());
                selectedItems.clear();
                cancelSelectionMode();
                break;
            /**
             * Action on Change State
             */
            case R.id.state:
                // Switching between processed and original requires the pro licence; without it,
                // the purchase dialog opens instead.
                checkForLicense();
            break;

            case R.id.trash:
                Dialogs.showRemovePictureDialog(getContext(), new OnBaseAction() {
                    @Override
                    public void onAction() {
                        // Realm allows deleteFromRealm only during a write transaction, so the
                        // loop runs inside the callback given to activity.realm.update. Each
                        // picture's file is removed before its database record, because the url is
                        // read from the record.
                        activity.realm.update(new OnBaseAction() {
                            @Override
                            public void onAction() {
                                for (Picture picture: selectedItems) {
                                    PictureDetailsFragment.removeFileFromOS(picture.getUrl());
                                    picture.deleteFromRealm();

                                }
                                selectedItems.clear();
                                // The adapter wraps the live results, so this refresh redraws the
                                // grid without the deleted rows. cancelSelectionMode then restores
                                // the normal toolbar.
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                cancelSelectionMode();
                            }
                        });
                    }
                }, null);

            break;

            case R.id.upgrade:
                Dialogs.showPurchaseDialog(activity);

            break;

        }

    }

    /**
     * Reverses the select branch of onClick. It also empties selectedItems and resets the
     * select-all label and flag, so that the next time selection mode opens it starts with nothing
     * selected.
     */
    private void cancelSelectionMode() {

        mBack.setVisibility(View.VISIBLE);
        mSelect.setVisibility(View.VISIBLE);

        mCancel.setVisibility(View.GONE);
        mSelectAll.setVisibility(View.GONE);

        mSettings.setVisibility(View.VISIBLE);
        mTrash.setVisibility(View.GONE);

        mSave.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);

        mImport.setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.setSelectState(false);
            adapter.notifyDataSetChanged();
        }


        selectedItems.clear();
        mSelectAll.setText(R.string.select_all);
        selectAllState = false;

    }

    /**
     * The label offers the opposite view: while processed pictures are shown it reads
     * show_original, and while originals are shown it reads show_processed.
     */
    private void changeState() {

        processedState = !processedState;
        if (processedState) {
            mState.setText(R.string.show_original);
        } else {
            mState.setText(R.string.show_processed);
        }
        adapter.setState(processedState);
        adapter.notifyDataSetChanged();
    }

    /**
     * Packs the film id, date, url and active flag into the arguments Bundle. The Long and Boolean
     * parameters are unboxed when they are stored.
     */
    public static absBaseManagingFragment newInstance(Long id, Long date, String url, Boolean active) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_FILM_ID, id);
        bundle.putLong(KEY_FILM_DATE, date);
        bundle.putString(KEY_FILM_URL, url);
        bundle.putBoolean(KEY_FILM_IS_ACTIVE, active);
        PictureListFragment fragment = new PictureListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void checkForLicense() {
        if (!Settings.hasUserProLicence()) {
            Dialogs.showPurchaseDialog(activity);
        }  else {
            changeState();
        }
    }

    /**
     * The dialog is built once and reused. getButton only returns the dialog's buttons after show
     * has run, which is why the positive button is disabled after show when billing has not
     * launched.
     */
    private void showBuyProVersionPopUpDialog() {
        if (buyDialor == null) {
            createBuyDialog();
        }

        buyDialor.show();

        if (!Settings.isBillingsLaunched()) {
            buyDialor.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    private void createBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.please_purchase)

                .setTitle(R.string.this_is_pro_version_content)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            if (Settings.mHelper != null) Settings.mHelper.flagEndAsync();
                            // Starts the purchase flow for the "premium" item with request code
                            // 10001. An IabAsyncInProgressException is only printed, and the
                            // dialog does nothing further.
                            Settings.mHelper.launchPurchaseFlow(getActivity(), "premium", 10001, mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        buyDialor = builder.create();
    }


    @Override
    public void onDestroyView() {
        // Removing the Realm listeners and detaching the adapter here stops the old results and
        // adapter from being kept alive by a destroyed view.
        if (items != null) {
            items.removeAllChangeListeners();
        }
        super.onDestroyView();

        mRecyclerView.setAdapter(null);
    }

    @Override
    public void handleSelectedImage(Bitmap bitmap, ExifInterface exif) {

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Bitmap processedBitmap;
        if (!Settings.getUseHighResolution()) {
            processedBitmap = FilterHelper.scaleImageWithMaxSize(bitmap, 1440);
        } else if (!FilterHelper.deviceHaveMemoryForLargeImage()) { /* If User choose hi res but device low memory */
            processedBitmap = FilterHelper.scaleImageWithMaxSize(bitmap, 2000);
        } else if (Math.max(width, height) > 4000) {
            processedBitmap = FilterHelper.scaleImageWithMaxSize(bitmap, 4000);
        } else {
            processedBitmap = bitmap;
        }

        // The source is recycled only when scaling produced a different object. The width and
        // height were read above, before this could happen.
        if (processedBitmap != bitmap) {
            bitmap.recycle();
        }

        String photoDate = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
        int rotationAngle = 0;

        // Only the three pure rotation values map to degrees; normal, mirrored and transposed
        // orientations keep 0.
        switch (orientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
            break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
            break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
        }
        final int finalRotationDegrees = rotationAngle;

        Date date = null;
        if (photoDate != null) {
            // EXIF stores dates with colons in the date part. A missing or unparseable value
            // leaves date null, and the import still goes ahead with a null date.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

            try {
                date = formatter.parse(photoDate);
                System.out.println("Date "+"->"+date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.d("Import", "Photo Date " + photoDate);

        Log.d("Import", "Image  Selected");
        final Date finalDate = date;

        // The flag is set before the work is queued, so a view recreated mid-import shows the
        // spinner through the check in setup.
        Settings.setImportInProcess(true);
        mProcessing.setVisibility(View.VISIBLE);

        Log.d("Import", "Image  Selected");

        final RealmDB realm = activity.realm;
        final Context context = activity.getApplicationContext();

        // A null bitmap from scaling ends the import immediately, clearing the flag and the
        // spinner that were just set.
        if (processedBitmap == null) {
            Toast.makeText(context, R.string.picture_save_error, Toast.LENGTH_SHORT).show();
            Settings.setImportInProcess(false);
            mProcessing.setVisibility(View.GONE);
        } else {
            // Rotation and processAndSavePicture run on the activity's background handler. The
            // completion callback clears the flag on that thread, then moves to the UI thread for
            // the toast, hiding the spinner and scrolling the grid.
            activity.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d("Import", "Start Processing");

                    MainActivity.processAndSavePicture(FilterHelper.rotateBitmap(finalRotationDegrees, processedBitmap, false),
                            context, realm, null, new OnBaseAction() {
                                @Override
                                public void onAction() {
                                    Settings.setImportInProcess(false);
                                    // The activity is checked for null because the fragment may
                                    // have been detached before the background work finishes.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getContext(), R.string.import_successful, Toast.LENGTH_SHORT).show();
                                                mProcessing.setVisibility(View.GONE);
                                                mRecyclerView.scrollToPosition(1);
                                            }
                                        });
                                    }
                                }
                            }, finalDate);

                    Log.d("Import", "End Processing");
                }
            });
        }

    }
}
