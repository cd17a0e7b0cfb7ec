/*
 * Serves the bus database to the rest of the app through content URIs. A UriMatcher turns each
 * incoming URI into an integer code, and that code decides the tables, joins, projected columns
 * and URI-derived filter. Reads go through buildSelectQuery and writes through buildWriteQuery;
 * both return a QueryBuilder, to which the public method passes the caller's selection before
 * running it on a database opened from the shared DatabaseHelper. The two builders accept
 * different sets of codes, so a URI can be readable but not writable or the reverse, and an
 * unsupported URI raises UnsupportedOperationException. Writes announce their URI to the content
 * resolver, and most reads register their cursor on that URI to hear of such writes.
 */
package com.alnoria.android.buscordoba.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alnoria.android.buscordoba.database.BusCordobaContract.BusLines;
import com.alnoria.android.buscordoba.database.BusCordobaContract.BusLinesWithBusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.BusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.FavoriteBusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.Routes;
import com.alnoria.android.buscordoba.database.BusCordobaContract.RoutesWithBusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.TypeOfLines;
import com.alnoria.util.QueryBuilder;

public class BusCordobaProvider extends ContentProvider {

	//---------------------------------------------
	//		Constantes
	//---------------------------------------------
	private static final int BUS_LINES = 100;
	/**
	 * Codes are grouped by hundreds per area; they only need to differ from each other and from
	 * UriMatcher.NO_MATCH, which is -1.
	 */
	private static final int BUS_LINE_WITH_ID = 101;
	private static final int BUS_LINES_TYPE_OF_LINES = 102;
	private static final int BUS_LINES_WITH_ROUTES = 103;
	
	private static final int BUS_STOPS = 200;
	private static final int BUS_STOPS_WITH_BUS_LINES = 202;
	private static final int BUS_STOP_WITH_ID = 201;
	
	private static final int BUS_LINES_WITH_BUS_STOPS = 300;
	private static final int BUS_LINE_WITH_BUS_STOPS = 301;
	private static final int BUS_STOP_WITH_BUS_LINES = 302;
	private static final int BUS_LINES_BY_BUS_STOP = 303;
	private static final int BUS_STOPS_BY_BUS_LINE = 304;
	
	private static final int FAVORITE_BUS_STOPS = 500;
	private static final int FAVORITE_BUS_STOP_WITH_ID = 501;
	
	private static final int TYPE_OF_LINES = 600;
	private static final int TYPE_OF_LINE_WITH_TYPE_ID = 601;
	
	private static final int ROUTE_BY_LINE_ID = 700;
	private static final int BUS_STOPS_BY_ROUTE_ID = 701;
	
	private static final int BUS_LINES_WITH_BUS_STOP = 800;
	
	/**
	 * Built once at class load, since the patterns depend only on contract constants.
	 */
	private static final UriMatcher uriMatcher = buildUriMatcher();
	
	//---------------------------------------------
	//		Variables
	//---------------------------------------------
	private DatabaseHelper dbHelper;
	
	//---------------------------------------------
	//		Metodos Publicos
	//---------------------------------------------
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// On this open the helper creates or upgrades the database file if needed.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Unknown or read-only URIs throw here before any row is touched. The caller's selection
		// is handed to the builder after the URI's own filter has been set.
		int rowsAffected = buildWriteQuery(uri)
				.where(selection, selectionArgs)
				.delete(db);
		
