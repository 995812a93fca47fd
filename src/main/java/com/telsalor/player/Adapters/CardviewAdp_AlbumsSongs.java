/*
 * Lists an album's songs as rows showing each song's name and duration, in a light or dark layout.
 * When limitedload is true, the list gets two extra rows at the top that stay invisible, and each
 * song sits two positions lower; counting, binding and both click handlers apply the same offset
 * of two. A tap passes the row position and the song to MyClickListener.onItemClick, and a long
 * press passes the song to onLongClick. Each holder keeps the list and mode it was created with.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;

import java.util.List;

public class CardviewAdp_AlbumsSongs extends RecyclerView.Adapter<CardviewAdp_AlbumsSongs.DataObjectHolder> {

    /**
     * This field is public; holders that already exist keep the list reference they were handed at
     * creation.
     */
    public List<Song> Songs;
    private boolean darkTheme = false;
    private boolean limitedload = false;

    public CardviewAdp_AlbumsSongs(Context context, List<Song> Songs, boolean darkTheme) {
        this.Songs = Songs;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.darkTheme = darkTheme;
    }

    /**
     * Example: with limitedload and three songs there are five rows; rows 0 and 1 are blank and
     * row 4 shows song 2.
     */
    public CardviewAdp_AlbumsSongs(Context context, List<Song> Songs, boolean darkTheme, boolean limitedload) {
        this.Songs = Songs;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.darkTheme = darkTheme;
        this.limitedload = limitedload;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        private TextView Tittle;
        private TextView Time;
        private RelativeLayout relativeLayout;
        private List<Song> Songs;
        private boolean limitedload = false;

        public DataObjectHolder(View itemView, final List<Song> Songs, boolean limitedload) {
            super(itemView);

            relativeLayout = itemView.findViewById(R.id.rlSongsList);
            Tittle = itemView.findViewById(R.id.tvSongName);
            Time = itemView.findViewById(R.id.tvSongTime);
            this.Songs = Songs;
            this.limitedload = limitedload;

            // The holder is its own click listener (see onClick below); long presses get the
            // separate listener set next.
            itemView.setOnClickListener(this);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In limited mode the first two rows are spacers, so songs start at position 2
                    int index = DataObjectHolder.this.limitedload ? getAdapterPosition() - 2 : getAdapterPosition();
                    // Example in limited mode: row 3 gives index 1, while rows 0 and 1 give -2 and
                    // -1 and are ignored, as is NO_POSITION.
                    if (index >= 0 && index < Songs.size()) {
                        myClickListener.onLongClick(Songs.get(index));
                    }
                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The position passed on is the row position, still counting the blank rows. Only the
            // song lookup is shifted by two. Blank rows and NO_POSITION (-1) pass nothing on.
            int index = limitedload ? getAdapterPosition() - 2 : getAdapterPosition();
            if (index >= 0 && index < Songs.size()) {
                myClickListener.onItemClick(getAdapterPosition(), Songs.get(index));
            }
        }
    }

    private MyClickListener myClickListener;
    private Context context;
    private LayoutInflater inflater;

    public interface MyClickListener {
        void onItemClick(int position, Song song);

        void onLongClick(Song song);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public CardviewAdp_AlbumsSongs.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        if (darkTheme) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_song_list_dark, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_song_list, parent, false);
        }

        return new CardviewAdp_AlbumsSongs.DataObjectHolder(view, Songs, limitedload);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // Blank rows are made INVISIBLE rather than GONE so they still take up space, pushing the
        // songs down.
        if (limitedload) {
            if (position >= 2) {
                // The layout is made visible again because a recycled blank row may be reused for
                // a song.
                holder.relativeLayout.setVisibility(View.VISIBLE);
                holder.Tittle.setText(Songs.get(position - 2).getName());
                holder.Time.setText(Songs.get(position - 2).getDurationMask());
            } else {
                holder.relativeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // In normal mode the visibility is never changed, so no reset is needed here.
            holder.Tittle.setText(Songs.get(position).getName());
            holder.Time.setText(Songs.get(position).getDurationMask());
        }
    }

    @Override
    public int getItemCount() {
        // Adds the two blank rows; with an empty song list, limited mode still shows two blank
        // rows.
        if(limitedload) {

            return Songs.size() + 2;
        } else {

            return Songs.size();
        }
    }

}
