/*
 * Adapter read straight from the shared Playlist, so its count and highlight follow the playlist's
 * items and currentIndex at each redraw. setPlaylist swaps the source and asks the list to
 * refresh.
 */
package com.synetix.ssinter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist item, inflated from the given row layout; the title goes into the row's
 * android.R.id.text1 and the current track's row gets a highlight background.
 */
public class PlaylistAdapter extends BaseAdapter {
    static final int CURRENT_ROW_COLOR = 0x6033B5E5;

    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows as an empty list.
        return (playlist != null) ? playlist.size() : 0;
    }

    /** The AudioItem at position, or null. */
    @Override
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. The row layout must contain a TextView with
        // id android.R.id.text1.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutRes, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(playlist.getItem(position).getTitle());
        // The background is set on every call, because a recycled row may still carry the
        // highlight from another position.
        row.setBackgroundColor(playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
        return row;
    }
}
