/*
 * Shows the player's playlist as RecyclerView rows, read live from the shared ServiceManager, and
 * applies swipe and drag edits to that playlist. The row layout depends on the theme and on
 * whether the service is in podcast mode. The current row gets highlight colors and an animated
 * visualizer GIF loaded with Glide, and other rows get a position number. Swipes change the
 * playlist at once through onItemDismiss. Drags pass through onItemMove, which only records
 * positions, until the overlay listener set up in the constructor calls onMovementEnd. Row clicks
 * go to one static MyClickListener.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.telsalor.player.Helpers.ItemTouchHelperAdapter;
import com.telsalor.player.R;
import com.telsalor.player.Services.ServiceManager;

/**
 * Rows are read directly from mServiceManager's playlist. A drag reorders rows on screen right
 * away, but the playlist itself is changed only once, when the overlay gesture ends or is
 * cancelled.
 */
public class RecycleViewCustomAdapterPlaylist extends RecyclerView.Adapter<RecycleViewCustomAdapterPlaylist.DataObjectHolder> implements ItemTouchHelperAdapter {
    /**
     * Sentinel meaning no drag is in progress; fromPosition holds it between drags, so onItemMove
     * can tell the first step of a drag from the later ones.
     */
    public static int ITEMVIEW_POSITION_ORIGINAL = -1;
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Static, so the listener set through any instance is the one every DataObjectHolder of this
     * class calls; it must be set before a row is clicked, because onClick calls it without a
     * check.
     */
    private static MyClickListener myClickListener;
    private boolean darkTheme = false;
    /**
     * True from the first onItemMove of a drag until onMovementEnd, so the overlay listener
     * commits only gestures that actually moved a row.
     */
    private boolean isMoved = false;
    /**
     * Row where the current drag began; toPosition below is the latest target reported for that
     * drag.
     */
    private int fromPosition = ITEMVIEW_POSITION_ORIGINAL;
    private int toPosition;
    private Context context;
    /**
     * Chooses between the looping GIF and the stop GIF on the current row; onPlayingStatusChanged
     * updates it.
     */
    private boolean isPlaying;
    private ServiceManager mServiceManager;


