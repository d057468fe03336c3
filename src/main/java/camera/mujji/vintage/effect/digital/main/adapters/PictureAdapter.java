/*
 * Binds each Picture of a live RealmResults to a grid cell and loads its file through Glide. The
 * results' change listener rebinds every cell whenever Realm reports a change. A tap in select
 * state calls the caller's toggle action, which edits the shared selected list, and then rebinds
 * only that cell. setSelectState and setState only set fields, so they affect only cells bound
 * after they are called.
 */
package camera.mujji.vintage.effect.digital.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.models.Picture;
import camera.mujji.vintage.effect.digital.utils.OnSelectActionRemoveItem;
import camera.mujji.vintage.effect.digital.utils.OnSelectDictionaryValueAction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;

/**
 * Gallery grid over live Realm results. A tap opens the picture, or in select state toggles it;
 * selected cells show a marker. The state chooses processed (thumbnail, else filtered file) or
 * original (unfiltered file) images.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {
    private final Context context;
    private final RealmResults<Picture> items;
    /**
     * Shared with the caller and only read here. contains uses the Picture's equals to decide
     * which cell shows the marker.
     */
    private final List<Picture> selected;
    private final OnSelectDictionaryValueAction<String> openAction;
    private final OnSelectActionRemoveItem toggleAction;
    private boolean selectState = false;
    private Boolean processed = true;

    public PictureAdapter(Context context, RealmResults<Picture> items, List<Picture> selected,
                          OnSelectDictionaryValueAction<String> openAction, OnSelectActionRemoveItem toggleAction) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.openAction = openAction;
        this.toggleAction = toggleAction;
        // Any change to the results rebinds all cells, including edits to pictures already in
        // them, such as a new lastModifyDate.
        items.addChangeListener(new RealmChangeListener<RealmResults<Picture>>() {
            @Override
            public void onChange(RealmResults<Picture> results) {
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }

    public void setState(Boolean processed) {
        this.processed = processed;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Picture picture = items.get(position);
        String path;
        if (processed) {
            String thumbnail = picture.getThumbnailUrl();
            path = thumbnail != null && !thumbnail.isEmpty() ? thumbnail : picture.getUrl();
        } else {
            path = picture.getUrlNoFilter();
        }
        // The file path stays the same when a picture is rewritten, so the last modify date is the
        // cache key. A new date makes Glide miss its cache and read the file again. A null date
        // becomes the string "null" for every such picture.
        Glide.with(context).load(new File(path)).signature(new StringSignature(String.valueOf(picture.getLastModifyDate()))).into(holder.image);
        // The marker stays hidden outside select state, even for pictures still in selected.
        holder.marker.setVisibility(selectState && selected.contains(picture) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectState) {
                    toggleAction.onSelect(picture);
                    // The position is read at tap time rather than captured at bind time, because
                    // the cell may have moved since it was bound.
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    // The picture always opens with its filtered url, whichever image the state is
                    // showing.
                    openAction.onSelect(picture.getId(), picture.getUrl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending load, so a reused cell doesn't later receive the image of its former
        // picture.
        Glide.clear(holder.image);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final View marker;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.picture);
            marker = view.findViewById(R.id.selection_marker);
        }
    }
}
