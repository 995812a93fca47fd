/*
 * Shows the podcasts the user follows as a list of cards, one per PodcastSubscribeHelper, with
 * Glide-loaded art, name, author and a new-episode badge. getItemViewType decides the row kind for
 * each item: an item whose name equals a fixed marker string becomes a blank bottom-space row, and
 * every other item becomes a podcast card. onCreateViewHolder inflates the dark or light card
 * layout from the theme flag given at construction. A tap on a card's button goes to the
 * OnClicklistener passed in, together with the current list, and updateData swaps in a copied list
 * and redraws every row.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Helpers.PodcastSubscribeHelper;
import com.telsalor.player.R;

import java.util.ArrayList;
import java.util.List;

public class CardViewAdapter_PodcastFollowingList extends
        RecyclerView.Adapter<CardViewAdapter_PodcastFollowingList.ViewHolder> {

    private List<PodcastSubscribeHelper> podcastList;
    private Context context;
    private Boolean BottonSpaceLoad = false;
    private Boolean darkTheme = false;
    private Boolean newFolder = false;
    private CardView cvNewEpisodeFlag;
    OnClicklistener onClicklistener;

    /**
     * Receives the tapped row's position and the list the adapter holds at tap time, so the caller
     * can index into it directly.
     */
    public interface OnClicklistener {
        void onClick(int position, List<PodcastSubscribeHelper> podcastList);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one podcast card; its cvNewEpisodeFlag is the badge inside that card, not
     * the adapter field with the same name.
     */
    public class FolderHolder extends ViewHolder {

        TextView podcastName;
        TextView podcastAuthor;
        TextView podcastFollowing;
        Button Click;
        ImageView artFull;
        CardView cvNewEpisodeFlag;

        public FolderHolder(View itemView) {
            super(itemView);

            cvNewEpisodeFlag = itemView.findViewById(R.id.cvNewEpisodeFlag);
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

    public CardViewAdapter_PodcastFollowingList(Context context, List<PodcastSubscribeHelper> podcastList, CardView cvNewEpisodeFlag, boolean darkTheme, final OnClicklistener onClicklistener) {
        this.context = context;
        this.podcastList = podcastList;
        this.darkTheme = darkTheme;
        this.cvNewEpisodeFlag = cvNewEpisodeFlag;
        this.onClicklistener = onClicklistener;
    }


    @Override
    public CardViewAdapter_PodcastFollowingList.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v1;

        // Type 0 is a podcast card; any other type, which here can only be 1 from getItemViewType,
        // gets the spacer layout, which has no data bound to it.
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
    public void onBindViewHolder(CardViewAdapter_PodcastFollowingList.ViewHolder viewHolder, final int position) {

        // Spacer rows are skipped here because they have no views to fill.
        if (viewHolder.getItemViewType() == 0) {
            FolderHolder holder = (FolderHolder) viewHolder;

            // Clearing the bitmap first stops a recycled card from showing the previous podcast's
            // art; the placeholder then covers the wait until Glide finishes loading.
            holder.artFull.setImageBitmap(null);

            Glide.with(context).load(podcastList.get(position).getArt()).placeholder(R.drawable.podcast_art)
                    .format(DecodeFormat.PREFER_RGB_565).into(holder.artFull);

            holder.podcastName.setText(podcastList.get(position).getName());
            holder.podcastAuthor.setText(podcastList.get(position).getAuthor());

            // The badge is set in both branches because a recycled holder keeps whatever
            // visibility its last podcast left.
            if(podcastList.get(position).getNewEpisodeFlag()){
                holder.cvNewEpisodeFlag.setVisibility(View.VISIBLE);
            } else {
                holder.cvNewEpisodeFlag.setVisibility(View.GONE);
            }

            holder.Click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured when this row was bound, while podcastList
                    // is read from the adapter field at tap time, so after updateData it refers to
                    // the new list.
                    onClicklistener.onClick(position, podcastList);
                }
            });
        }
    }

    /**
     * Copies newlist into a fresh ArrayList, so later edits the caller makes to newlist do not
     * show until the next call; notifyDataSetChanged then rebinds every row.
     */
    public void updateData(List<PodcastSubscribeHelper> newlist) {
        podcastList = new ArrayList<>();
        podcastList.addAll(newlist);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return podcastList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A name equal to this fixed marker turns the row into the bottom spacer; a null name
        // would throw here instead.
        if (podcastList.get(position).getName().equals("@#*(&#$(@$#@)@#)&*@)NHOY@HJ"))
            return 1;
        else
            return 0;
    }
}