    /**
     * Only the end and cancel callbacks of the overlay gesture do any work, and both hand the
     * recorded drag to onMovementEnd.
     */
    public RecycleViewCustomAdapterPlaylist(Context context, GestureOverlayView mOverlay, boolean darkTheme, boolean isPlaying, ServiceManager mServiceManager) {
        this.context = context;
        this.darkTheme = darkTheme;
        this.mServiceManager = mServiceManager;
        this.isPlaying = isPlaying;
        mOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                // A touch that never reached onItemMove leaves isMoved false, so plain taps and
                // scrolls do not call MoveOnPlaylist.
                if (isMovementStarted()) {
                    onMovementEnd();
                }
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
                // The rows have already moved on screen, so a cancelled gesture commits the move too.
                if (isMovementStarted()) {
                    onMovementEnd();
                }
            }
        });
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public void onItemDismiss(int position) {
        // The playlist shrinks before the notify calls, so getItemCount below already counts one
        // row fewer: with 10 rows, dismissing position 3 leaves 9, and rows 3 to 8 (6 rows) are
        // bound again.
        mServiceManager.removeFromPlaylist(position);
        notifyItemRemoved(position);
        // The rows below move up one, so their numbers and the current-row mark are bound again.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public boolean isMovementStarted() {
        return isMoved;
    }

    public void onMovementEnd() {
        // One call covers the whole drag: the steps 2→3, 3→4 and 4→5 end here as MoveOnPlaylist(2,
        // 5). Resetting fromPosition lets the next drag record its own start.
        mServiceManager.MoveOnPlaylist(fromPosition, toPosition);
        isMoved = false;
        fromPosition = ITEMVIEW_POSITION_ORIGINAL;
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder viewHolder, int fromPos, int targetPos) {

        isMoved = true;
        // Only the first step of a drag stores its origin, because each later step starts from
        // where the row has just moved to.
        if (fromPosition == ITEMVIEW_POSITION_ORIGINAL)
            fromPosition = fromPos;
        toPosition = targetPos;

        // Only the order on screen changes here; the service playlist keeps its old order until
        // onMovementEnd.
        notifyItemMoved(fromPos, targetPos);


        return true;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecycleViewCustomAdapterPlaylist.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view;
        // The layout is picked when the holder is created, from the theme and the podcast mode the
        // service reports at that moment; viewType is not used.
        if (darkTheme) {
            if (mServiceManager.isPodCast()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_song_list_podcast_dark, parent, false);
            } else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_song_list_dark, parent, false);
        } else {
            if (mServiceManager.isPodCast()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_song_list_podcast, parent, false);
            } else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_song_list, parent, false);
        }

        return new DataObjectHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Holders are reused, so the typeface is reset before any per-row styling.
        holder.txtViewTitle.setTypeface(null, Typeface.NORMAL);
        // The item's own podcast flag decides whether a position number and a duration are
        // written. The service-wide isPodCast only picks the layout.
        boolean isPodCast =mServiceManager.getPlayList().get(position).isPodcast();

        // When the service has no current song, this method writes nothing to the row.
        if (!mServiceManager.isCurrentSongNull()) {

            if (darkTheme) {
                // The current row gets black text on a light gray card plus the visualizer GIF.
                if (position == mServiceManager.getCurrentPosition()) {
                    holder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.black));
                    holder.Duration.setTextColor(context.getResources().getColor(R.color.black));
                    holder.tvPosition.setTextColor(context.getResources().getColor(R.color.black));
                    if (holder.txtViewArtist != null) {
                        holder.txtViewArtist.setTextColor(context.getResources().getColor(R.color.black));
                    }
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.lightGray));
                    // While playing, the GIF loops; otherwise the stop GIF plays once through the
                    // listener below.
                    if (isPlaying) {
                        Glide.with(context)
                                .asGif()
                                .load(R.drawable.visualizer_gif)
                                .fitCenter().centerCrop()
                                .into(holder.visualizer);
                    } else {
                        Glide.with(context)
                                .asGif()
                                .load(R.drawable.visualizer_stop_gif).fitCenter().centerCrop()
                                .listener(new RequestListener<GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // A loop count of 1 plays the stop animation a single
                                        // time. Returning false lets Glide go on to place the
                                        // drawable in the view.
                                        resource.setLoopCount(1);
                                        return false;
                                    }
                                })
                                .into(holder.visualizer);
                    }

                    // The current row shows no number text.
                    if (!isPodCast) {
                        holder.tvPosition.setText("");
                    }
                } else {
                    // Clears any GIF request left from when this reused holder showed the current
                    // row.
                    Glide.with(context).clear(holder.visualizer);
                    holder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.darkThemeTextLight));
                    holder.Duration.setTextColor(context.getResources().getColor(R.color.darkThemeTextLight));
                    holder.tvPosition.setTextColor(context.getResources().getColor(R.color.darkThemeTextLight));
                    if (holder.txtViewArtist != null) {
                        holder.txtViewArtist.setTextColor(context.getResources().getColor(R.color.darkThemeTextLight));
                    }
                    holder.txtViewTitle.setTypeface(null, Typeface.NORMAL);
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.darkThemeDark));
                    if (!isPodCast) {
                        // Numbers are one-based, and single digits get a leading zero: position 0
                        // gives "01.", 9 gives "10.", 998 gives "999.", and 999 or more gives
                        // "1k+".
                        if ((position + 1) < 10) {
                            holder.tvPosition.setText("0" + (position + 1) + ".");
                        } else if ((position + 1) >= 1000) {
                            holder.tvPosition.setText("1k+");
                        } else holder.tvPosition.setText((position + 1) + ".");

                    }
                }
            } else {
                if (position == mServiceManager.getCurrentPosition()) {
                    holder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.white));
                    holder.Duration.setTextColor(context.getResources().getColor(R.color.white));
                    holder.tvPosition.setTextColor(context.getResources().getColor(R.color.white));
                    // In the light theme the visualizer's background is also cleared before the
                    // GIF loads.
                    holder.visualizer.setBackground(null);
                    if (holder.txtViewArtist != null) {
                        holder.txtViewArtist.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.darkThemeDarkUltra));
                    if (isPlaying) {
                        Glide.with(context)
                                .asGif()
                                .load(R.drawable.visualizer_gif)
                                .fitCenter().centerCrop()
                                .into(holder.visualizer);
                    } else {
                        Glide.with(context)
                                .asGif()
                                .load(R.drawable.visualizer_stop_gif).fitCenter().centerCrop()
                                .listener(new RequestListener<GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                        resource.setLoopCount(1);
                                        return false;
                                    }
                                })
                                .into(holder.visualizer);
                    }
                    if (!isPodCast) {
                        holder.tvPosition.setText("");
                    }
                } else {

                    // Other rows in the light theme use one fixed gray for all their text on a
                    // white card.
                    holder.txtViewTitle.setTextColor(Color.parseColor("#FF4D4A4A"));
                    holder.Duration.setTextColor(Color.parseColor("#FF4D4A4A"));
                    holder.tvPosition.setTextColor(Color.parseColor("#FF4D4A4A"));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));

                    if (holder.txtViewArtist != null) {
                        holder.txtViewArtist.setTextColor(Color.parseColor("#FF4D4A4A"));
                    }
                    Glide.with(context).clear(holder.visualizer);
                    if (!isPodCast) {
                        if ((position + 1) < 10) {

                            holder.tvPosition.setText("0" + (position + 1) + ".");
                        } else if ((position + 1) >= 1000) {

                            holder.tvPosition.setText("1k+");
                        } else holder.tvPosition.setText((position + 1) + ".");

                    }
                }
            }

            // The artist view can be null when the inflated layout has no such id, so every use of
            // it is guarded.
            if (holder.txtViewArtist != null) {
                holder.txtViewArtist.setText(mServiceManager.getPlayList().get(position).getArtist());
            }
            holder.txtViewTitle.setText(mServiceManager.getPlayList().get(position).getName());
            // Duration is written only for non-podcast items.
            if (!isPodCast) {
                holder.Duration.setText(mServiceManager.getPlayList().get(position).getDurationMask());
            }
        }
    }

    /**
     * Rebinds every row, for example after the current song or the playlist changes elsewhere.
     */
    public void UpDateViews() {
        notifyDataSetChanged();
    }

    /**
     * The flag is stored before the rebind so that the current row switches between the looping
     * and the stop GIF.
     */
    public  void onPlayingStatusChanged(boolean isPlaying){
        this.isPlaying=isPlaying;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is read live from the service playlist, so any change made there must be
        // followed by a notify call on this adapter.
        return mServiceManager.getPlayList().size();
    }

    /**
     * Caches the row's views at creation and forwards taps on the whole item view to the shared
     * click listener.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView visualizer;
        TextView txtViewTitle;
        TextView Duration;
        CardView cardView;
        TextView tvPosition;
        TextView txtViewArtist;


        public DataObjectHolder(View itemView) {
            super(itemView);
            visualizer = itemView.findViewById(R.id.rvimgViewLogo);
            txtViewTitle = itemView.findViewById(R.id.rvtxtViewTitle);
            Duration = itemView.findViewById(R.id.rvDuration);
            cardView = itemView.findViewById(R.id.card_view);
            tvPosition = itemView.findViewById(R.id.tvPosition);
            try {
                // findViewById returns null when the layout lacks this id, which leaves
                // txtViewArtist null.
                txtViewArtist = itemView.findViewById(R.id.rvtxtViewArtist);
            } catch (Exception ex) {
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's present position after moves and removals, and it
            // is RecyclerView.NO_POSITION (-1) while the item has no position.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Receives the adapter position and the tapped view of a row.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
