/*
 * Shows suggested podcasts as artwork tiles, one per PodcastObject, with images loaded through
 * Glide. Tapping a tile's image passes that podcast to the MyClickListener set through
 * setOnItemClickListener. The listener is kept in a static field, so all instances of this adapter
 * share it and the most recent call to the setter wins. notifyDataSetChanged(List) swaps in a new
 * list and redraws every row.
 */
package com.telsalor.player.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Objects.PodcastObject;
import com.telsalor.player.R;

import java.util.List;

public class CardViewAdapter_podcastSuggestion extends RecyclerView.Adapter<CardViewAdapter_podcastSuggestion.ViewHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    Activity context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BottonSpaceViewHolder extends ViewHolder {
        public BottonSpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class PodcastSuggestionHolder extends ViewHolder {

        ImageView artFull;
        TextView albumName;

        public PodcastSuggestionHolder(View itemView) {
            super(itemView);

            artFull = itemView.findViewById(R.id.artFull);
            albumName = itemView.findViewById(R.id.tvAlbumName);

        }
    }

    private static MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(PodcastObject podcast);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    private List<PodcastObject> Podcasts;

    public CardViewAdapter_podcastSuggestion(Activity context, List<PodcastObject> Podcasts) {
        this.Podcasts = Podcasts;
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes the caller makes to it
     * later show at the next redraw.
     */
    public void notifyDataSetChanged(List<PodcastObject> Podcasts) {
        this.Podcasts = Podcasts;
        notifyDataSetChanged();
    }

    @Override
    public CardViewAdapter_podcastSuggestion.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v1;

        // getItemViewType always returns 0, so only the suggestion tile layout is inflated here.
        if (viewType == 0) {
            v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.podcast_suggestio_card_item, viewGroup, false);
            return new PodcastSuggestionHolder(v1);
        } else {
            v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.botton_space_layout, viewGroup, false);
            return new BottonSpaceViewHolder(v1);
        }
    }

    @Override
    public void onBindViewHolder(CardViewAdapter_podcastSuggestion.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == 0) {

            PodcastSuggestionHolder holder = (PodcastSuggestionHolder) viewHolder;

            // Glide's into() cancels any earlier load bound to the same ImageView, so a recycled
            // tile does not receive the previous podcast's image late.
            Glide.with(context).load(Podcasts.get(position).getArtwork()).format(DecodeFormat.PREFER_RGB_565).into(holder.artFull);

            // Only the artwork view listens for taps, so a tap elsewhere on the tile does nothing.
            holder.artFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setOnItemClickListener must be called before the first tap, since the
                    // listener is called with no null check; the list is read at tap time using
                    // the position captured at bind time.
                    myClickListener.onItemClick(Podcasts.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return Podcasts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
