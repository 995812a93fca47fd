/*
 * Lists podcast episodes with title, date, a new-episode badge, a keep-playing label and a play
 * button; a null entry in the list is drawn as a load-more row. getItemViewType chooses the row
 * kind by whether the entry is null. addLoadMoreLayout creates such a row by appending null to the
 * list the adapter holds, which is the caller's list. Episodes dated after lastDate get the new
 * badge, and play and load-more taps go to the caller's OnClickListener.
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

import com.telsalor.player.Objects.PodcastEpisodeObject;
import com.telsalor.player.R;

import java.util.Date;
import java.util.List;

public class CardViewAdapter_PodcastEpisodeList extends RecyclerView.Adapter<CardViewAdapter_PodcastEpisodeList.ViewHolder>{

    private Context context;
    /**
     * May contain null entries, each drawn as a load-more row; every non-null entry is an episode.
     */
    private List<PodcastEpisodeObject> episodesList;
    private Boolean darkTheme=false;
    private OnClickListener onClickListener;
    /**
     * Episodes dated strictly after this get the new badge; when it is null, this adapter leaves
     * the badge's visibility as it is.
     */
    private Date lastDate=null;

    public CardViewAdapter_PodcastEpisodeList(Context context, List<PodcastEpisodeObject> episodesList, boolean darkTheme, Date lastDate, OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.episodesList = episodesList;
        this.darkTheme = darkTheme;
        this.lastDate = lastDate;
    }

    public interface OnClickListener{
        void onClick(int position);
        void onClickLoadAllEpisodes();
    }

    public class BottonSpaceViewHolder extends ViewHolder{

        /**
         * Kept so that the whole row takes the load-more click.
         */
        View view;

        public BottonSpaceViewHolder(View v) {
            super(v);
            this.view=v;
        }
    }

    public class FolderHolder extends ViewHolder{

        TextView episodeDate,episodeName,keepPlaying;
        Button btPlay;
        ImageView ivBottomLine;
        CardView newEpisode;

        public FolderHolder(final View v) {
            super(v);

            episodeDate = v.findViewById(R.id.tvPodcastDate);
            episodeName = v.findViewById(R.id.tvPodcastEpisodeName);
            keepPlaying = v.findViewById(R.id.tvKeepPlaying);
            newEpisode = v.findViewById(R.id.cvNewEpisodeFlag);

            btPlay = v.findViewById(R.id.btplay);

            ivBottomLine = v.findViewById(R.id.ivBottomLine);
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

        // Type 0 is an episode row and any other type is the load-more row, each in a light or
        // dark layout.
        if(viewType == 0){

            if (darkTheme)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item_dark, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item, parent, false);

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

            // For example, if lastDate is noon, an episode dated that afternoon shows the badge,
            // while one dated at or before noon, or with no date, hides it.
            if (lastDate != null) {

                Date date = episodesList.get(position).getDate();

                if (date != null && date.after(lastDate)) {
                    folderHolder.newEpisode.setVisibility(View.VISIBLE);
                } else {
                    folderHolder.newEpisode.setVisibility(View.GONE);
                }
            }

            // The episode itself decides whether the keep-playing label shows, using the context
            // it is given.
            if (episodesList.get(position).getKeepPlayingFlag(context))
                folderHolder.keepPlaying.setVisibility(View.VISIBLE);
            else
                folderHolder.keepPlaying.setVisibility(View.GONE);

            folderHolder.btPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(position);
                }
            });

            // Hides the divider under the last list position. When a null load-more entry is last,
            // the final episode is not at size minus one and keeps its divider.
            if (position == episodesList.size() - 1)
                folderHolder.ivBottomLine.setVisibility(View.INVISIBLE);
            else
                folderHolder.ivBottomLine.setVisibility(View.VISIBLE);
        }
        else{

            // Only null entries reach this branch, so nothing is read from the list.
            BottonSpaceViewHolder bottonSpaceViewHolder = (BottonSpaceViewHolder)holder;

            bottonSpaceViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onClickListener.onClickLoadAllEpisodes();
                }
            });
        }
    }

    // A null entry stands for the "load more" item
    public void addLoadMoreLayout() {
        // Each call appends another null and so another load-more row; the null goes into the list
        // passed in by the caller.
        episodesList.add(null);

        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference; a load-more row added earlier stays in the old list unless the
     * new one has its own null.
     */
    public void notifyDataChanged(List<PodcastEpisodeObject> filtered) {
        this.episodesList = filtered;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return episodesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is the only row marker, so any non-null entry is bound as an episode.
        if(episodesList.get(position) != null)
            return 0;
        else
            return 1;
    }
}
