/*
 * Builds the app's AlertDialogs and connects their buttons to callbacks that the caller supplies.
 * Each method either returns a dialog that is created but not shown, or shows it at once and
 * returns it so the caller can still reach its buttons. Settings is the state these dialogs share:
 * the stored price, billing readiness, the billing helper and the auto-save and resolution
 * preferences. The aspect-ratio labels are built from FilterHelper.aspect_ratios, so the index
 * passed to the listener is an index into that array.
 */
package camera.mujji.vintage.effect.digital.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.billingUtils.IabHelper;
import camera.mujji.vintage.effect.digital.models.manual.AspectRatio;
import camera.mujji.vintage.effect.digital.utils.OnBaseAction;
import camera.mujji.vintage.effect.digital.utils.OnBaseCheckedAction;

public class Dialogs {

    /**
     * A spinner turned to the given orientation when there is one; returned not shown.
     */
    public static AlertDialog getProgressDialog(Activity activity, Integer orientation) {
        ProgressBar progressBar = new ProgressBar(activity);
        // 24dp converted to pixels with the screen density; at density 2.0 this gives 48 px of
        // padding on every side.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        // With a null orientation the spinner stays upright; any other value is used as degrees
        // for setRotation.
        if (orientation != null) {
            progressBar.setRotation(orientation);
        }
        // The dialog is only created, so the caller decides when to show it and when to dismiss
        // it.
        return new AlertDialog.Builder(activity).setView(progressBar).create();
    }

    /**
     * Slot 0 is listed as the original ratio. The dialog closes before the listener runs.
     */
    public static AlertDialog showAspectRationSelectionDialog(Context context, int checked, final DialogInterface.OnClickListener listener) {
        // The live static array is read, so whatever ratio sits in slot 0 is still labelled only
        // by the original-ratio string, never by its numbers.
        AspectRatio[] ratios = FilterHelper.aspect_ratios;
        String[] labels = new String[ratios.length];
        for (int i = 0; i < ratios.length; i++) {
            // Every other entry is labelled from its x and y getters joined by a colon, in array
            // order.
            labels[i] = i == 0 ? context.getString(R.string.original_ratio) : ratios[i].getX() + ":" + ratios[i].getY();
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.aspect_ratio)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and it equals the index in aspect_ratios
                        // because the labels were built in the same order.
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Buying is disabled while billing is not launched.
     */
    public static AlertDialog showPurchaseDialog(final absBaseActivity activity) {
        String message = activity.getString(R.string.please_purchase);
        // The stored price string is added on its own line only when one has been saved.
        if (Settings.getPremiumPrice() != null) {
            message += "\n" + Settings.getPremiumPrice();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(R.string.this_is_pro_version_content)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The helper's async flag is cleared before the launch; if the helper
                            // still reports an operation in progress, the exception is only
                            // printed and the dialog closes as usual.
                            if (Settings.mHelper != null) Settings.mHelper.flagEndAsync();
                            // The activity supplies the listener that receives the result, and it
                            // must also pass onActivityResult on to Settings.mHelper, as
                            // MainActivity does, for the flow to finish.
                            Settings.mHelper.launchPurchaseFlow(activity, "premium", 10001, activity.getPurchaseFinishedListener(), "");
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // getButton returns a button only after show(), which is why the dialog is shown first and
        // disabled afterwards.
        if (!Settings.isBillingsLaunched()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        return dialog;
    }

    public static AlertDialog showRemovePictureDialog(Context context, OnBaseAction yes, OnBaseAction no) {
        return showConfirmDialog(context, yes, no, R.string.remove_picture_title, R.string.remove_picture_message, R.string.dialog_remove);
    }

    public static AlertDialog showSavePictureDialog(Context context, OnBaseAction yes, OnBaseAction no) {
        return showConfirmDialog(context, yes, no, R.string.save_picture_title, R.string.save_picture_message, R.string.dialog_save);
    }

    /**
     * The positive button runs yes; cancel, by button or back, runs no when given.
     */
    public static AlertDialog showConfirmDialog(Context context, final OnBaseAction yes, final OnBaseAction no, int title, int message, int positive) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // yes is called without a null check, so it must always be given.
                        yes.onAction();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel is used rather than dismiss so that the cancel listener below
                        // runs, which means no is called for both the button and the back key.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (no != null) {
                            no.onAction();
                        }
                    }
                })
                .show();
    }

    /**
     * Lists auto-save, and high resolution when showHighResolution (it sizes imports), each stored
     * at once. onChange gets the new state after a change, onClose runs when the dialog closes;
     * either may be null. closeOnChange closes the dialog after a change.
     */
    public static AlertDialog showSettingsDialog(Activity activity, final OnBaseAction onClose, final OnBaseCheckedAction onChange,
                                                 final boolean showHighResolution, final boolean closeOnChange) {
        String[] labels;
        boolean[] checked;
        // labels and checked stay parallel, so entry i of each describes row i; when
        // showHighResolution is false only the first row exists.
        if (showHighResolution) {
            labels = new String[]{activity.getString(R.string.setting_auto_save), activity.getString(R.string.setting_high_resolution)};
            // The initial ticks come from the stored values, so reopening the dialog shows the
            // current state.
            checked = new boolean[]{Settings.getAutoSavePhotosEnabled(), Settings.getUseHighResolution()};
        } else {
            labels = new String[]{activity.getString(R.string.setting_auto_save)};
            checked = new boolean[]{Settings.getAutoSavePhotosEnabled()};
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_title)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Row 0 is auto-save; any other row can only be row 1, high resolution,
                        // because at most two rows exist.
                        if (which == 0) {
                            Settings.setAutoSavePhotosEnabled(isChecked);
                        } else {
                            Settings.setUseHighResolution(isChecked);
                        }
                        if (onChange != null) {
                            // Only the new state is passed, not the row, so a listener cannot tell
                            // which setting changed when both rows are shown.
                            onChange.onAction(isChecked);
                        }
                        if (closeOnChange) {
                            // Dismissing here also fires the dismiss listener, so onClose runs
                            // after an auto-close as well.
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onClose != null) {
                            onClose.onAction();
                        }
                    }
                })
                .show();
    }
}
