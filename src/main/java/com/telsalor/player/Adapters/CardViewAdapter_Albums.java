/*
 * Shows albums as cards in a RecyclerView, loading cover art with Glide and passing the tapped
 * albums to one registered listener. When the list holds more than one album, position 0 is an
 * extra "All" card. That card is a collage of up to four covers taken from the first albums, and
 * every later position p shows album p - 1. With exactly one album, that album fills the only card
 * and there is no shift. getItemCount, getItemViewType, onBindViewHolder and AlbumsHolder.onClick
 * all depend on this same one-position shift, so a change to one of them must be matched in the
 * others.
 */
package com.telsalor.player.Adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.telsalor.player.Objects.Album;
import com.telsalor.player.R;

import java.util.ArrayList;
import java.util.List;

public class CardViewAdapter_Albums extends RecyclerView.Adapter<CardViewAdapter_Albums.ViewHolder>{



    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Static, so the listener set through any instance is shared by every instance of this
     * adapter. It must be set before a card is tapped, because onClick calls it without a check.
     */
    private static MyClickListener myClickListener;
    /**
     * Only the caller's reference is stored, so later changes the caller makes to the list show
     * here after the next notify call.
     */
    private List<Album> albums ;
    private Boolean loadbotton = false;
    /**
     * Serves as the Glide request owner and as the source of the "All" string resource.
     */
    Activity context;
    /**
     * Chooses between the dark and light album card layouts in onCreateViewHolder. It is fixed at
     * construction, so changing the theme needs a new adapter.
     */
    private Boolean darktheme = false;

    /**
     * Receives either the whole album list, for the "All" card or when there is only one album, or
     * a new one-element list holding just the tapped album.
     */
    public interface MyClickListener {
        void onItemClick(List<Album> album);
    }

    public CardViewAdapter_Albums(Activity context, List<Album> albums, boolean darkTheme) {
        this.albums = albums;
        this.context = context;
        darktheme = darkTheme;
    }

    /**
     * Common base type, so onCreateViewHolder can return both album cards and the bottom spacer
     * through one adapter type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {


        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the spacer layout only. It binds no data, because onBindViewHolder acts only on view
     * type 0.
     */
    public class BottonSpaceViewHolder extends ViewHolder {

        public BottonSpaceViewHolder(View v) {
            super(v);

        }
    }

    /**
     * Writes the static field, so the most recent call on any instance replaces the listener for
     * all of them.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is an album card or the "All" card. Any other type, which is 1 for an
            // album carrying the marker name, gets the spacer layout.
            if (viewType == 0) {
                View v = null;
                if (darktheme) {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.album_card_item_dark, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.album_card_item, parent, false);
                }

                // The holder is given the adapter's list reference so that onClick can map its
                // position back to an album.
                return new AlbumsHolder(v,albums);
            }else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.botton_space_layout, parent, false);
                return new BottonSpaceViewHolder(v);
            }
    }

    /**
     * One layout carries both presentations. cvArtFull with artFull shows a single cover, and
     * rlArts with four small card views shows the "All" collage; onBindViewHolder switches between
     * them with visibility.
     */
    public class AlbumsHolder extends ViewHolder implements View.OnClickListener{
        ImageView artFull;
        List<Album> albums;
        ImageView art1;
        ImageView art2;
        ImageView art3;
        ImageView art4;
        RelativeLayout rlArts;
        CardView cvart1;
        CardView cvart2;
        CardView cvart3;
        CardView cvart4;
        CardView cvArtFull;
        TextView albumName;

