package com.alnoria.android.buscordoba.model;

import android.database.Cursor;

/**
 * The cursor a list shows and, when asked for, the favourite stops cursor loaded with it.
 */
public class CursorPair {
    public Cursor mainCursor;
    public Cursor favoritesCursor;
}