		// Observers of this URI are told even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsAffected;
	}

	@Override
	public String getType(Uri uri) {
		final String type;
		// Maps each code to a directory or item MIME type from the contract; item types go to the
		// patterns that name one row, and any code not listed, including NO_MATCH, throws.
		switch (uriMatcher.match(uri)) {
			case BUS_LINES:
				type = BusCordobaContract.BusLines.CONTENT_TYPE;
				break;
			case BUS_LINE_WITH_ID:
				type = BusCordobaContract.BusLines.CONTENT_ITEM_TYPE;
				break;
			case BUS_LINES_TYPE_OF_LINES:
				type = BusCordobaContract.BusLines.CONTENT_TYPE;
				break;
			case BUS_STOPS:
				type = BusCordobaContract.BusStops.CONTENT_TYPE;
				break;
			case BUS_LINES_BY_BUS_STOP:
				type = BusCordobaContract.BusLinesWithBusStops.CONTENT_TYPE;
				break;
			case BUS_STOPS_WITH_BUS_LINES:
				type = BusCordobaContract.BusStops.CONTENT_TYPE;
				break;
			case BUS_STOP_WITH_ID:
				type = BusCordobaContract.BusStops.CONTENT_ITEM_TYPE;
				break;
			case FAVORITE_BUS_STOPS:
				type = BusCordobaContract.FavoriteBusStops.CONTENT_TYPE;
				break;
			case FAVORITE_BUS_STOP_WITH_ID:
				type = BusCordobaContract.FavoriteBusStops.CONTENT_ITEM_TYPE;
				break;
			case TYPE_OF_LINES:
				type = BusCordobaContract.TypeOfLines.CONTENT_TYPE;
				break;
			case TYPE_OF_LINE_WITH_TYPE_ID:
				type = BusCordobaContract.TypeOfLines.CONTENT_ITEM_TYPE;
				break;
			case BUS_LINES_WITH_ROUTES:
				type = BusCordobaContract.BusLines.CONTENT_TYPE;
				break;
			case ROUTE_BY_LINE_ID:
				type = BusCordobaContract.Routes.CONTENT_TYPE;
				break;
			case BUS_STOPS_BY_ROUTE_ID:
				type = BusCordobaContract.Routes.CONTENT_TYPE;
				break;
			case BUS_STOPS_BY_BUS_LINE:
				type = BusCordobaContract.BusLinesWithBusStops.CONTENT_TYPE;
				break;
			case BUS_LINES_WITH_BUS_STOP:
				type = BusCordobaContract.BusLinesWithBusStops.CONTENT_TYPE;
				break;
			default:
				throw new UnsupportedOperationException("Uri no reconocida: " + uri);
		}
		return type;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		final Uri newUri;
		switch (uriMatcher.match(uri)) {
			// Only the favourites table accepts inserts; every other URI throws.
			case FAVORITE_BUS_STOPS:
				// insertOrThrow raises SQLException instead of returning -1, for example when the
				// stop is already a favourite and the UNIQUE constraint on favorite_bus_stop
				// fails. In that case no notification is sent and no URI is returned.
				db.insertOrThrow(FavoriteBusStops.FAVORITE_BUS_STOPS,
							null,
							values);
				getContext().getContentResolver().notifyChange(uri, null);
				// Reads back the stop number the caller supplied; a missing value has already
				// failed the NOT NULL constraint in the insert above.
				int id = values.getAsInteger(FavoriteBusStops.COLUMN_FAVORITE_BUS_STOP);
				// The new URI names the favourite by stop number, e.g. 1234 gives
				// .../favorite_bus_stops/1234, which both the read and write paths filter on
				// favorite_bus_stop.
				newUri =  FavoriteBusStops.buildUriForId(id);
				break;
			default:
				throw new UnsupportedOperationException("Uri no reconocida: " + uri);
		}
		return newUri;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened lazily on the first
		// getWritableDatabase call, keeping provider start-up light.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri,
				String[] projection,
				String selection,
				String[] selectionArgs,
				String sortOrder) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		final Cursor cursor; 
		switch (uriMatcher.match(uri)) {
			// This join yields one row per route of a line that passes the stop, so line_number
			// and order_number are passed to the builder's longer query form. The caller's
			// sortOrder is not used here. No notification URI is set, so this cursor is not told
			// of later changes.
			case BUS_LINES_WITH_BUS_STOP:
				cursor =  buildSelectQuery(uri)
						.where(selection, selectionArgs)
						.query(db,
								projection,
								BusLines.LINE_NUMBER,
								null,
								BusLines.ORDER_NUMBER,
								null);
				break;
			default:
				cursor = buildSelectQuery(uri)
					.where(selection, selectionArgs)
					.query(db,
							projection,
							sortOrder);
				// Lets the cursor observe the notifyChange calls that insert, update and delete
				// make on this URI.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				break;
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	      String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Same routing as delete, so the same URIs are writable; values must name columns of the
		// single table the URI selects.
		int rowsAffected = buildWriteQuery(uri)
				.where(selection, selectionArgs)
				.update(db,values);
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsAffected;
	}

	//---------------------------------------------
	//		Metodos Privados
	//---------------------------------------------
	private QueryBuilder buildSelectQuery(Uri uri) {
		
		// Each case sets the FROM clause, any projection overrides and any filter taken from the
		// URI; the caller's projection and selection are supplied later by the public method.
		QueryBuilder queryBuilder = new QueryBuilder();
		
		switch (uriMatcher.match(uri)) {
			case BUS_LINES:
				// Both joined tables have _id and type_id, so those two are projected with
				// bus_lines as their table to avoid ambiguous column names.
				queryBuilder.from("bus_lines LEFT OUTER JOIN type_of_lines ON bus_lines.type_id = type_of_lines.type_id")
					.project(BaseColumns._ID, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_TYPE_ID, BusLines.BUS_LINES);
				break;
			case BUS_LINE_WITH_ID:
				// Filters by line_id, not by _id: .../bus_lines/42 selects the line whose line_id
				// is 42.
				String lineIdWithId = BusLines.getLineId(uri);
				queryBuilder.from("bus_lines LEFT OUTER JOIN type_of_lines ON bus_lines.type_id = type_of_lines.type_id")
					.project(BaseColumns._ID, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_TYPE_ID, BusLines.BUS_LINES)
					.where(BusLines.COLUMN_LINE_ID + "=?", new String[]{lineIdWithId});
				break;
			case BUS_LINES_WITH_ROUTES:
				// routes_number is a correlated count that needs bus_lines in FROM, which this
				// join supplies.
				queryBuilder.from("bus_lines LEFT OUTER JOIN type_of_lines ON bus_lines.type_id = type_of_lines.type_id")
					.addComputedColumn(BusLines.COLUMN_ROUTES_NUMBER, BusLines.getRoutesNumberSubquery())
					.project(BaseColumns._ID, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_TYPE_ID, BusLines.BUS_LINES);
				break;
			case BUS_STOPS:
				queryBuilder.from(BusStops.BUS_STOPS);
				break;
			case BUS_STOP_WITH_ID:
				// Filters by bus_stop_number, so .../bus_stops/1234 means stop number 1234, not
				// row 1234.
				String busStopNumberWithId = BusStops.getBusStopNumber(uri);
				queryBuilder.from(BusStops.BUS_STOPS)
					.where(BusStops.COLUMN_BUS_STOP_NUMBER + "=?", new String[]{busStopNumberWithId});
				break;
			case BUS_LINES_TYPE_OF_LINES:
				queryBuilder.from("bus_lines LEFT OUTER JOIN type_of_lines ON bus_lines.type_id = type_of_lines.type_id")
					.project(BusLines.COLUMN_TYPE_ID, BusLines.BUS_LINES);
				break;
			case BUS_LINES_BY_BUS_STOP:
				// The stop number sits at index 1 of bus_stops/#/bus_lines.
				String busStopNumberByLine = BusLinesWithBusStops.getBusStopNumber(uri);
				queryBuilder.from("bus_lines LEFT OUTER JOIN bus_lines_with_bus_stops ON bus_lines.line_id = bus_lines_with_bus_stops.line_id")
					.where("bus_lines_with_bus_stops.bus_stop_number=?", new String[]{busStopNumberByLine});
				break;
			case BUS_STOPS_BY_BUS_LINE:
				// Here index 1 of bus_lines/#/bus_stops is the line id. _id, bus_stop_number and
				// line_id come from the link table because bus_stops also has _id and
				// bus_stop_number.
				String lineIdWithBusStops = BusLinesWithBusStops.getLineId(uri);
				queryBuilder.from("bus_stops LEFT OUTER JOIN bus_lines_with_bus_stops ON bus_stops.bus_stop_number = bus_lines_with_bus_stops.bus_stop_number")
					.project(BaseColumns._ID, BusLinesWithBusStops.BUS_LINES_WITH_BUS_STOPS)
					.project(BusLinesWithBusStops.COLUMN_BUS_STOP_NUMBER, BusLinesWithBusStops.BUS_LINES_WITH_BUS_STOPS)
					.project(BusLinesWithBusStops.COLUMN_LINE_ID, BusLinesWithBusStops.BUS_LINES_WITH_BUS_STOPS)
					.where(BusLinesWithBusStops.COLUMN_LINE_ID + "=?", new String[]{lineIdWithBusStops});
				break;
			case FAVORITE_BUS_STOPS:
				// The computed lines column is correlated on bus_stops, which this join adds, so
				// each favourite row carries the stop's details and its line numbers.
				queryBuilder.from(FavoriteBusStops.FAVORITE_BUS_STOPS + " LEFT OUTER JOIN " + BusStops.BUS_STOPS + " ON favorite_bus_stops.favorite_bus_stop = bus_stops.bus_stop_number")
					.addComputedColumn(FavoriteBusStops.COLUMN_BUS_LINES_BY_BUS_STOP, BusStops.getBusLinesByBusStopSubquery())
					.project(BaseColumns._ID, FavoriteBusStops.FAVORITE_BUS_STOPS)
					.project(FavoriteBusStops.COLUMN_FAVORITE_BUS_STOP, FavoriteBusStops.FAVORITE_BUS_STOPS);
				break;
			case FAVORITE_BUS_STOP_WITH_ID:
				String favoriteBusStopWithId = FavoriteBusStops.getFavoriteBusStop(uri);
				// A single favourite looked up by stop number, without the computed lines column
				// the list has.
				queryBuilder.from(FavoriteBusStops.FAVORITE_BUS_STOPS + " LEFT OUTER JOIN " + BusStops.BUS_STOPS + " ON favorite_bus_stops.favorite_bus_stop = bus_stops.bus_stop_number")
					.project(BaseColumns._ID, FavoriteBusStops.FAVORITE_BUS_STOPS)
					.project(FavoriteBusStops.COLUMN_FAVORITE_BUS_STOP, FavoriteBusStops.FAVORITE_BUS_STOPS)
					.where(FavoriteBusStops.COLUMN_FAVORITE_BUS_STOP + "=?", new String[]{favoriteBusStopWithId});
				break;
			case ROUTE_BY_LINE_ID:
				String lineIdByRoute = Routes.getLineId(uri);
				// Returns every route of the line, since routes/# carries a line id.
				queryBuilder.from(Routes.ROUTES)
					.where(Routes.COLUMN_LINE_ID + "=?", new String[]{lineIdByRoute});
				break;
			case BUS_STOPS_BY_ROUTE_ID:
				String routeIdByBusStop = RoutesWithBusStops.getRouteId(uri);
				// One row per stop on the route, with _id and bus_stop_number taken from the link
				// table and a lines column for each stop.
				queryBuilder.from(BusStops.BUS_STOPS + " LEFT OUTER JOIN " + RoutesWithBusStops.ROUTES_WITH_BUS_STOPS
						+ " ON bus_stops.bus_stop_number = routes_with_bus_stops.bus_stop_number")
					.addComputedColumn(BusStops.COLUMN_BUS_LINES_BY_BUS_STOP, BusStops.getBusLinesByBusStopSubquery())
					.project(BaseColumns._ID, RoutesWithBusStops.ROUTES_WITH_BUS_STOPS)
					.project(RoutesWithBusStops.COLUMN_BUS_STOP_NUMBER, RoutesWithBusStops.ROUTES_WITH_BUS_STOPS)
					.where(RoutesWithBusStops.COLUMN_ROUTE_ID + "=?", new String[]{routeIdByBusStop});
				break;
			case BUS_STOPS_WITH_BUS_LINES:
				queryBuilder.from(BusStops.BUS_STOPS)
					.addComputedColumn(BusStops.COLUMN_BUS_LINES_BY_BUS_STOP, BusStops.getBusLinesByBusStopSubquery());
				break;
			case BUS_LINES_WITH_BUS_STOP:
				// The stop number is the last segment of bus_lines/bus_stops/#, index 2, so the
				// index-1 getters would return "bus_stops" here.
				String busStopNumberWithBusLines = uri.getLastPathSegment();
				// Joins lines to their routes, to the stops of each route and to their type. Only
				// lines with a route through the given stop pass the filter. The line columns are
				// pinned to bus_lines because routes and type_of_lines share _id, line_id or
				// type_id with it.
				queryBuilder.from(BusLines.BUS_LINES + " LEFT OUTER JOIN " + Routes.ROUTES +
						" ON " + BusLines.LINE_ID + "="
						+ Routes.ROUTES + "." + Routes.COLUMN_LINE_ID + " LEFT OUTER JOIN "
						+ RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + " ON "
						+ Routes.ROUTES + "." + Routes.COLUMN_ROUTE_ID + "="
						+ RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + "." + RoutesWithBusStops.COLUMN_ROUTE_ID
						+ " LEFT OUTER JOIN type_of_lines ON bus_lines.type_id = type_of_lines.type_id")
					.addComputedColumn(BusLines.COLUMN_ROUTES_NUMBER, BusLines.getRoutesNumberSubquery())
					.project(BaseColumns._ID, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_LINE_ID, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_LINE_NUMBER, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_ORDER_NUMBER, BusLines.BUS_LINES)
					.project(BusLines.COLUMN_TYPE_ID, BusLines.BUS_LINES)
					.where(RoutesWithBusStops.BUS_STOP_NUMBER + "=?", new String[]{busStopNumberWithBusLines});
				break;
			case TYPE_OF_LINES:
				queryBuilder.from(TypeOfLines.TYPE_OF_LINES);
				break;
			case TYPE_OF_LINE_WITH_TYPE_ID:
				String typeOfLineWithTypeId = TypeOfLines.getTypeOfLine(uri);
				// Filters the text column type_of_line with the raw segment, so
				// .../type_of_lines/abc selects rows whose type_of_line is "abc".
				queryBuilder.from(TypeOfLines.TYPE_OF_LINES)
					.where(TypeOfLines.COLUMN_TYPE_OF_LINE + "=?", new String[]{typeOfLineWithTypeId});
				break;
			default:
				throw new UnsupportedOperationException("Uri no reconocida: " + uri);
		}
		
		return queryBuilder;
	}
	
	private QueryBuilder buildWriteQuery(Uri uri){
		// Writes act on a single table with no joins or computed columns, so read-only paths such
		// as bus_lines/type_of_lines reach the default and throw.
		QueryBuilder queryBuilder = new QueryBuilder();
		
		switch (uriMatcher.match(uri)) {
			case BUS_LINES:
				queryBuilder.from(BusLines.BUS_LINES);
				break;
			case BUS_LINE_WITH_ID:
				String lineId = BusLines.getLineId(uri);
				queryBuilder.from(BusLines.BUS_LINES)
					.where(BusLines.COLUMN_LINE_ID + "=?", new String[]{lineId});
				break;	
			case BUS_STOPS:
				queryBuilder.from(BusStops.BUS_STOPS);
				break;
			case BUS_STOP_WITH_ID:
				String busStopNumber = BusStops.getBusStopNumber(uri);
				queryBuilder.from(BusStops.BUS_STOPS)
					.where(BusStops.COLUMN_BUS_STOP_NUMBER + "=?", new String[]{busStopNumber});
				break;
			case BUS_LINES_WITH_BUS_STOPS:
				queryBuilder.from(BusLinesWithBusStops.BUS_LINES_WITH_BUS_STOPS);
				break;
			case BUS_LINE_WITH_BUS_STOPS:
				String busLinesWithBusStopsLineId = BusLinesWithBusStops.getLineId(uri);
				queryBuilder.from(BusLinesWithBusStops.BUS_LINES_WITH_BUS_STOPS)
				.where(BusLinesWithBusStops.COLUMN_LINE_ID + "=?", new String[]{busLinesWithBusStopsLineId});
				break;
			case BUS_STOP_WITH_BUS_LINES:
				String busLinesWithBusStopsBusStopNumber = BusLinesWithBusStops.getBusStopNumber(uri);
				queryBuilder.from(BusLinesWithBusStops.BUS_LINES_WITH_BUS_STOPS)
				.where(BusLinesWithBusStops.COLUMN_BUS_STOP_NUMBER + "=?", new String[]{busLinesWithBusStopsBusStopNumber});
				break;
			case FAVORITE_BUS_STOPS:
				queryBuilder.from(FavoriteBusStops.FAVORITE_BUS_STOPS);
				break;
			case FAVORITE_BUS_STOP_WITH_ID:
				// Deleting .../favorite_bus_stops/1234 removes the favourite for stop 1234, the
				// same URI that insert returns.
				String favoriteBusStop = FavoriteBusStops.getFavoriteBusStop(uri);
				queryBuilder.from(FavoriteBusStops.FAVORITE_BUS_STOPS)
					.where(FavoriteBusStops.COLUMN_FAVORITE_BUS_STOP + "=?", new String[]{favoriteBusStop});
				break;
			case TYPE_OF_LINES:
				queryBuilder.from(TypeOfLines.TYPE_OF_LINES);
				break;
			case TYPE_OF_LINE_WITH_TYPE_ID:
				String typeOfLine = TypeOfLines.getTypeOfLine(uri);
				queryBuilder.from(TypeOfLines.TYPE_OF_LINES)
					.where(TypeOfLines.COLUMN_TYPE_OF_LINE + "=?", new String[]{typeOfLine});
				break;
			default:
				throw new UnsupportedOperationException("Uri no reconocida: " + uri);
		}
		
		return queryBuilder;
	}

	private static UriMatcher buildUriMatcher() {
		// NO_MATCH makes unregistered URIs return -1, which every switch sends to its throwing
		// default.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = BusCordobaContract.CONTENT_AUTHORITY;
		
		matcher.addURI(authority, BusLines.BUS_LINES, BUS_LINES);
		// In UriMatcher "#" matches only digits, so bus_lines/42 lands here while
		// bus_lines/type_of_lines goes to the literal pattern below.
		matcher.addURI(authority, BusLines.BUS_LINES + "/#", BUS_LINE_WITH_ID);
		matcher.addURI(authority, BusLines.BUS_LINES + "/" + BusLines.TYPE_OF_LINES, BUS_LINES_TYPE_OF_LINES);
		matcher.addURI(authority, BusLines.BUS_LINES + "/" + BusLines.TYPE_OF_LINES + "/" + BusLines.WITH + "/" + BusLines.ROUTES, BUS_LINES_WITH_ROUTES);
		
		matcher.addURI(authority, BusStops.BUS_STOPS, BUS_STOPS);
		matcher.addURI(authority, BusStops.BUS_STOPS + "/#", BUS_STOP_WITH_ID);
		matcher.addURI(authority, BusStops.BUS_STOPS + "/" + BusStops.WITH + "/" + BusStops.BUS_LINES, BUS_STOPS_WITH_BUS_LINES);
		
		// Number in the middle: bus_lines/42/bus_stops lists a line's stops and
		// bus_stops/1234/bus_lines a stop's lines.
		matcher.addURI(authority, BusLines.BUS_LINES + "/#/" + BusLines.BUS_STOPS, BUS_STOPS_BY_BUS_LINE);
		matcher.addURI(authority, BusStops.BUS_STOPS + "/#/" + BusLines.BUS_LINES, BUS_LINES_BY_BUS_STOP);
		
		matcher.addURI(authority, FavoriteBusStops.FAVORITE_BUS_STOPS, FAVORITE_BUS_STOPS);
		matcher.addURI(authority, FavoriteBusStops.FAVORITE_BUS_STOPS + "/#", FAVORITE_BUS_STOP_WITH_ID);
		
		matcher.addURI(authority, TypeOfLines.TYPE_OF_LINES, TYPE_OF_LINES);
		// "*" matches any text, so any single segment after type_of_lines selects by type name.
		matcher.addURI(authority, TypeOfLines.TYPE_OF_LINES + "/*", TYPE_OF_LINE_WITH_TYPE_ID);
		
		// routes/# carries a line id, whereas routes_with_bus_stops/# below carries a route id.
		matcher.addURI(authority, Routes.ROUTES + "/#", ROUTE_BY_LINE_ID);
		matcher.addURI(authority, RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + "/#", BUS_STOPS_BY_ROUTE_ID);
		// The literal bus_stops comes before the number, unlike bus_stops/#/bus_lines;
		// BusLines.buildBusStopUri builds this form.
		matcher.addURI(authority, BusLines.BUS_LINES + "/" + BusStops.BUS_STOPS + "/#", BUS_LINES_WITH_BUS_STOP);
		
		return matcher;
	}
	
}
