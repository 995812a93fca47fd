/*
 * Supplies a single-page pager that shows the current song or podcast episode as a share card,
 * with title, subtitle, sharp cover art and a blurred copy of it as background. The Share and
 * Cancel buttons forward to the caller's onClickListener, and Share hands over the rlShareLayout
 * view together with the song. The page is inflated in instantiateItem and removed in destroyItem.
 * The last inflated share layout is kept in a field that the share click reads.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.telsalor.player.R;
import com.telsalor.player.Services.MediaPlayerService;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class shareViewPageAdapter extends PagerAdapter {
    Context context;
    LayoutInflater mLayoutInflater;
    /**
     * The buttons call this listener when clicked, so it must be non-null by then.
     */
    private onClickListener onClickListener;
    MediaPlayerService.CurrentSong CurrentSong;
    /**
     * Reassigned on each instantiateItem and read at click time, so it holds the layout of the
     * most recently inflated page.
     */
    private RelativeLayout shareLayout;



    public shareViewPageAdapter(Context context, MediaPlayerService.CurrentSong CurrentSong, onClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.context = context;
        this.CurrentSong = CurrentSong;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Always exactly one page, so instantiateItem ignores position.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity. The cast assumes the root of share_layout is a LinearLayout, the
        // same view that instantiateItem returns.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.share_layout, container, false);

        ImageView episod_art = itemView.findViewById(R.id.episod_art);
        ImageView albumArtBlur = itemView.findViewById(R.id.albumArtBlur);

        TextView episod_name = itemView.findViewById(R.id.episode_name);
        TextView podcast_name = itemView.findViewById(R.id.podcast_name);


        shareLayout = itemView.findViewById(R.id.rlShareLayout);
        Button btShare = itemView.findViewById(R.id.btShare);
        Button btCancel = itemView.findViewById(R.id.btCancel);

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onShareClick(shareLayout,CurrentSong);

            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onCancel();
            }
        });

        Bitmap AlbumArt;

        // Podcasts show the episode name over the podcast name and use the bitmap from getImgURL.
        // Songs show the name over the artist and use the album art. Either falls back to the
        // bundled album_big drawable when the bitmap is null.
        if (CurrentSong.isPodCast()) {
            episod_name.setText(CurrentSong.getName());
            podcast_name.setText(CurrentSong.getPodCastName());

            AlbumArt = CurrentSong.getImgURL();
            if (AlbumArt == null)
                AlbumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_big);
        } else {
            episod_name.setText(CurrentSong.getName());
            podcast_name.setText(CurrentSong.getArtist());

            AlbumArt = CurrentSong.getAlbumArtImg();
            if (AlbumArt == null)
                AlbumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_big);
        }

        // The same bitmap feeds both views: unchanged for the foreground cover, and through
        // BlurTransformation with radius 25 and sampling 3 (scaled down threefold before blurring)
        // for the background.
        Glide.with(context).load(AlbumArt).into(episod_art);
        Glide.with(context).load(AlbumArt)
                .transform(new BlurTransformation(25, 3)).into(albumArtBlur);

        // The pager expects the page to be attached here. The returned view is the key later
        // passed to isViewFromObject and destroyItem.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Detaches the view added in instantiateItem, with the same LinearLayout assumption as
        // isViewFromObject.
        container.removeView((LinearLayout) object);
    }

    public interface onClickListener {
        void onCancel();

        void onShareClick(View v, MediaPlayerService.CurrentSong CurrentSong);
    }
}
