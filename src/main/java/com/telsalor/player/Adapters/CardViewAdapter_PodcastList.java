/*
 * Shows podcast results as cards, one per PodcastObject, with artwork, collection name, artist
 * name and a following marker. On each bind, a PodcastSubscribeHelper built from the podcast's id
 * and feed address reports whether the user follows it. The same helper supplies the id that goes
 * into the Intent opening OpenRSSActivity when the card's button is tapped. getItemViewType
 * returns 0 for every row, so only the card branch of onCreateViewHolder runs, choosing the dark
 * or light layout from the constructor flag.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Activitys.OpenRSSActivity;
import com.telsalor.player.Helpers.PodcastSubscribeHelper;
import com.telsalor.player.Objects.PodcastObject;
import com.telsalor.player.R;

import java.util.List;

public class CardViewAdapter_PodcastList extends
        RecyclerView.Adapter<CardViewAdapter_PodcastList.ViewHolder> {

    private List<PodcastObject> podcastList;
    private Context context;
    private Boolean BottonSpaceLoad = false;
    private Boolean darkTheme = false;
    private Boolean newFolder = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FolderHolder extends ViewHolder {

        TextView podcastName;
        TextView podcastAuthor;
        TextView podcastFollowing;
        Button Click;
        ImageView artFull;

        public FolderHolder(View itemView) {
            super(itemView);

            podcastName = itemView.findViewById(R.id.textView);
            podcastAuthor = itemView.findViewById(R.id.tvSongCont);
            podcastFollowing = itemView.findViewById(R.id.tvFollowing);
            Click = itemView.findViewById(R.id.btClick);
            artFull = itemView.findViewById(R.id.artFull);
        }
    }

    public class BottonSpaceViewHolder extends ViewHolder {
        public BottonSpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    public CardViewAdapter_PodcastList(Context context, List<PodcastObject> podcastList, boolean darkTheme) {
        this.context = context;
        this.podcastList = podcastList;
        this.darkTheme = darkTheme;
    }

    @Override
    public CardViewAdapter_PodcastList.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v1;

        if (viewType == 0) {
            if (darkTheme) {
                v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_podcast_item_dark, viewGroup, false);
            } else {
                v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_podcast_item, viewGroup, false);
            }
            return new FolderHolder(v1);
        } else {
            v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.botton_space_layout, viewGroup, false);
            return new BottonSpaceViewHolder(v1);
        }
    }

    @Override
    public void onBindViewHolder(CardViewAdapter_PodcastList.ViewHolder viewHolder, final int position) {

        if (viewHolder.getItemViewType() == 0) {
            FolderHolder holder = (FolderHolder) viewHolder;

            // Clears the recycled card's old art before loading; with no placeholder set, the
            // image stays empty until Glide's load finishes.
            holder.artFull.setImageBitmap(null);

            // PREFER_RGB_565 decodes without alpha at two bytes per pixel, half the memory of
            // ARGB_8888, which suits list thumbnails.
            Glide.with(context).load(podcastList.get(position).getArtworkUrl())
                    .format(DecodeFormat.PREFER_RGB_565).into(holder.artFull);

            holder.podcastName.setText(podcastList.get(position).getCollectionName());
            holder.podcastAuthor.setText(podcastList.get(position).getArtistName());

            // Follow state is looked up again on every bind, under the id derived from the feed
            // address, which is also the id the channel is opened with.
            final PodcastSubscribeHelper podcastSubscribeHelper = new PodcastSubscribeHelper(context,
                    podcastList.get(position).getPodcastID() + "", podcastList.get(position).getFeedUrl());

            // Visibility is set in both branches because recycled cards keep the marker state of
            // the podcast they showed before.
            if(podcastSubscribeHelper.isFollowing()){

                holder.podcastFollowing.setVisibility(View.VISIBLE);

            } else {

                holder.podcastFollowing.setVisibility(View.GONE);
            }


            // The listener captures this bind's helper and position, so the Intent carries the id
            // and feed address of the podcast shown when the row was bound.
            holder.Click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition; the extras pass the
                    // id, the artwork address under the key "imageResourse" and the feed address
                    // under "rss", and these key strings must match what the opened activity
                    // reads.
                    context.startActivity(new Intent(context.getApplicationContext(), OpenRSSActivity.class)
                            .putExtra("podCastID", podcastSubscribeHelper.getId())
                            .putExtra("imageResourse", podcastList.get(position).getArtworkUrl())
                            .putExtra("rss", podcastList.get(position).getFeedUrl()).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return podcastList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so every row is a podcast card.
        return 0;
    }
}
