/*
 * Feeds a RecyclerView with one row per PreviewFilter, showing its preview image, its name and a
 * selection overlay. When an item has no bitmap yet, the row starts a PreparePreview task. That
 * task asks the IFilterPreview to render a preview from the first item's bitmap and stores it back
 * into the shared list, so later binds reuse it. A tap on a row's image may move the selected
 * index, always reports the tapped index to the OnSelectAction, and redraws every row through
 * notifyDataSetChanged. All holders share the selected index and compare it against each item's
 * list position on every bind.
 */
package camera.mujji.vintage.effect.digital.main.adapters.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.Settings;
import camera.mujji.vintage.effect.digital.models.manual.PreviewFilter;
import camera.mujji.vintage.effect.digital.utils.OnSelectAction;

import com.bumptech.glide.Glide;

import java.util.List;

public class ProcessedPictureAdapter extends RecyclerView.Adapter<ProcessedPictureAdapter.ViewHolder> {
    private final List<PreviewFilter> images;
    private final OnSelectAction<String>  onClickAction;
    private IFilterPreview                iFilter;
    /**
     * Index into images of the highlighted row. It starts at 0, the first item, which gets its own
     * overlay drawable when selected.
     */
    private int selected = 0;
    private final Context context;

    public ProcessedPictureAdapter(Context context, List<PreviewFilter> images, OnSelectAction<String> onClickAction, IFilterPreview iFilter) {
        this.images = images;
        this.context = context;
        this.onClickAction = onClickAction;
        this.iFilter = iFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.processed_picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PreviewFilter item = images.get(position);
        holder.bindData(context, item, position);

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Clears any Glide request tied to the image view before the holder is reused for another row.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        if(holder != null){
            Glide.clear(holder.image);
        }
    }

    /**
     * Only stores the index; the caller must refresh the adapter for the overlays to move.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final ImageView image;
        public final View selection;
        public final TextView name;
        private final ImageView overlay;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            image = (ImageView) view.findViewById(R.id.image);
            selection = view.findViewById(R.id.main_layout);
            name = (TextView) view.findViewById(R.id.name);
            overlay = (ImageView) view.findViewById(R.id.overlay);
        }

        /**
         * Sets every part of the row on each bind, because a recycled holder still carries the
         * previous row's image, text colour, overlay and click listener.
         */
        public void bindData(final Context context, final PreviewFilter item, final int position) {
            if(item.getBitmap() == null){
                PreparePreview task = new PreparePreview();
                task.execute(position);
            } else {
                    image.setImageBitmap(item.getBitmap());

            }

            name.setText(item.getName());

            name.setBackgroundResource(item.getBackgroundResId());
            // indexOf returns the first element equal to item, so this compares the item's list
            // position rather than the position argument.
            if (selected == images.indexOf(item)) {    // Selected
                overlay.setVisibility(View.VISIBLE);
                if (images.indexOf(item) == 0)
                    overlay.setImageResource(R.drawable.selected_filter_none_overlay);
                else
                    overlay.setImageResource(R.drawable.selected_filter_overlay);

                // When selected, a name on a white background gets black text; any other
                // background gets white text.
                if (item.getBackgroundResId() == R.color.white)         // Text white-background
                    name.setTextColor(ContextCompat.getColor(context, R.color.black));
                else
                    name.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else {  // Un-selected
                overlay.setVisibility(View.GONE);
                // When not selected, a name on a white background gets gray text; any other
                // background stays white.
                if (item.getBackgroundResId() == R.color.white)         // Text white-background
                    name.setTextColor(ContextCompat.getColor(context, R.color.gray));
                else
                    name.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A paid filter becomes selected only with a pro licence. The callback still
                    // fires with the tapped index either way, so the caller also sees taps on
                    // locked filters.
                    if (Settings.hasUserProLicence() || !item.isPaid())
                        selected = images.indexOf(item);
                    if (onClickAction != null)
                        onClickAction.onSelect(String.valueOf(images.indexOf(item)));
                    // Rebinds all rows so both the old and the new selection repaint.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Renders one missing preview off the UI thread. It keeps the row position so the result
         * is drawn only if the holder still shows that row.
         */
        public class PreparePreview extends AsyncTask<Integer, Void, Bitmap> {
            private int position;

            @Override
            protected void onPreExecute() {
                // Shows the launcher icon as a placeholder while the preview renders.
                image.setImageResource(R.mipmap.ic_launcher);
            }

            @Override
            protected Bitmap doInBackground(Integer... position) {

                this.position = position[0];
                // Builds this row's preview from the bitmap of item 0 and caches it in the list,
                // so later binds of the row take the direct setImageBitmap path.
                Bitmap bitmapNew = iFilter.getFilterPreview(context, images.get(position[0]), position[0], images.get(0).getBitmap());
                images.get(position[0]).setBitmap(bitmapNew);
                return bitmapNew;
            }


            @Override
            protected void onPostExecute(Bitmap result) {
                // A holder rebound to another row meanwhile keeps that row's image.
                if (getLayoutPosition() == position)
                    image.setImageBitmap(result);
            }
        }
    }
}
