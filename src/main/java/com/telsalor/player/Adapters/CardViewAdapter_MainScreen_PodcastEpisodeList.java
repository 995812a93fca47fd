/*
 * Lists podcast episodes as cards showing title, date, artwork and a downloaded flag, and can cap
 * the list at four episodes followed by a load-all row. limitedSize drives both getItemCount and
 * getItemViewType, and the two must agree. The count adds a fifth position only when there are
 * more than four episodes, and that position is the only one typed as the load-all row. Play taps
 * report the episode position and the load-all row calls onClickLoadAllEpisodes, both through the
 * caller's OnClickListener.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.R;

import java.util.Date;
import java.util.List;

public class CardViewAdapter_MainScreen_PodcastEpisodeList extends RecyclerView.Adapter<CardViewAdapter_MainScreen_PodcastEpisodeList.ViewHolder>{

    private Context context;
    private List<PodcastEpisodeObject> episodesList,temp;
    private Boolean darkTheme=false;
    private OnClickListener onClickListener;
    private Date lastDate=null;
    /**
     * Fixed at construction; notifyDataChanged replaces the episodes but keeps this mode.
     */
    private boolean limitedSize=false;

    public CardViewAdapter_MainScreen_PodcastEpisodeList(Context context, List<PodcastEpisodeObject> episodesList, boolean darkTheme, Date lastDate, boolean limitedSize, OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.episodesList = episodesList;
        this.darkTheme = darkTheme;
        this.lastDate = lastDate;
        this.limitedSize=limitedSize;
    }

    /**
     * onClick receives the position of the tapped play button; onClickLoadAllEpisodes fires from
     * the load-all row.
     */
    public interface OnClickListener{
        void onClick(int position);
        void onClickLoadAllEpisodes();
    }

    public class BottonSpaceViewHolder extends ViewHolder{

        /**
         * Kept so that the whole row can take the load-all click.
         */
        View view;

        public BottonSpaceViewHolder(View v) {
            super(v);
            this.view=v;
        }
    }

    public class FolderHolder extends ViewHolder{

        TextView episodeDate,episodeName,DownloadFlag;
        ImageView episodeArt;
        Button btPlay;

        public FolderHolder(final View v) {
            super(v);

            episodeDate = v.findViewById(R.id.tvPodcastDate);
            episodeName = v.findViewById(R.id.tvPodcastEpisodeName);
            DownloadFlag = v.findViewById(R.id.tvDownloadedFlag);

            episodeArt = v.findViewById(R.id.ivPodcastEpisodeArt);
            btPlay = v.findViewById(R.id.btplay);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Type 0 is an episode card and type 1 is the load-all row, each with a light and a dark
        // layout.
        if(viewType == 0){

            if (darkTheme)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item_dark_mainscreen, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item_mainscreen, parent, false);

            return new FolderHolder(v);
        }
        else {

            if(darkTheme)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_episodes_layout_dark, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_episodes_layout, parent, false);

            return new BottonSpaceViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 0) {

            FolderHolder folderHolder = (FolderHolder)holder;

            folderHolder.episodeName.setText(episodesList.get(position).getTitle());
            folderHolder.episodeDate.setText(episodesList.get(position).getDateString());

            // Shows the podcast placeholder while the episode image loads; RGB_565 decoding uses
            // half the memory of ARGB_8888.
            Glide
                    .with(context)
                    .load(episodesList.get(position).getImage())
                    .placeholder(R.drawable.podcast_art)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .into(folderHolder.episodeArt);

            // INVISIBLE, unlike GONE, keeps the flag's space, so the card layout stays the same
            // whether or not the episode is downloaded.
            if(episodesList.get(position).isDownloaded())
                folderHolder.DownloadFlag.setVisibility(View.VISIBLE);
            else
                folderHolder.DownloadFlag.setVisibility(View.INVISIBLE);

            // Reports the position captured at bind time; in limited mode this position is always
            // below 4, so it indexes episodesList directly.
            folderHolder.btPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(position);
                }
            });
        }
        else {

            BottonSpaceViewHolder bottonSpaceViewHolder = (BottonSpaceViewHolder)holder;

            // The load-all row holds no episode and never reads episodesList.
            bottonSpaceViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClickLoadAllEpisodes();
                }
            });
        }
    }

    /**
     * Replaces the list reference and redraws, so the count and the load-all row are recomputed
     * under the same limitedSize mode.
     */
    public void notifyDataChanged(List<PodcastEpisodeObject> filtered) {
        episodesList=filtered;

        notifyDataSetChanged();
    }

    // In limited mode at most four episodes are shown, followed by a "load all" item
    @Override
    public int getItemCount() {
        // With 7 episodes in limited mode this returns 5, four episodes and the load-all row; with
        // exactly 4 it returns 4 and there is no load-all row.
        if(episodesList.size()>4 && limitedSize)
            return 5;
        else
            return episodesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 4 exists only when the count is 5, so this returns 1 only for the load-all row.
        if(position>=4 && limitedSize)
            return 1;
        else
            return 0;
    }
}
