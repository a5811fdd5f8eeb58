/*
 * Shows a Playlist as RecyclerView rows, inflating each from the layout id passed in and binding a
 * title, a description and a playing mark for each position. The adapter reads the playlist on
 * every count and bind instead of keeping a copy, so setPlaylist must be called when the whole
 * list is swapped. Each RowHolder passes taps and context-menu requests to the two listeners with
 * its adapter position, and the screen decides what happens.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a screen's playlist, one a track, from the screen's row layout: the track's title
 * and description, and the playing mark on the playlist's current track. A tap on a row goes to
 * the screen's OnItemClickListener; a long press opens the context menu that the screen's
 * OnContextMenuListener fills.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnContextMenuListener {
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    /**
     * Made from the constructor's context, so every onCreateViewHolder inflates rows with that
     * same context.
     */
    private final LayoutInflater inflater;
    private final OnItemClickListener clickListener;
    private final OnContextMenuListener menuListener;
    private final int layoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener, OnContextMenuListener menuListener,
                           Playlist playlist, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.layoutResId = layoutResId;
    }

    /**
     * The track of the row, or null outside the playlist.
     */
    public AudioItem getItem(int position) {
        // A null playlist gives null for every position, which matches getItemCount returning 0 so
        // that no row is bound.
        return playlist != null ? playlist.getItem(position) : null;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Rebinds every visible row, because the adapter cannot tell which positions changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, and the parent is
        // still passed so the row's layout params come from it.
        return new RowHolder(inflater.inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // GONE frees the space of a null or empty description instead of leaving a blank line in
        // the row.
        holder.description.setVisibility(item.description == null || item.description.isEmpty() ? View.GONE : View.VISIBLE);
        boolean current = playlist.isCurrentTrack(position);
        // INVISIBLE rather than GONE keeps the mark's space, so rows with and without the mark
        // line up.
        holder.playing.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final View playing;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            playing = row.findViewById(R.id.row_playing);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, so it follows any moves made since the
            // row was bound.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            menuListener.onCreateContextMenu(menu, getAdapterPosition());
        }
    }
}
