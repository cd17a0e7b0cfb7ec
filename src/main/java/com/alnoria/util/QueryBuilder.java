package com.alnoria.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the provider's selections: a table or join, the where clauses ANDed together with their
 * arguments in order, and projection columns mapped to qualified or computed expressions.
 */
public class QueryBuilder {

	private String table;
	private final StringBuilder selection = new StringBuilder();
	private final List<String> selectionArgs = new ArrayList<String>();
	private final Map<String, String> projectionMap = new HashMap<String, String>();

	public QueryBuilder from(String table) {
		this.table = table;
		return this;
	}

	/**
	 * ANDs the selection to the earlier ones and appends its arguments. An empty selection adds
	 * nothing.
	 */
	public QueryBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (this.selection.length() > 0) {
			this.selection.append(" AND ");
		}
		this.selection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				this.selectionArgs.add(arg);
			}
		}
		return this;
	}

	/**
	 * Maps the projection column to "table.column AS column".
	 */
	public QueryBuilder project(String column, String table) {
		projectionMap.put(column, table + "." + column + " AS " + column);
		return this;
	}

	/**
	 * Maps the projection column alias to "expression AS alias".
	 */
	public QueryBuilder addComputedColumn(String alias, String expression) {
		projectionMap.put(alias, expression + " AS " + alias);
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
		return query(db, projection, null, null, orderBy, null);
	}

	public Cursor query(SQLiteDatabase db, String[] projection, String groupBy, String having,
			String orderBy, String limit) {
		if (projection != null) {
			String[] columns = new String[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String mapped = projectionMap.get(projection[i]);
				columns[i] = mapped != null ? mapped : projection[i];
			}
			projection = columns;
		}
		return db.query(table, projection, getSelection(), getSelectionArgs(), groupBy, having,
				orderBy, limit);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(table, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(table, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		return selection.toString();
	}

	private String[] getSelectionArgs() {
		return selectionArgs.toArray(new String[selectionArgs.size()]);
	}
}
