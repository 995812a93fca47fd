/*
 * Lists artists by name in light or dark rows, one row per SongList.Artist. A tap looks up the
 * artist at the holder's adapter position and passes it to the MyClickListener set through
 * setOnItemClickListener. The listener is held in a static field so the static holder class can
 * reach it, which also means all instances of this adapter share the last listener set.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Objects.SongList;
import com.telsalor.player.R;

import java.util.List;

public class CardviewAdp_ArtistList_Inside extends RecyclerView.Adapter<CardviewAdp_ArtistList_Inside.DataObjectHolder> {

    public List<SongList.Artist> artists;
    private boolean darkTheme = false;

    public CardviewAdp_ArtistList_Inside(Context context, List<SongList.Artist> artists, boolean darkTheme) {
        this.artists = artists;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.darkTheme = darkTheme;
    }

    /**
     * Being a static nested class, it cannot see the adapter's instance fields, so it keeps its
     * own reference to the artist list.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        private TextView Tittle;
        private List<SongList.Artist> artists;

        public DataObjectHolder(View itemView, final List<SongList.Artist> artists) {
            super(itemView);

            Tittle = itemView.findViewById(R.id.artistname);
            this.artists = artists;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap with no listener set, or at NO_POSITION (-1) while the row is being removed,
            // throws inside this block and is caught, so such taps do nothing.
            try {
                myClickListener.onItemClick(artists.get(getAdapterPosition()));
            } catch (Exception ignored) {

            }

        }
    }

    private static MyClickListener myClickListener;
    private Context context;
    private LayoutInflater inflater;

    public interface MyClickListener {
        void onItemClick(SongList.Artist artist);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public CardviewAdp_ArtistList_Inside.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        if (darkTheme) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_dark, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list, parent, false);
        }

        // Every holder receives the same list reference the adapter holds, so lookups at tap time
        // follow later changes to that list.
        return new CardviewAdp_ArtistList_Inside.DataObjectHolder(view, artists);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // Only the artist name is bound; the row has no other data to reset on recycling.
        holder.Tittle.setText(artists.get(position).getArtistName());

    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows, so onBindViewHolder is never called for it.
        return artists.size();
    }

}