        public AlbumsHolder(View itemView, List<Album> albums) {
            super(itemView);
            this.artFull = itemView.findViewById(R.id.artFull);
            this.albums = albums;
            this.art1 = itemView.findViewById(R.id.art1);
            this.art2 = itemView.findViewById(R.id.art2);
            this.art3 = itemView.findViewById(R.id.art3);
            this.art4 = itemView.findViewById(R.id.art4);
            this.rlArts = itemView.findViewById(R.id.rlArts);
            this.cvart1 = itemView.findViewById(R.id.cvart1);
            this.cvart2 = itemView.findViewById(R.id.cvart2);
            this.cvart3 = itemView.findViewById(R.id.cvart3);
            this.cvart4 = itemView.findViewById(R.id.cvart4);
            this.cvArtFull = itemView.findViewById(R.id.cvArtFull);
            this.albumName = itemView.findViewById(R.id.tvAlbumName);
            // The whole card is the tap target, so any tap on it reaches onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With one album there is no "All" card, so the single card at position 0 stands for
            // that album and the full list is passed on as-is.
            if (albums.size() == 1){
                myClickListener.onItemClick(albums);
            }else {
                // Position 0 is the "All" card, so the full list goes to the listener.
                if (getAdapterPosition() == 0){
                    myClickListener.onItemClick(albums);
                }else {
                    // Later positions are shifted by one. For example, a tap at position 3 sends a
                    // new list holding only albums.get(2).
                    List<Album> list = new ArrayList<>();
                    list.add(this.albums.get(getAdapterPosition() -1 ));
                    myClickListener.onItemClick(list);
                }
            }
        }
    }

