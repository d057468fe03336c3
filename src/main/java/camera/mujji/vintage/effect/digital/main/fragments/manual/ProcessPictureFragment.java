/*
 * Lets the user pick a filter and set brightness, contrast and saturation, and shows the developed
 * result live. The preview is always redeveloped from tempBitmap. onCreate loads the stored filter
 * index and adjustments, and the sliders then write straight into the shared Adjustment values.
 * Crop opens the crop screen; on return, a cache marker file shows whether the crop was confirmed,
 * and if so the files are rendered again. Save first writes PictureSettings and then renders,
 * because rendering reads those settings back from Realm.
 */
package camera.mujji.vintage.effect.digital.main.fragments.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.Dialogs;
import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.main.adapters.manual.IFilterPreview;
import camera.mujji.vintage.effect.digital.main.adapters.manual.ProcessedPictureAdapter;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.models.manual.Adjustment;
import camera.mujji.vintage.effect.digital.models.manual.PictureSettings;
import camera.mujji.vintage.effect.digital.models.manual.PreviewFilter;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.OnSelectAction;
import camera.mujji.vintage.effect.digital.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Manual development of one picture: filter, adjustments and crop, always rendered from the
 * unfiltered file, which is never written. Save stores the choice in PictureSettings and rewrites
 * the filtered file and thumbnail.
 */
public class ProcessPictureFragment extends absPictureFragment implements IFilterPreview, View.OnClickListener {
    private static final String KEY_ROTATION = "KEY_ROTATION";
    private static final String KEY_PICTURE_NO_FILTER_URL = "KEY_PICTURE_NO_FILTER_URL";

    private ImageView image;
    /**
     * The developed bitmap on screen. It is owned here and recycled when it is replaced.
     */
    private Bitmap shownBitmap;
    private List<PreviewFilter> filters;
    /**
     * The chosen filter. It stays in memory only until save writes it to PictureSettings.
     */
    private int filterIndex = 0;

    /**
     * url is shown turned by rotationDegrees; urlNoFilter is the source of the saved picture,
     * pictureUrl the filtered file it is written to.
     */
    public static ProcessPictureFragment getInstance(String url, int rotationDegrees, String urlNoFilter, String pictureUrl, String thumbnailUrl,
                                                     Long pictureId, Date creationDate, Date originalCreationDate) {
        ProcessPictureFragment fragment = new ProcessPictureFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PICTURE_URL, url);
        args.putInt(KEY_ROTATION, rotationDegrees);
        args.putString(KEY_PICTURE_NO_FILTER_URL, urlNoFilter);
        args.putString(KEY_PICTURE_FINAL_URL, pictureUrl);
        args.putString(KEY_PICTURE_THUMBNAIL_URL, thumbnailUrl);
        args.putLong(KEY_PICTURE_ID, pictureId);
        args.putSerializable(KEY_PICTURE_DATE, creationDate);
        args.putSerializable(KEY_ORIGINAL_CREATION_DATE, originalCreationDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rotationDegrees is a field of the base fragment. renderFiles uses it to turn the
        // unfiltered file before developing it.
        rotationDegrees = getArguments().getInt(KEY_ROTATION);
        // The screen opens with the picture's stored choices.
        PictureSettings settings = activity.realm.getPictureSettings(getPictureId());
        // Without stored settings, neither filterIndex nor the Adjustment values are touched, so
        // the adjustments keep whatever values they already hold.
        if (settings != null) {
            filterIndex = settings.getFilterIndex() != null ? settings.getFilterIndex() : 0;
            Adjustment.load(settings);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_process_picture, container, false);
        image = (ImageView) mainView.findViewById(R.id.process_image);
        mainView.findViewById(R.id.process_crop).setOnClickListener(this);
        mainView.findViewById(R.id.process_cancel).setOnClickListener(this);
        mainView.findViewById(R.id.process_save).setOnClickListener(this);

        // Back from the crop screen after "next": its crop is stored, so the files follow it.
        File cropFile = getCropFile();
        if (cropFile.exists()) {
            renderFiles();
            // Deleted once it has been used, so a later recreation of the view doesn't render the
            // files a second time.
            cropFile.delete();
        }

        Bitmap bitmap = Utils.readBitmap(getPictureUrl());
        if (bitmap == null)
            return mainView;
        // Settings are read again instead of reusing onCreate's copy, because the crop screen may
        // have changed them since then.
        Bitmap cropped = FilterHelper.cropToSettings(bitmap, activity.realm.getPictureSettings(getPictureId()));
        // Cleared so that the first updatePreview of this view has no old bitmap to recycle.
        shownBitmap = null;
        loadImage(cropped);
        // cropped is recycled only if it is a new object, not the original bitmap and not the base
        // fragment's scaledDownBitmap. The original is recycled unless it is scaledDownBitmap
        // itself.
        if (cropped != scaledDownBitmap && cropped != bitmap)
            cropped.recycle();
        if (bitmap != scaledDownBitmap)
            bitmap.recycle();

        filters = FilterHelper.getPreviewFilters(getContext());
        filters.get(0).setBitmap(FilterHelper.scaleImageWithMaxSize(tempBitmap, 200));
        // The adapter reports the tapped position as a decimal string, which is parsed back into
        // the index.
        ProcessedPictureAdapter adapter = new ProcessedPictureAdapter(getContext(), filters, new OnSelectAction<String>() {
            @Override
            public void onSelect(String position) {
                selectFilter(Integer.parseInt(position));
            }
        }, this);
        // The stored filter is marked even if it is paid. Only a new tap goes through the licence
        // check in selectFilter.
        adapter.setSelected(filterIndex);
        RecyclerView list = (RecyclerView) mainView.findViewById(R.id.process_filters);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);

