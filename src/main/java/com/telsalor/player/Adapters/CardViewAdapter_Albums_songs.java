/*
 * Lists albums as blocks. Each block shows the album's cover, name and song count above a nested
 * RecyclerView of its songs, and tapping any song starts playback. The constructors copy the
 * albums into a private list and record each album's song count in albumsNsongs, indexed like that
 * list. Covers are loaded only when an albums RecyclerView was passed in; otherwise every block
 * shows the bundled album drawable. Tapping a song starts MediaPlayerService and hands
 * ServiceManager the tapped song together with all songs of all albums here. addBotton can append
 * one extra album, and getItemViewType turns any album carrying the marker name into a bottom
 * spacer.
 */
package com.telsalor.player.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.telsalor.player.Helpers.FolderImageHelper;
import com.telsalor.player.Objects.Album;
import com.telsalor.player.Objects.Song;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;
import com.telsalor.player.Services.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class CardViewAdapter_Albums_songs extends RecyclerView.Adapter<CardViewAdapter_Albums_songs.ViewHolder> {

    /**
     * Used for Glide requests, string resources, starting the service and building the dialog.
     */
    private Context context;
    private Activity activity;
    /**
     * Kept in a field so that the positive-button handler in SongInfoAlertDialog can dismiss the
     * dialog it belongs to.
     */
    AlertDialog alertDialog;
    /**
     * The adapter's own list, filled by addAll. Later changes to the caller's list do not reach
     * it, though the Album objects themselves are shared.
     */
    private List<Album> albums = new ArrayList<>();
    private List<Album> others = new ArrayList<>();
    /**
     * Ensures that addBotton acts only on its first call.
     */
    private Boolean BottonSpaceLoad = false;
    private Boolean search = false;
    private Boolean darkTheme = false;
    /**
     * Song counts per album index, recorded at construction. The entries match the albums list as
     * it was at that point.
     */
    private int[] albumsNsongs;
    /**
     * Set only by the folder-image constructor. onBindViewHolder clears it after the first
     * successful setAlbumReference call, so the helper is given one album id.
     */
    private boolean searchFolderImage = false;
    /**
     * In the shown code it is only tested for null. Null means no albums RecyclerView was passed,
     * and then covers are not loaded.
     */
    private CardViewAdapter_Albums albumsAdapterToGetArts;
    private ServiceManager serviceManager;
    private FolderImageHelper folderImageHelper;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class BottonSpaceViewHolder extends ViewHolder {

        public BottonSpaceViewHolder(View v) {
            super(v);

        }
    }

    /**
     * The albums RecyclerView, when given, must hold a CardViewAdapter_Albums, or the cast throws
     * a ClassCastException. If that view has no adapter yet, the field stays null and covers are
     * skipped.
     */
    public CardViewAdapter_Albums_songs(Activity activity, Context context, ServiceManager serviceManager, List<Album> albums, RecyclerView albumsRecyclerView, boolean darkTheme) {
        this.activity = activity;
        this.albums.addAll(albums);
        this.context = context;
        if (albumsRecyclerView != null) {
            albumsAdapterToGetArts = (CardViewAdapter_Albums)albumsRecyclerView.getAdapter();
        }
        // The count array is sized from the copy and filled from the argument. Both hold the same
        // albums at this point, so the indexes line up.
        albumsNsongs = new int[this.albums.size()];
        for (int j = 0; j < albums.size(); j++) {
            albumsNsongs[j] = albums.get(j).getSongsCont();
        }
        search = false;
        this.darkTheme = darkTheme;
        this.serviceManager = serviceManager;
    }

    /**
     * Works the same as the first constructor, but also builds a FolderImageHelper for the given
     * location and arms the one-time album reference lookup.
     */
    public CardViewAdapter_Albums_songs(Activity activity, Context context, ServiceManager serviceManager, List<Album> albums, RecyclerView albumsRecyclerView, boolean darkTheme, String FolderImageLocation) {
        this.activity = activity;
        this.albums.addAll(albums);
        this.context = context;
        if (albumsRecyclerView != null) {
            albumsAdapterToGetArts = (CardViewAdapter_Albums)albumsRecyclerView.getAdapter();
        }
        albumsNsongs = new int[this.albums.size()];
        for (int j = 0; j < albums.size(); j++) {
            albumsNsongs[j] = albums.get(j).getSongsCont();
        }
        search = false;
        this.darkTheme = darkTheme;

        this.folderImageHelper = new FolderImageHelper(context, FolderImageLocation);
        searchFolderImage = true;
        this.serviceManager = serviceManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same view-type split as CardViewAdapter_Albums: 0 is an album block and any
        // other type is the spacer.
        if (viewType == 0) {
            View v = null;
            if (darkTheme) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_item_layout_dark, parent, false);
            }else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_item_layout, parent, false);
            }

            return new AlbumsHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.botton_space_layout, parent, false);
            return new BottonSpaceViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 0) {
            AlbumsHolder holderSongs = (AlbumsHolder) holder;
            // No albums RecyclerView was given, so the placeholder drawable is shown regardless of
            // the album's art.
            if (albumsAdapterToGetArts == null){
                Glide.with(context)
                        .load(R.drawable.album)
                        .into(holderSongs.ivAlbum);
            }else {
                if (albums.get(position).getArtUri() == null) {
                    Glide.with(context)
                            .load(R.drawable.album)
                            .into(holderSongs.ivAlbum);
                } else {
                    // The first album with art that is bound passes its id to the helper. If
                    // converting the id or the helper call throws, the flag stays set and the next
                    // bound album with art tries again.
                    if (searchFolderImage) {
                        try {
                            folderImageHelper.setAlbumReference(Integer.valueOf("" + albums.get(position).getId()));
                            searchFolderImage = false;
                        } catch (Exception e) {
                            searchFolderImage = true;
                        }
                    }
                    Glide.with(context)
                            .load(albums.get(position).getArtUri())
                            .into(holderSongs.ivAlbum);
                }
            }
            // The singular label is used only for a count of exactly one. For example, 0 gives "0
            // " followed by the plural Songs string.
            if (albumsNsongs[position] == 1){
                holderSongs.tvSongCount.setText(albumsNsongs[position] + " " + context.getString(R.string.Song));
            }else {
                holderSongs.tvSongCount.setText(albumsNsongs[position] + " " + context.getString(R.string.Songs));
            }
            holderSongs.Tittle.setText(albums.get(position).getName());

            // Each bind replaces the nested list's layout manager and adapter, so a recycled block
            // never keeps the previous album's songs.
            holderSongs.songsList.setHasFixedSize(true);
            holderSongs.songsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            holderSongs.songsList.setAdapter(new CardviewAdp_AlbumsSongs(context,albums.get(position).getSongs(), darkTheme));

            ((CardviewAdp_AlbumsSongs) holderSongs.songsList.getAdapter()).setOnItemClickListener(new CardviewAdp_AlbumsSongs.MyClickListener() {
                @Override
                public void onItemClick(int position, Song m) {
                    try {
                        // From Android O, a service started in the background must be started with
                        // startForegroundService, and the service is then required to call
                        // startForeground promptly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                            context.startService(new Intent(context,
                                    MediaPlayerService.class));
                        }else {
                            context.startForegroundService(new Intent(context,
                                    MediaPlayerService.class));
                        }
                        // The playlist is every song of every album, in list order, with the
                        // tapped song passed separately. Any exception from starting the service
                        // or from this call is swallowed, so a failed tap has no visible effect.
                        serviceManager.newPlayList(m, Allsongs());
                    }catch (Exception e){
                    }
                }

                @Override
                public void onLongClick(Song m) {
                }
            });
        }
    }

    /**
     * Flattens the albums' songs in list order. For example, albums holding 3 and 2 songs give 5
     * songs, with the first album's three coming first.
     */
    public ArrayList<Song> Allsongs (){
        ArrayList<Song> allSongs = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            for (int j = 0; j < albums.get(i).getSongs().size(); j++) {
                allSongs.add(albums.get(i).getSongs().get(j));
            }
        }
        return allSongs;
    }
    /**
     * Flattens the songs of the albums in others, in the same order-preserving way as Allsongs.
     */
    public ArrayList<Song> AllsongsOthers (){
        ArrayList<Song> allSongs = new ArrayList<>();
        for (int i = 0; i < others.size(); i++) {
            for (int j = 0; j < others.get(i).getSongs().size(); j++) {
                allSongs.add(others.get(i).getSongs().get(j));
            }
        }
        return allSongs;
    }

    /**
     * Shows a dialog whose content is an empty ViewPager. The positive button only closes the
     * dialog when the song's file exists; otherwise it shows a toast.
     */
    private void SongInfoAlertDialog(final Song song) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(true);
        ViewPager viewPager = new ViewPager(context);
        alertDialog.setView(viewPager);
        alertDialog.setPositiveButton(R.string.addToPlaylistButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        this.alertDialog = alertDialog.create();
        // A null background drawable removes the dialog window's default background.
        this.alertDialog.getWindow().setBackgroundDrawable(null);
        this.alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.alertDialog.show();
        // Dialog buttons exist only after show(), so the listener is replaced here. Replacing the
        // listener on the button stops a tap from dismissing the dialog automatically.
        final Button button = this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (song.getMusic().exists()) {
                    CardViewAdapter_Albums_songs.this.alertDialog.dismiss();
                }else {
                    Toast.makeText(context, R.string.SongLost, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only the first call can change the list. It appends a new Album unless the last album
     * already carries the marker name, and then refreshes every row. The list must be non-empty
     * and its last album must have a non-null name, because both are read without checks.
     */
    public void addBotton(){
        if (BottonSpaceLoad == false) {
            BottonSpaceLoad = true;
            if (albums.get((albums.size()-1)).getName().equals("@#*(&#$(@$#@)@#)&*@)NHOY@HJ")){

            }else {
                albums.add(new Album());
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Albums without a name render as normal blocks.
        if (albums.get(position).getName() != null) {
            // an album with this marker name stands for the bottom spacer item
            if (albums.get(position).getName().equals("@#*(&#$(@$#@)@#)&*@)NHOY@HJ") ){
                return 1;
            }
        }
        return 0;
    }

    /**
     * Holds the views that one album block binds. songsList is the nested RecyclerView that
     * onBindViewHolder fills with that album's songs.
     */
    public class AlbumsHolder extends ViewHolder{
        ImageView ivAlbum;
        TextView Tittle;
        TextView tvSongCount;
        RecyclerView songsList;

        public AlbumsHolder(View itemView) {
            super(itemView);
            this.ivAlbum = itemView.findViewById(R.id.ivAlbum);
            this.Tittle = itemView.findViewById(R.id.Tittle);
            this.tvSongCount = itemView.findViewById(R.id.tvSongCont);
            this.songsList = itemView.findViewById(R.id.recyclerview);
        }
    }
}
