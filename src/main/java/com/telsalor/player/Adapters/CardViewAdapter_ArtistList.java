/*
 * Groups artists into sections by the lowercased first letter of their names and shows each
 * section as a card holding a nested vertical list of its artists. The constructor and both
 * refresh methods go through getArtist_holders, which rebuilds artists_holders, the one list that
 * getItemCount, getItemViewType and onBindViewHolder all index by position. addBotton can append a
 * single spacer entry, which is told apart from letter sections by a marker name. Tapping an
 * artist in a nested list opens SongListActivity for that artist.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Activitys.SongListActivity;
import com.telsalor.player.Objects.Artists_Holder;
import com.telsalor.player.Objects.SongList;
import com.telsalor.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardViewAdapter_ArtistList extends RecyclerView.Adapter<CardViewAdapter_ArtistList.ViewHolder>{

    private Context context;
    /**
     * One entry per letter section in sorted order, followed by at most one spacer entry once
     * addBotton has run.
     */
    private List<Artists_Holder> artists_holders=new ArrayList<>();
    /**
     * Set once the spacer has been appended, so repeated addBotton calls add it only once.
     */
    private Boolean BottonSpaceLoad=false;
    private Boolean darkTheme;

    public CardViewAdapter_ArtistList(Context cont, List<SongList.Artist> artistList,boolean darkTheme) {

        this.darkTheme = darkTheme;
        this.context = cont;

        getArtist_holders(artistList);
    }
    
    /**
     * Consumes artistList by removing entries from its front until it is empty, so the caller's
     * list ends up empty. Each pass takes the run of consecutive artists whose names start with
     * the same lowercased character. That run joins an existing section for the letter, or else
     * starts a new section named by the uppercase letter. For example, abba, Adele, Bjork, aha
     * gives A with abba and Adele, then B, and then aha is added to A.
     */
    private void getArtist_holders(List<SongList.Artist> artistList) {

        artists_holders = new ArrayList<>();
        // The new holders have no spacer, so addBotton may add one again.
        BottonSpaceLoad = false;

        while (!artistList.isEmpty()){

            List<SongList.Artist> temp = new ArrayList<>();

            // Every artist name needs at least one character, since element 0 of its char array is
            // read; lowercasing first lets A and a share a section.
            char first = artistList.get(0).getArtistName().toLowerCase().toCharArray()[0];

            // The isEmpty check comes first so that get(0) is never called on the emptied list.
            while (!artistList.isEmpty() && artistList.get(0).getArtistName().toLowerCase().startsWith(String.valueOf(first))) {

                temp.add(artistList.get(0));
                artistList.remove(0);
            }
            
            Boolean added = false;
            
            for (int i=0;i<artists_holders.size(); i++) {
                
                // Section names are stored uppercase, so they are lowercased before being compared
                // with the lowercase letter.
                if(artists_holders.get(i).getFirst().toLowerCase().equals(String.valueOf(first))) {
                    
                    artists_holders.get(i).getArtists().addAll(temp);
                    
                    added = true;
                    
                    break;
                }
            }
            
            if(!added)
                artists_holders.add(new Artists_Holder(String.valueOf(first).toUpperCase(),temp));
        }
        
        // Orders the sections by Artists_Holder's own compareTo.
        Collections.sort(artists_holders);
    }

    public class BottonSpaceViewHolder extends ViewHolder{

        public BottonSpaceViewHolder(View v) {
            super(v);
        }
    }

    public class FolderHolder extends ViewHolder {

        TextView Tittle;
        RecyclerView artistsList;

        public FolderHolder(final View v) {
            super(v);

            Tittle = v.findViewById(R.id.Tittle);
            artistsList = v.findViewById(R.id.recyclerview);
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

        // View type 0 is a letter section and any other value is the spacer; the theme flag only
        // picks between the two section layouts.
        if(viewType == 0){

            if(darkTheme)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_artistlist_dark, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_artistlist, parent, false);

            return new FolderHolder(v);
        }else{

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.botton_space_layout, parent, false);

            return new BottonSpaceViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Spacer rows have nothing to bind.
        if(holder.getItemViewType() == 0) {

            FolderHolder folderHolder = (FolderHolder) holder;

            folderHolder.Tittle.setText(artists_holders.get(position).getFirst());

            // Each bind gives the nested list a fresh layout manager and adapter for this
            // section's artists, so a recycled card never keeps the previous section's artists.
            folderHolder.artistsList.setHasFixedSize(true);

            folderHolder.artistsList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

            folderHolder.artistsList.setAdapter(new CardviewAdp_ArtistList_Inside(context,artists_holders.get(position).getArtists(),darkTheme));
            ((CardviewAdp_ArtistList_Inside) folderHolder.artistsList.getAdapter()).setOnItemClickListener(new CardviewAdp_ArtistList_Inside.MyClickListener() {
                @Override
                public void onItemClick(SongList.Artist artist) {

                    // Opens the artist's song list with the artist type and name as extras, and
                    // with no transition animation.
                    context.startActivity(new Intent(context.getApplicationContext(), SongListActivity.class).putExtra("Type",SongListActivity.artistType).putExtra("ArtistName",artist.getArtistName()).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            });
        }
    }

    /**
     * Rebuilds the sections from a new list, which gets consumed, and redraws everything; the
     * replaced holders list no longer contains any spacer.
     */
    public void notifyDatasetChanged(List<SongList.Artist> artistList){

        getArtist_holders(artistList);

        notifyDataSetChanged();
    }

    public void addBotton(){

        if(!BottonSpaceLoad) {

            BottonSpaceLoad = true;

            artists_holders.add(new Artists_Holder());

            notifyDataSetChanged();
        }
    }


    /**
     * Has the same effect as notifyDatasetChanged: the sections are rebuilt from artistList and
     * the whole list is redrawn.
     */
    public void DataChanged(List<SongList.Artist> artistList) {

        artists_holders = new ArrayList<>();

        getArtist_holders(artistList);

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return artists_holders.size();
    }

    /**
     * Returns 1 only for the entry carrying the marker name; every letter section is type 0.
     */
    @Override
    public int getItemViewType(int position) {

        // The marker name identifies the bottom spacer entry
        if(artists_holders.get(position).getFirst().equals("@#*(&#$(@$#@)@#)&*@)NHOY@HJ"))
            return 1;
        else
            return 0;
    }
}
