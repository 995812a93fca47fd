/*
 * Shows the ServiceManager playlist as compact mini-player rows of title and duration, marking the
 * current position with colors that depend on the theme. Rows are read live from the service and
 * are bound again only through notify calls such as UpDateViews. Taps on any row go to one static
 * MyClickListener shared by all instances.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.R;
import com.telsalor.player.Services.ServiceManager;

public class RecycleViewMiniPlayerAdapter extends RecyclerView.Adapter<RecycleViewMiniPlayerAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Static, so the listener last set through any instance serves every holder, and it must be
     * set before a row is tapped.
     */
    private static MyClickListener myClickListener;
    private boolean darkTheme = false;
    private Context context;
    private ServiceManager mServiceManager;


    public RecycleViewMiniPlayerAdapter(Context context, boolean darkTheme, ServiceManager mServiceManager) {
        this.context = context;
        this.darkTheme = darkTheme;
        this.mServiceManager = mServiceManager;

    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public RecycleViewMiniPlayerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The only choice is the theme; unlike the playlist adapter, podcast mode does not change
        // the layout.
        if (darkTheme)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_miniplay_list_dark, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_miniplay_list, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.txtViewTitle.setTypeface(null, Typeface.NORMAL);
        // Read for every row, including when no song is current, so the playlist must hold an item
        // at each bound position.
        boolean isPodCast = mServiceManager.getPlayList().get(position).isPodcast();
        // When the service has no current song, the row keeps whatever a reused holder last
        // showed.
        if (!mServiceManager.isCurrentSongNull()) {
            if (darkTheme) {
                // In the dark theme the current row gets detail colors on a darker strip, and
                // other rows get light gray text with normal weight.
                if (position == mServiceManager.getCurrentPosition()) {
                    holder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.darkThemeDetail));
                    holder.Duration.setTextColor(context.getResources().getColor(R.color.darkThemeDetailDark));
                    holder.rlMiniPlay_playlist.setBackgroundColor(context.getResources().getColor(R.color.darkThemeDark));

                } else {
                    holder.rlMiniPlay_playlist.setBackgroundColor(context.getResources().getColor(R.color.darkThemeDarkUltra));
                    holder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.lightGray));
                    holder.Duration.setTextColor(context.getResources().getColor(R.color.lightGray));
                    holder.txtViewTitle.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                // The light theme makes every title bold, whether or not it is the current row.
                holder.txtViewTitle.setTypeface(null, Typeface.BOLD);
                if (position == mServiceManager.getCurrentPosition()) {
                    holder.txtViewTitle.setTextColor(context.getResources().getColor(R.color.white));
                    holder.Duration.setTextColor(context.getResources().getColor(R.color.white));
                    holder.rlMiniPlay_playlist.setBackgroundColor(context.getResources().getColor(R.color.darkThemeDarkUltra));
                } else {
                    holder.rlMiniPlay_playlist.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.txtViewTitle.setTextColor(Color.parseColor("#FF4D4A4A"));
                    holder.Duration.setTextColor(Color.parseColor("#FF4D4A4A"));
                }
            }
            holder.txtViewTitle.setText(mServiceManager.getPlayList().get(position).getName());
            // Podcast rows show no duration.
            if (!isPodCast) {
                holder.Duration.setText(mServiceManager.getPlayList().get(position).getDurationMask());
            } else {
                // Cleared explicitly so that a reused holder does not keep a duration from an
                // earlier song.
                holder.Duration.setText("");
            }
        }
    }

    /**
     * Rebinds every row, which moves the highlight when the current position changes.
     */
    public void UpDateViews() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the service playlist, so its changes only show after a
        // notify call.
        return mServiceManager.getPlayList().size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView txtViewTitle;
        TextView Duration;
        LinearLayout rlMiniPlay_playlist;

        /**
         * Looks up the three views once per holder and makes the whole item clickable.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            txtViewTitle = itemView.findViewById(R.id.rvtxtViewTitle);
            Duration = itemView.findViewById(R.id.rvDuration);
            rlMiniPlay_playlist = itemView.findViewById(R.id.rlMiniPlaye_playlist);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's present adapter position, which is NO_POSITION (-1) while the item
            // has no position.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
