/*
 * Base for fragments shown in GalleryActivity. Attaching registers the fragment as the activity's
 * Back listener. Its default Back hooks do nothing and report inactive, so Back falls through. It
 * keeps its own progress dialog. When its view is destroyed, it clears the shared content
 * container unless a subclass opts out.
 */
package camera.mujji.vintage.effect.digital.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import camera.mujji.vintage.effect.digital.R;

public abstract class absBaseManagingFragment extends Fragment implements OnBackPressedListener {

    public GalleryActivity activity;

    private ProgressDialog mProgressDialog;

    public void showProgress(String message) {
        hideProgress();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host other than GalleryActivity throws a RuntimeException whose message is the
        // host's description plus the error string.
        if (context instanceof GalleryActivity) {
            activity = (GalleryActivity) context;
            activity.setOnBackPressedListener(this);
        } else {
            throw new RuntimeException(context.toString() + getString(R.string.base_activity_error));
        }

    }

    @Override
    public void onDetach() {
        // Cleared on detach, so showFragment works only while the fragment is attached.
        activity = null;
        super.onDetach();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void doBack() {

    }

    @Override
    public void preBackPressedAction() {

    }

    public void showFragment(Fragment fragment, boolean addToStack) {
        activity.showFragment(fragment, addToStack);
    }

    @Override
    public void onDestroyView() {
        hideProgress();

        // Removes every child of the shared content container, not only this fragment's view;
        // subclasses return false from needToRemoveAllViewsOnDestroy to keep them.
        ViewGroup mContainer = (ViewGroup)getActivity().findViewById(R.id.main_content_fragment_layout);
        if (needToRemoveAllViewsOnDestroy()){
            mContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    protected boolean needToRemoveAllViewsOnDestroy() {
        return true;
    }
}
