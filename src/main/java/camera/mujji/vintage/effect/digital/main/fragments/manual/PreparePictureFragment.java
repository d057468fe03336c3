/*
 * Crop screen for one picture. It is opened either with a file path plus target path and id, or
 * with only a content Uri. setup decodes the full bitmap and its EXIF data, shows them in a
 * CropImageView, and reapplies any crop stored earlier for the same picture id. The buttons change
 * the aspect ratio, rotate, reset the selection or confirm. Confirming writes the crop bounds to
 * the picture settings store and saves the cropped bitmap with the source EXIF to the final path.
 * Every exit then goes through doBack, which frees the full bitmap.
 */
package camera.mujji.vintage.effect.digital.main.fragments.manual;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.Dialogs;
import camera.mujji.vintage.effect.digital.main.FilterHelper;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;
import camera.mujji.vintage.effect.digital.main.views.manual.CropImageView;
import camera.mujji.vintage.effect.digital.models.manual.AspectRatio;
import camera.mujji.vintage.effect.digital.models.manual.PictureSettings;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.OnReturnAction;
import camera.mujji.vintage.effect.digital.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PreparePictureFragment extends absPictureFragment implements View.OnClickListener {
    private View mainView;

    private CropImageView mImage;

    private Rect originalRect;
    private ImageView mAspectRation;
    private View mReset;
    private PictureSettings pictureSettings;

    //aspect ratios defaults
    private int aspectRatioIndex = 0;

    private ExifInterface exifInterface;
    private Bitmap bitmap;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_prepare, container, false);
        setup();
        return mainView;
    }

    private void setup() {
        mImage = (CropImageView) mainView.findViewById(R.id.cropImageView);
        mAspectRation = (ImageView) mainView.findViewById(R.id.ratio);
        mAspectRation.setOnClickListener(this);
        mainView.findViewById(R.id.next).setOnClickListener(this);
        mainView.findViewById(R.id.rotate_left).setOnClickListener(this);
        mReset = mainView.findViewById(R.id.reset);
        mReset.setOnClickListener(this);
        mainView.findViewById(R.id.cancel).setOnClickListener(this);


        try {

            // A stored path is turned into a file Uri; without one, the content Uri from the
            // arguments is read.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getPictureUrl() != null ? Uri.parse("file://" + getPictureUrl()) : getPictureURI());

            if (getPictureUrl() != null)
                exifInterface = new ExifInterface(getPictureUrl());
            else {
                // A content Uri has no file path, so EXIF is parsed from a stream, which is closed
                // afterwards.
                InputStream exifStream = getContext().getContentResolver().openInputStream(getPictureURI());
                exifInterface = new ExifInterface(exifStream);
                exifStream.close();
            }


            mImage.setImageBitmap(bitmap, exifInterface);

            AspectRatio originalRatio = mImage.getAspectRatio();

            // Slot 0 of the shared array is overwritten with this image's ratio, so the first
            // choice in the ratio dialog means this picture's own shape.
            FilterHelper.aspect_ratios[0] = originalRatio;

        } catch (Exception e) {
            // Any read failure leaves bitmap null and slot 0 holding whatever ratio it had before.
            // The screen still opens, and the next button then only leaves.
            e.printStackTrace();
            hideProgress();
        }

        // Runs even after a failure, so the view always gets a ratio.
        mImage.setAspectRatio(FilterHelper.aspect_ratios[0].getX(), FilterHelper.aspect_ratios[0].getY());

        initSelection();

        // When opened with only a Uri, no id is in the arguments and the lookup uses 0.
        pictureSettings = activity.realm.getPictureSettings(getPictureId());


        // Crop borders saved on an earlier visit replace the full-image selection.
        if (pictureSettings != null) {
            mImage.setCroppingBoarders(pictureSettings);
            mImage.setActiveInitialSelection(false);
        }
    }

    /**
     * Resets the crop to the whole image. setAspectRatio locks ratio slot 0 while the view
     * computes the initial rectangle. The callback then undoes setAspectRatio's side effects: it
     * hides reset, greys the ratio icon and frees the ratio.
     */
    private void initSelection() {
        //init with full image selection
        mImage.setFixedAspectRatio(true);
        setAspectRatio(FilterHelper.aspect_ratios[0]);
        mImage.setActiveInitialSelection(true);


        mImage.requestInitialRect(new OnReturnAction<Rect>() {
            @Override
            public void onAction(Rect value) {
                // Kept so restoreFullImageSelection can reapply the same full-image rectangle.
                originalRect = value;

                mReset.setVisibility(View.GONE);

                mAspectRation.setColorFilter(ContextCompat.getColor(PreparePictureFragment.this.getContext(), R.color.gray), PorterDuff.Mode.SRC_IN);

                mImage.setFixedAspectRatio(false);

                restoreFullImageSelection();
            }
        });
    }


    private void restoreFullImageSelection() {

        mImage.initCropingSelection(originalRect);

    }


    /**
     * url is the source read in setup; pictureURL is where the cropped result is written on
     * confirm.
     */
    public static absBaseManagingFragment getInstance(String url, String pictureURL, String thumbNailUrl, Long pictureId, Date creationDate, Date originalCreationDate) {
        PreparePictureFragment fragment = new PreparePictureFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PICTURE_URL, url);
        args.putString(KEY_PICTURE_FINAL_URL, pictureURL);
        args.putString(KEY_PICTURE_THUMBNAIL_URL, thumbNailUrl);
        args.putLong(KEY_PICTURE_ID, pictureId);
        args.putSerializable(KEY_PICTURE_DATE, creationDate);
        args.putSerializable(KEY_ORIGINAL_CREATION_DATE, originalCreationDate);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Only the Uri is stored, so the id, final path and dates read back as 0 or null.
     */
    public static Fragment getInstance(Uri photo) {
        PreparePictureFragment fragment = new PreparePictureFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PICTURE_URI, photo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                doBack();
                break;
            case R.id.next:
                // A picture that could not be read has nothing to crop or store.
                if (bitmap == null) {
                    doBack();
                    break;
                }
                // All three values are taken from the view before anything is stored or recycled.
                final Rect rect = mImage.getCroppedRect();
                final Bitmap finalBitmap = mImage.getCroppedImage();
                final int[] actualCropping = mImage.getActualCropRect();

                // The first crop for an id creates a settings record; later crops change the
                // existing record inside realm.update.
                if (pictureSettings == null) {
                    pictureSettings = new PictureSettings();
                    pictureSettings.setId(getPictureId());
                    setPictureSettings(rect, actualCropping);
                    activity.realm.createPictureSettings(pictureSettings);
                } else {
                    activity.realm.update(new OnBaseAction() {
                        @Override
                        public void onAction() {
                            setPictureSettings(rect, actualCropping);
                        }
                    });
                }

                // The cropped image is written to the final path, then the source EXIF is copied
                // onto it. A failed EXIF copy still keeps the saved image.
                File file = Utils.saveFile(getPictureFinalUrl(), finalBitmap);
                try {
                    Utils.copyExif(exifInterface, file);
                } catch (IOException e) {
                    //ignore exceptions
                }

                // Recycled only after it has been written to disk.
                finalBitmap.recycle();

                doBack();

                break;
            case R.id.ratio:
                // The dialog opens on the last chosen index, and the index changes only when an
                // entry is picked.
                Dialogs.showAspectRationSelectionDialog(getContext(), aspectRatioIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setAspectRatio(FilterHelper.aspect_ratios[i]);
                        aspectRatioIndex = i;
                    }
                });
                break;
            case R.id.reset:
                // setAspectRatio shows the reset button, so it is hidden again below, leaving a
                // free ratio and a grey icon.
                mImage.setActiveInitialSelection(true);

                setAspectRatio(FilterHelper.aspect_ratios[0]);
                mImage.setFixedAspectRatio(false);
                mReset.setVisibility(View.GONE);
                mAspectRation.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_IN);

                break;

            case R.id.rotate_left:
                // Rotating first restores the full-image selection. Java's % keeps the sign, so
                // rotationDegrees steps 0, -90, -180, -270, then -360 % 360 gives 0.
                initSelection();
                rotationDegrees -= 90;
                rotationDegrees %= 360;
                mImage.rotateImage(90);
                break;
        }
    }

    /**
     * actualCropping is read as x, y, height, width. When it is null, only the rectangle bounds
     * are written and any earlier actual-crop values stay.
     */
    private void setPictureSettings(Rect rect, int[] actualCropping) {
        pictureSettings.setCropTop(rect.top);
        pictureSettings.setCropBottom(rect.bottom);
        pictureSettings.setCropRight(rect.right);
        pictureSettings.setCropLeft(rect.left);


        if (actualCropping != null) {
            pictureSettings.setActualCropX(actualCropping[0]);
            pictureSettings.setActualCropY(actualCropping[1]);
            pictureSettings.setActualCropHeight(actualCropping[2]);
            pictureSettings.setActualCropWidth(actualCropping[3]);
        }
    }

    @Override
    public void doBack() {
        // Every exit from this screen goes through here, so the loaded bitmap is recycled once.
        // It is null when the picture could not be read.
        if (bitmap != null)
            bitmap.recycle();

        activity.onBackPressed();
    }


    /**
     * Locks the crop to ratio x:y and marks the selection as changed: reset becomes visible and
     * the ratio icon turns accent-coloured.
     */
    private void setAspectRatio(AspectRatio ratio) {
        mReset.setVisibility(View.VISIBLE);
        mImage.setFixedAspectRatio(true);
        mImage.setAspectRatio(ratio.getX(), ratio.getY());
        mAspectRation.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

}
