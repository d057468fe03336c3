/*
 * Imports an image from the device gallery for a fragment and hands the decoded bitmap and its
 * EXIF data to an IMultimediaPicker. getImageFromGallery stores the mime type, then checks the
 * storage-read permission: if it is granted, or the device predates runtime permissions, the pick
 * intent starts at once. Otherwise the fragment requests the permission, and the fragment must
 * forward the outcome to onRequestPermissionResult, which opens the picker with the stored mime.
 * The picked item returns through the fragment's onActivityResult, which must be forwarded here,
 * and is decoded there.
 */
package camera.mujji.vintage.effect.digital.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;

import java.io.IOException;
import java.io.InputStream;

public class PicturesPicker {
    private final Context context;
    private final absBaseManagingFragment fragment;
    private final IMultimediaPicker picker;

    public PicturesPicker(Context context, absBaseManagingFragment fragment, IMultimediaPicker picker) {
        this.context = context;
        this.fragment = fragment;
        this.picker = picker;
    }

    /**
     * On API 23 and later the permission is checked at run time. If it is missing and the system
     * reports no rationale to show, a request goes out through the fragment, so the answer arrives
     * in that fragment's callback. When the permission is held, the action runs immediately.
     */
    public void aksForPremission(int storageRequestCode, String premission, OnBaseAction action) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, premission) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), premission)) {
                    fragment.requestPermissions(new String[]{premission}, storageRequestCode);
                }
            } else {
                action.onAction();
            }
        } else {
            action.onAction();
        }
    }

    /**
     * Only STORAGE_REQUEST_CODE is handled. The picker opens only if the first result is a grant,
     * and it uses selectionMime, so setSelectionMime must have been called first.
     */
    public boolean onRequestPermissionResult(int requestCode, int[] grantResults) {


        switch (requestCode) {
            case STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSelectionWindow(selectionMime);
                }
                // Returns true for the storage code even when the permission is denied, which
                // tells the caller the result was consumed; any other code returns false so the
                // caller can handle it.
                return true;
        }

        return false;
    }

    public void showSelectionWindow(String mime) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType(mime);
        fragment.startActivityForResult(photoPickerIntent, RESULT_LOAD_FILE);
    }

    public void setSelectionMime(String selectionMime) {
        this.selectionMime = selectionMime;
    }

    /**
     * Set by selectFile before any permission request, so it survives until the permission result
     * arrives.
     */
    protected String selectionMime;
    /**
     * The two request codes differ, so the permission path and the activity-result path can be
     * told apart.
     */
    protected static final int RESULT_LOAD_FILE = 10002;
    public static final int STORAGE_REQUEST_CODE = 10003;

    /**
     * Acts only on RESULT_LOAD_FILE with RESULT_OK and non-null data. Cancelled picks and
     * unrelated codes fall through with no effect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_LOAD_FILE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            Uri selectedImage = data.getData();
                            Bitmap mBitmap = null;
                            try {
                                // The bitmap is decoded from the content URI through one stream,
                                // and the EXIF data is read through a second stream opened on the
                                // same URI.
                                mBitmap = MediaStore.Images.Media.getBitmap(fragment.getActivity().getContentResolver(), selectedImage);
                                InputStream exifStream = context.getContentResolver().openInputStream(selectedImage);
                                ExifInterface exifInterface = new ExifInterface(exifStream);
                                // The stream is closed before the callback, so the receiver gets a
                                // parsed ExifInterface and no open stream.
                                exifStream.close();
                                picker.handleSelectedImage(mBitmap, exifInterface);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(fragment.getContext(), R.string.failed_to_import_photo, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
        }
    }

    /**
     * The mime is stored before the permission is asked for, so the permission-result path opens
     * the picker with it.
     */
    protected void selectFile(final String mime) {

        setSelectionMime(mime);
        aksForPremission(STORAGE_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, new OnBaseAction() {
            @Override
            public void onAction() {
                showSelectionWindow(mime);
            }
        });
    }


    /**
     * Entry point of the whole flow; it selects any image type.
     */
    public void getImageFromGallery() {
        selectFile("image/*");
    }
}
