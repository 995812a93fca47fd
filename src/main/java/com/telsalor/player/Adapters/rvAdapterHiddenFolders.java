/*
 * Shows hidden folder paths as removable rows. The theme is read once, in the constructor, and
 * each row's layout is inflated from it. Each click handler looks up its row's live position, then
 * works on the adapter's own list of paths, so one row's removal shifts the later rows without
 * leaving stale indexes.
 */
package com.telsalor.player.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row per hidden folder. Un-hiding deletes the folder's marker file, named as
 * Behavior_values.setIgnoredFolders names it, removes the row and asks MainActivity to reload.
 */
public class rvAdapterHiddenFolders extends RecyclerView.Adapter<rvAdapterHiddenFolders.ViewHolder> {

    private Context context;
    private List<String> paths;
    private boolean darkTheme;

    public rvAdapterHiddenFolders(Context context, String[] paths) {
        this.context = context;
        // Arrays.asList gives a fixed-size list, and the ArrayList copy is what allows
        // paths.remove below.
        this.paths = new ArrayList<>(Arrays.asList(paths));
        // Read only here, so a theme change shows only in adapters built afterwards.
        darkTheme = new Behavior_values(context).getDarkThemeStatus();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView folder;
        Button unhide;

        public ViewHolder(View v) {
            super(v);
            folder = v.findViewById(R.id.tvHiddenFolder);
            unhide = v.findViewById(R.id.btUnhideFolder);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (darkTheme)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hidden_folder_item_dark, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hidden_folder_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.folder.setText(paths.get(position));
        holder.unhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier removals shift rows up, so the position captured at bind time could name
                // another path, and the holder's current position is used instead.
                int pos = holder.getAdapterPosition();
                // A second tap while the row is being removed has no position.
                if (pos == RecyclerView.NO_POSITION)
                    return;
                File f = new File(paths.get(pos));
                // The marker name is the folder's own name, then its parent's name, then ".ig".
                // For example, /sdcard/Music/Rock gives RockMusic.ig in the app's files directory.
                new File(context.getFilesDir(), f.getName() + f.getParentFile().getName() + ".ig").delete();
                paths.remove(pos);
                // Called after the list shrinks, so getItemCount already agrees with the removal
                // when the RecyclerView asks.
                notifyItemRemoved(pos);
                MainActivity.reload = true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