        /**
         * Fills a card according to the same layout rules as getItemCount. With one album, it
         * shows a full cover and the album's name. With more albums, position 0 gets a collage of
         * the first covers with the "All" title, and every later position gets a full cover of
         * album position - 1.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            if (holder != null) {
                if (holder.getItemViewType() == 0) {
                    AlbumsHolder albumsHolder = (AlbumsHolder) holder;
                    // A recycled holder still carries the previous card's images and text.
                    // Clearing them first stops an old cover or name from flashing while the new
                    // Glide loads run.
                    albumsHolder.artFull.setImageBitmap(null);
                    albumsHolder.art1.setImageBitmap(null);
                    albumsHolder.art2.setImageBitmap(null);
                    albumsHolder.art3.setImageBitmap(null);
                    albumsHolder.art4.setImageBitmap(null);
                    albumsHolder.albumName.setText(null);

                    // For a single album its cover fills cvArtFull, and a null art URI loads the
                    // bundled album drawable instead. Every Glide request here uses
                    // DecodeFormat.PREFER_RGB_565, which asks Glide to decode with 16-bit pixels
                    // where possible. That roughly halves bitmap memory compared with ARGB_8888.
                    if (albums.size() == 1) {
                        Uri artUri = albums.get(0).getArtUri();
                        if (artUri == null) {
                            RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                    .placeholder(R.drawable.album);
                            glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.artFull);
                        }else {
                            RequestBuilder<Drawable> glideRequest = Glide.with(context).load(artUri)
                                    .placeholder(R.drawable.album);
                            glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.artFull);
                        }
                        albumsHolder.albumName.setText(albums.get(0).getName());
                        albumsHolder.cvArtFull.setVisibility(View.VISIBLE);
                        albumsHolder.rlArts.setVisibility(View.GONE);
                    } else {
                        // The "All" card uses the first two, three or four albums as a collage and
                        // hides the small card views it does not fill.
                        if (position == 0) {
                            // For example, 2 albums load art1 and art2, show cvart1 and cvart2,
                            // and set cvart3 and cvart4 to GONE inside the visible rlArts.
                            if (albums.size() == 2) {
                                Uri a1 = albums.get(0).getArtUri();
                                Uri a2 = albums.get(1).getArtUri();
                                if (a1 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art1);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a1)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art1);
                                }
                                if (a2 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art2);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a2)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art2);
                                }
                                albumsHolder.cvArtFull.setVisibility(View.GONE);
                                albumsHolder.rlArts.setVisibility(View.VISIBLE);
                                albumsHolder.cvart1.setVisibility(View.VISIBLE);
                                albumsHolder.cvart2.setVisibility(View.VISIBLE);
                                albumsHolder.cvart3.setVisibility(View.GONE);
                                albumsHolder.cvart4.setVisibility(View.GONE);
                            } else if (albums.size() == 3) {
                                Uri a1 = albums.get(0).getArtUri();
                                Uri a2 = albums.get(1).getArtUri();
                                Uri a3 = albums.get(2).getArtUri();
                                if (a1 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a1)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art1);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a1)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art1);
                                }
                                if (a2 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art2);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a2)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art2);
                                }
                                if (a3 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art3);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a3)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art3);
                                }
                                albumsHolder.cvArtFull.setVisibility(View.GONE);
                                albumsHolder.rlArts.setVisibility(View.VISIBLE);
                                albumsHolder.cvart1.setVisibility(View.VISIBLE);
                                albumsHolder.cvart2.setVisibility(View.VISIBLE);
                                albumsHolder.cvart3.setVisibility(View.VISIBLE);
                                albumsHolder.cvart4.setVisibility(View.GONE);
                            } else {
                                Uri a1 = albums.get(0).getArtUri();
                                Uri a2 = albums.get(1).getArtUri();
                                Uri a3 = albums.get(2).getArtUri();
                                Uri a4 = albums.get(3).getArtUri();
                                if (a1 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art1);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a1)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art1);
                                }
                                if (a2 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art2);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a2)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art2);
                                }
                                if (a3 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art3);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a3)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art3);
                                }
                                if (a4 == null) {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(R.drawable.album)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art4);
                                }else {
                                    RequestBuilder<Drawable> glideRequest = Glide.with(context).load(a4)
                                            .placeholder(R.drawable.album);
                                    glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.art4);
                                }
                                // All four small views are set VISIBLE explicitly, because a
                                // recycled holder may have hidden some of them while showing a
                                // smaller collage.
                                albumsHolder.cvArtFull.setVisibility(View.GONE);
                                albumsHolder.rlArts.setVisibility(View.VISIBLE);
                                albumsHolder.cvart1.setVisibility(View.VISIBLE);
                                albumsHolder.cvart2.setVisibility(View.VISIBLE);
                                albumsHolder.cvart3.setVisibility(View.VISIBLE);
                                albumsHolder.cvart4.setVisibility(View.VISIBLE);
                            }
                            // The "All" card's title comes from a string resource instead of an
                            // album name.
                            albumsHolder.albumName.setText(context.getString(R.string.All));
                        } else {
                            // Ordinary cards show albums.get(position - 1). For example, position
                            // 5 shows the album at index 4.
                            if (albums.get((position - 1)).getArtUri() != null) {
                                RequestBuilder<Drawable> glideRequest = Glide.with(context).load(albums.get((position - 1)).getArtUri())
                                        .placeholder(R.drawable.album);
                                glideRequest.format(DecodeFormat.PREFER_RGB_565).into(albumsHolder.artFull);
                            } else {
                                // Cancels a pending load left by a recycled holder.
                                Glide.with(context).clear(albumsHolder.artFull);
                                // With no art URI, the bundled drawable is set directly on the
                                // view instead of through a Glide request.
                                albumsHolder.artFull.setImageResource(R.drawable.album);
                            }
                            albumsHolder.albumName.setText(albums.get((position - 1)).getName());
                            // Holders are reused across positions, so visibility is reset here.
                            // Otherwise a holder that last showed the collage would keep rlArts
                            // visible over the full cover.
                            albumsHolder.cvArtFull.setVisibility(View.VISIBLE);
                            albumsHolder.rlArts.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }


        /**
         * Counts the extra "All" card only when there is more than one album, e.g. 5 albums give 6
         * items, 1 album gives 1 and no album gives 0.
         */
        @Override
    public int getItemCount() {
        if (albums.size() <= 1){
            return albums.size();
        }
        return albums.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // With one album there is no shift, so position 0 is that album shown as a normal card.
        if (albums.size() == 1){
            return 0;
        }
        // The "All" card is always an album card, never a spacer.
        if (position == 0){
            return 0;
        }
        // Converts the position to the album index used by the other methods. The null check on
        // the name lets unnamed albums render as normal cards.
        int pos = position-1;
        if (pos >= 0) {
            if (albums.get(pos).getName() != null) {
                // an album with this marker name stands for the bottom spacer item
                if (albums.get(pos).getName().equals("@#*(&#$(@$#@)@#)&*@)NHOY@HJ")) {
                    return 1;
                }
            }
        }
        return 0;
    }


}