        LinearLayout adjustments = (LinearLayout) mainView.findViewById(R.id.process_adjustments);
        for (final Adjustment adjustment : Adjustment.getList()) {
            TextView label = new TextView(getContext());
            label.setText(adjustment.getNameResId());
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            adjustments.addView(label);
            SeekBar seekBar = new SeekBar(getContext());
            // SeekBar progress starts at 0, so the range is shifted by min. For -100..100 the bar
            // has max 200, and the neutral 0 sits at progress 100.
            seekBar.setMax(adjustment.getMax() - adjustment.getMin());
            // Set before the listener is attached, so placing the initial position doesn't trigger
            // updatePreview.
            seekBar.setProgress(adjustment.getValue() - adjustment.getMin());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 150 gives 50. The value goes into the shared Adjustment, which is
                    // what save later stores, and every step redevelops the full preview.
                    adjustment.setValue(adjustment.getMin() + progress);
                    updatePreview();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            adjustments.addView(seekBar);
        }

        updatePreview();
        return mainView;
    }

    /**
     * A paid filter without the pro licence opens the purchase dialog and changes nothing.
     */
    private void selectFilter(int index) {
        if (filters.get(index).isPaid() && !Settings.hasUserProLicence()) {
            Dialogs.showPurchaseDialog(activity);
            return;
        }
        // The new index is applied to the preview only. Nothing reaches Realm until save.
        filterIndex = index;
        updatePreview();
    }

    private void updatePreview() {
        Bitmap old = shownBitmap;
        shownBitmap = FilterHelper.develop(tempBitmap, getCreationDate(), filterIndex, Adjustment.BRIGHTNESS.getValue(),
                Adjustment.CONTRAST.getValue(), Adjustment.SATURATION.getValue());
        image.setImageBitmap(shownBitmap);
        // The old bitmap is recycled only after the view holds the new one, so the ImageView never
        // draws a recycled bitmap.
        if (old != null)
            old.recycle();
    }

    @Override
    public Bitmap getFilterPreview(Context context, PreviewFilter filter, int position, Bitmap source) {
        // Uses only the list position as the filter index, with all three adjustments at 0. The
        // context and filter arguments are ignored.
        return FilterHelper.applyFilter(source, position, 0, 0, 0);
    }

    public String getPictureNoFilterUrl() {
        return getArguments() != null ? getArguments().getString(KEY_PICTURE_NO_FILTER_URL) : null;
    }

    /**
     * Where the crop screen writes its cropped copy; it only tells that the crop was confirmed.
     */
    private File getCropFile() {
        // Named by picture id, so each picture has its own marker in the cache directory.
        return new File(getContext().getCacheDir(), "crop_" + getPictureId() + ".jpg");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.process_crop:
                File cropFile = getCropFile();
                // Any earlier file is removed first, so finding it on return proves the crop
                // screen wrote it this time.
                cropFile.delete();
                showFragment(PreparePictureFragment.getInstance(getPictureNoFilterUrl(), cropFile.getPath(), getPictureThumbnailUrl(),
                        getPictureId(), getCreationDate(), getOriginalCreationDate()), true);
                break;
            case R.id.process_cancel:
                activity.onBackPressed();
                break;
            case R.id.process_save:
                // save runs to the end, files included, before the screen is left.
                save();
                activity.onBackPressed();
                break;
        }
    }

    private void save() {
        final PictureSettings settings = activity.realm.getPictureSettings(getPictureId());
        // The first save creates the settings row under the picture's id. Later saves edit the
        // managed object inside realm.update, because Realm allows changes to stored objects only
        // within a write transaction.
        if (settings == null) {
            PictureSettings newSettings = new PictureSettings();
            newSettings.setId(getPictureId());
            newSettings.setFilterIndex(filterIndex);
            Adjustment.store(newSettings);
            activity.realm.createPictureSettings(newSettings);
        } else {
            activity.realm.update(new OnBaseAction() {
                @Override
                public void onAction() {
                    settings.setFilterIndex(filterIndex);
                    Adjustment.store(settings);
                }
            });
        }
        // Must come after the settings are written, because filterBitmapMain reads them back from
        // Realm by picture id.
        renderFiles();
    }

    /**
     * Develops the unfiltered file with the stored settings over the filtered file and thumbnail.
     */
    private void renderFiles() {
        // If the unfiltered file can't be read, nothing is written and lastModifyDate stays as it
        // was.
        Bitmap bitmap = Utils.readBitmap(getPictureNoFilterUrl());
        if (bitmap == null)
            return;
        Bitmap source = FilterHelper.rotateBitmap(rotationDegrees, bitmap, true);
        Bitmap result = FilterHelper.filterBitmapMain(getContext(), source, getCreationDate(), activity.realm, getPictureId());
        Utils.saveFile(getPictureFinalUrl(), result);
        String thumbnailUrl = getPictureThumbnailUrl();
        // A null or empty thumbnail path means the picture has no thumbnail to refresh.
        if (thumbnailUrl != null && !thumbnailUrl.equals(""))
            Utils.saveFile(thumbnailUrl, FilterHelper.scaleImageWithMaxSize(result, 400));
        // The new date changes PictureAdapter's Glide signature, so the grid shows the rewritten
        // files instead of cached images.
        activity.realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                Picture picture = activity.realm.getPicture(getPictureId());
                if (picture != null)
                    picture.setLastModifyDate(new Date());
            }
        });
        source.recycle();
        result.recycle();
    }
}
