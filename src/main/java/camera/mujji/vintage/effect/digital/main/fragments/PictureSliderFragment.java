/*
 * Shows the stored pictures as swipeable tabs, one PictureDetailsFragment page per picture,
 * opening on the picture whose id was passed in. setup loads the picture list before the base
 * class asks for pages and titles. Both are built from that one list, so page i and title i
 * describe the same picture. The processed flag set at creation decides whether each page first
 * shows the filtered url or the unfiltered one.
 */
package camera.mujji.vintage.effect.digital.main.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;
import camera.mujji.vintage.effect.digital.models.Picture;

import java.util.ArrayList;
import java.util.List;

public class PictureSliderFragment extends TabFragment {
    public static final String KEY_PROCESSED_STATE = "KEY_PROCESSED_STATE";
    private static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";
    private static final String KEY_FILM_ID = "KEY_FILM_ID";
    private static final String KEY_FILM_URL = "KEY_FILM_URL";
    private List<Picture> pictures;
    private List<PictureDetailsFragment> fragments;

    @Override
    protected List<String> getTitles() {
        List<String> titles = new ArrayList<String>();

        for (Picture picture : pictures)
            titles.add("Picture " + picture.getId());

        return titles;
    }

    @Override
    protected List<PictureDetailsFragment> getFragments() {
        fragments = new ArrayList<>();

        // Each page receives both urls; only the first argument depends on the processed flag.
        for (Picture picture : pictures)
            fragments.add(PictureDetailsFragment.newInstance((isProcessedState() ? picture.getUrl() : picture.getUrlNoFilter()), picture.getId(), picture.getUrl(), picture.getUrlNoFilter(), picture.getCreationDate(), picture.getThumbnailUrl(),picture.getPhotoDate()));

        return fragments;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void setup() {
        pictures = Settings.getRealm().getPictureList();
    }

    public static absBaseManagingFragment newInstance(Long pictureId, Boolean processedState) {

        Bundle b = new Bundle();
        b.putLong(KEY_PICTURE_ID, pictureId);
        b.putBoolean(KEY_PROCESSED_STATE, processedState);
        PictureSliderFragment fragment = new PictureSliderFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public Boolean isProcessedState() {
        // Bundle.getBoolean yields false when the key is absent.
        return getArguments() != null ? getArguments().getBoolean(KEY_PROCESSED_STATE) : null;
    }

    public Long getPictureId() {
        return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
    }

    @Override
    protected void selectDefaultPage(ViewPager pager) {
        pager.setCurrentItem(getCurrentPictureIndex());
    }

    /**
     * Linear search by id. If no picture matches or the list is empty, index 0 is returned and the
     * slider opens on the first page.
     */
    private int getCurrentPictureIndex() {
        // Bundle.getLong yields 0 when no id was stored.
        Long pictureId = getPictureId();

        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getId().equals(pictureId))
                return i;
        }

        return 0;
    }

}
