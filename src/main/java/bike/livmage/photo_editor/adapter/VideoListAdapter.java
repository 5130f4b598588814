/*
 * Adapts a list of PageItem entries to a RecyclerView. The item count comes from the list given to
 * the constructor. Each row is inflated from adapter_view and wrapped in an ItemViewHolder, which
 * looks up its image, text and layout views once. Binding a row only prints its position to
 * standard output.
 */
package bike.livmage.photo_editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.model.PageItem;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with its own list and keeps that same reference, so the
     * caller's list size drives getItemCount.
     */
    List<PageItem> videos = new ArrayList<>();
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from createItemHolder.
        logPosition((ItemViewHolder) holder, position);
    }

    public VideoListAdapter(Context context,List<PageItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_view, null);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView thumbnail;
        LinearLayout roundLayout;


        public ItemViewHolder(View view) {
            super(view);
            // The lookups run once per holder, so a recycled row reuses these views without
            // searching again.
            thumbnail = view.findViewById(R.id.adapter_image);
            title = view.findViewById(R.id.adapter_text);
            roundLayout=view.findViewById(R.id.linround);

        }
    }

    public void logPosition(ItemViewHolder holder, final int position) {
        try {
            System.out.println("TOTAL_VIDEO_POSTION"+position);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
