/*
 * Shows the folders of a SongList as cards with cover art, name and song count, and passes taps
 * and long taps by position to a caller-supplied OnClickListener. The adapter holds the SongList
 * it was given, not a copy, so the padding entries from addBotton are added to that same object.
 * getItemViewType tells spacer entries apart from real folders by a marker name. Cover art comes
 * from a web URL when the folder has one, otherwise from a local Uri, with a bundled drawable as
 * placeholder and fallback.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Objects.SongList;
import com.telsalor.player.R;

public class CardViewAdapter_FolderList extends RecyclerView.Adapter<CardViewAdapter_FolderList.ViewHolder>{

    private Context context;
    private SongList folders;
    /**
     * BottonSpaceLoad stops addBotton from padding the list a second time.
     */
    private Boolean BottonSpaceLoad=false,darkTheme=false,newFolder=false;
    /**
     * Receives the adapter position for card taps, long presses and the options button.
     */
    private OnClickListener onClickListener;

    public CardViewAdapter_FolderList(Context cont, SongList folderList, boolean darkTheme,OnClickListener listener) {

        this.context = cont;
        this.folders = folderList;
        this.darkTheme = darkTheme;
        this.onClickListener = listener;
    }

    /**
     * onClick is called for a tap on the card's click button; onLongClick is called for a long
     * press on that button or a tap on the options button.
     */
    public interface OnClickListener{
        void onClick(int position);
        void onLongClick(int position);
    }

    public class BottonSpaceViewHolder extends ViewHolder{
        public BottonSpaceViewHolder(View v) {
            super(v);
        }
    }

    public class FolderHolder extends ViewHolder{

        TextView folderName,songCount;
        Button Click,optionsFolder;
        ImageView artFull;

        public FolderHolder(final View v) {
            super(v);

            folderName = v.findViewById(R.id.textView);
            songCount = v.findViewById(R.id.tvSongCont);

            optionsFolder = v.findViewById(R.id.btOptionsFolder);
            Click = v.findViewById(R.id.btClick);

            artFull = v.findViewById(R.id.artFull);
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

        // Type 0 is a folder card in the themed layout; any other type is a spacer row.
        if(viewType == 0){

            if (darkTheme)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_folder_layout_dark, parent, false);
            else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_folder_layout, parent, false);

            return new FolderHolder(v);
        }
        else {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.botton_space_layout, parent, false);

            return new BottonSpaceViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 0) {

            FolderHolder folderHolder = (FolderHolder)holder;

            // Clears the image left over from this recycled view's previous binding before the new
            // load starts.
            folderHolder.artFull.setImageBitmap(null);

            String url = folders.get(position).getArtFromWeb();

            // With no web URL, the folder's local art Uri is tried; if getting or loading it
            // throws, the bundled album drawable is shown instead.
            if (url == null) {

                try {

                    Uri uri = folders.get(position).getArt();

                    // RGB_565 decodes at two bytes per pixel instead of four, which halves bitmap
                    // memory but drops alpha.
                    Glide
                            .with(context)
                            .load(uri)
                            .placeholder(R.drawable.album)
                            .fitCenter()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .into(folderHolder.artFull);

                } catch (Exception e) {

                    Glide
                            .with(context)
                            .load(R.drawable.album)
                            .fitCenter()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .into(folderHolder.artFull);
                }
            } else {

                // A web URL takes priority over local art.
                Glide
                        .with(context)
                        .load(url)
                        .placeholder(R.drawable.album)
                        .fitCenter()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .into(folderHolder.artFull);
            }

            folderHolder.folderName.setText(folders.get(position).getFolderName());

            // Counts under ten get a leading zero: 1 shows as 01 Song, 0 as 00 Songs, 7 as 07
            // Songs, and 12 as 12 Songs.
            if (folders.get(position).getSongCount() == 1)
                folderHolder.songCount.setText("0" + folders.get(position).getSongCount() + " " + context.getText(R.string.Song));
            else if (folders.get(position).getSongCount() < 10)
                folderHolder.songCount.setText("0" + folders.get(position).getSongCount() + " " + context.getText(R.string.Songs));
            else
                folderHolder.songCount.setText("" + folders.get(position).getSongCount() + " " + context.getText(R.string.Songs));


            // Each listener captures the position at bind time, so callers get the index that
            // applied when this row was last bound.
            folderHolder.Click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onClickListener.onClick(position);
                }
            });

            folderHolder.Click.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    onClickListener.onLongClick(position);
                    return true;
                }
            });

            // The options button reports through onLongClick, the same callback as a long press.
            folderHolder.optionsFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onClickListener.onLongClick(position);
                }
            });
        }
    }

    /**
     * Swaps in another SongList. BottonSpaceLoad stays set, so addBotton will not add padding to
     * the new object.
     */
    public void notifyDatasetChanged(SongList folderList){

        this.folders = folderList;

        notifyDataSetChanged();
    }

    /**
     * Pads the list only once. An odd count gets one extra entry before the spacer, so 5 folders
     * become 7 entries, while 4 folders become 5.
     */
    public void addBotton(){

        if(!BottonSpaceLoad) {
            BottonSpaceLoad = true;

            if(folders.size()%2==1){
                folders.add(new SongList.Folder());
            }

            folders.add(new SongList.Folder());

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Entries whose folder name equals the marker get type 1 and all others are folder cards;
     * equals is called on each name, so no name may be null.
     */
    @Override
    public int getItemViewType(int position) {

        // The marker name identifies the bottom spacer entries
        if(folders.get(position).getFolderName().equals("@#*(&#$(@$#@)@#)&*@)NHOY@HJ"))
            return 1;
        else
            return 0;
    }
}
