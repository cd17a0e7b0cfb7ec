/*
 * Cursor adapter that inflates one row layout per line and binds the line number and name. It also
 * gives the sticky-header list a header view and a header id for each row, both taken from the
 * type column.
 */
package com.alnoria.android.buscordoba.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoria.android.buscordoba.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Bus lines under a sticky header per line type. Columns follow
 * BusLinesFragment.BusLinesColumns.PROJECTION: 1 line_id, 2 line_number, 3 line_name,
 * 4 type_of_line.
 */
public class BusLinesAdapter extends CursorAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;

    public BusLinesAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_list_bus_line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.bus_line_number)).setText(cursor.getString(2));
        ((TextView) view.findViewById(R.id.bus_line_name)).setText(cursor.getString(3));
    }

    /**
     * The line id (column 1), which BusStopsActivity uses to find the line's routes.
     */
    @Override
    public long getItemId(int position) {
        // The base id serves only as a check: the base adapter gives 0 when the cursor is missing
        // or cannot move there; otherwise getItem moves the cursor to the row and its line id is
        // returned.
        return (super.getItemId(position) != 0) ? ((Cursor) getItem(position)).getInt(1) : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A recycled header view is reused, and only its text is reset.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_list_bus_line, parent, false);
        }
        ((TextView) convertView).setText(((Cursor) getItem(position)).getString(4));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Equal type strings give equal ids, so rows of one type share a header.
        return ((Cursor) getItem(position)).getString(4).hashCode();
    }
}
