/*
 * Defines the content URIs, MIME types, table names and column names that the provider and the
 * database helper share, so every SQL string and matcher pattern is built from the same constants.
 * Each nested class covers one table or one joined view. It derives its base URI by appending a
 * path to the authority URI, offers builders that append more segments, and offers getters that
 * read a value back out of an incoming URI's path. COLUMN_* constants are bare column names, while
 * the unprefixed ones join table and column with a dot for joins where names would clash. Two
 * methods return correlated SQL subqueries that only work inside a query whose FROM clause holds
 * the outer table they refer to.
 */
package com.alnoria.android.buscordoba.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class BusCordobaContract {

	//---------------------------------------------
	//		Constantes
	//---------------------------------------------
	public static final String CONTENT_AUTHORITY = "com.alnoria.android.buscordoba";
	public static final Uri contentUri = Uri.parse("content://" + CONTENT_AUTHORITY);
	
	//---------------------------------------------
	//		Subclases
	//---------------------------------------------
	public static class BusLines implements BaseColumns {
		
		public static final Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(BusLines.LOCATION_PATH).build();
		
		public static final String COLUMN_LINE_ID = "line_id";
		public static final String BUS_LINES = "bus_lines";
		/**
		 * Table-qualified form "bus_lines.line_id", needed because routes and the link tables also
		 * have a line_id column.
		 */
		public static final String LINE_ID = BUS_LINES + "." + COLUMN_LINE_ID;
		private static final String LOCATION_PATH = BUS_LINES;
		/**
		 * Gives "vnd.android.cursor.dir/vnd.alnoria.busline"; the item form uses
		 * vnd.android.cursor.item.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.alnoria.busline";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.alnoria.busline";
		
		public static final String COLUMN_LINE_NAME = "line_name";
		public static final String COLUMN_LINE_NUMBER = "line_number";
		public static final String LINE_NUMBER = BUS_LINES + "." + COLUMN_LINE_NUMBER;
		public static final String COLUMN_ORDER_NUMBER = "order_number";
		public static final String ORDER_NUMBER = BUS_LINES + "." + COLUMN_ORDER_NUMBER;
		public static final String COLUMN_TYPE_ID = "type_id";
		public static final String TYPE_ID = BUS_LINES + "." + COLUMN_TYPE_ID;
		
		public static final String TYPE_OF_LINES = "type_of_lines";
		
		public static final String WITH = "with";
		public static final String ROUTES = "routes";
		public static final String BUS_STOPS = "bus_stops";
		public static final String COLUMN_ROUTES_NUMBER = "routes_number";
		
		//---------------------------------------------
		//		Metodos
		//---------------------------------------------
		public static Uri buildTypeOfLinesWithRoutesUri() {
			// Yields .../bus_lines/type_of_lines/with/routes, the path the provider matches to
			// list lines together with a routes_number count.
			return contentUri.buildUpon().appendPath(TYPE_OF_LINES).appendPath(WITH).appendPath(ROUTES).build();
		}
		
		public static Uri buildBusStopUri(int id) {
			// For id 7 this yields .../bus_lines/bus_stops/7; the provider reads the stop number
			// back as the last path segment.
			return contentUri.buildUpon().appendPath(BUS_STOPS).appendPath("" + id).build();
		}
		
		public static String getLineId(Uri uri) {
			// Path segments exclude the authority, so for .../bus_lines/42 the list is [bus_lines,
			// 42] and index 1 gives "42" as text. A URI with a single segment throws
			// IndexOutOfBoundsException.
			return uri.getPathSegments().get(1);
		}
		
		static String getRoutesNumberSubquery() {
			// Counts the routes whose line_id equals the current bus_lines row, so a line with two
			// routes gives 2. It is correlated on bus_lines.line_id, so the enclosing query must
			// have bus_lines in its FROM clause.
			return "(SELECT COUNT(*) FROM " + Routes.ROUTES + " WHERE " + Routes.LINE_ID + " = " + BusLines.LINE_ID + ")";
		}
	}
	
	public static class BusStops implements BaseColumns {
		
		public static final Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(BusStops.LOCATION_PATH).build();
		
		public static final String BUS_STOPS = "bus_stops";
		public static final String COLUMN_BUS_STOP_NUMBER = "bus_stop_number";
		public static final String COLUMN_BUS_STOP_NAME = "bus_stop_name";
		public static final String COLUMN_BUS_STOP_LATITUDE = "bus_stop_latitude";
		public static final String COLUMN_BUS_STOP_LONGITUDE = "bus_stop_longitude";
		private static final String LOCATION_PATH = BUS_STOPS;
		public static final String COLUMN_BUS_LINES_BY_BUS_STOP = "bus_lines_by_bus_stop";
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.alnoria.busstop";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.alnoria.busstop";
		
		public static final String WITH = "with";
		public static final String BUS_LINES = "bus_lines";
		
		public static Uri buildBusLinesUri() {
			return contentUri.buildUpon().appendPath(WITH).appendPath(BUS_LINES).build();
		}
		
		public static String getBusStopNumber(Uri uri) {
			// Same index-1 read as the other getters: .../bus_stops/1234 gives "1234".
			return uri.getPathSegments().get(1);
		}
		
		public static String getBusLinesByBusStopSubquery() {
			// Correlated on bus_stops.bus_stop_number, so the outer query must include bus_stops.
			// The inner query walks lines to routes to route-stop links and keeps rows for the
			// current stop. It groups by line number so each line appears once even when several
			// of its routes pass the stop. The outer group_concat joins those numbers with " | ",
			// giving for two lines something like "1 | 5", or NULL when no line serves the stop.
			return "(SELECT group_concat(" + BusLines.COLUMN_LINE_NUMBER + ", \" | \") FROM ("
					+ "SELECT " + BusLines.LINE_NUMBER + ", " + RoutesWithBusStops.BUS_STOP_NUMBER
					+ " FROM " + BusLines.BUS_LINES + " LEFT OUTER JOIN " + Routes.ROUTES
					+ " ON " + BusLines.LINE_ID + "=" + Routes.LINE_ID
					+ " LEFT OUTER JOIN " + RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + " ON " + Routes.ROUTE_ID
					+ "=" + RoutesWithBusStops.ROUTE_ID
					+ " LEFT OUTER JOIN " + TypeOfLines.TYPE_OF_LINES + " ON " + BusLines.TYPE_ID + " = "
					+ TypeOfLines.TYPE_ID +
					" WHERE " + RoutesWithBusStops.BUS_STOP_NUMBER + " = " + BusStops.BUS_STOPS + "." + BusStops.COLUMN_BUS_STOP_NUMBER
					+ " GROUP BY " + BusLines.LINE_NUMBER
					+ " ORDER BY " + BusLines.ORDER_NUMBER
					+ "))";
		}
	}
	
	public static class FavoriteBusStops implements BaseColumns {
		
		public static final Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(FavoriteBusStops.LOCATION_PATH).build();
		
		public static final String FAVORITE_BUS_STOPS = "favorite_bus_stops";
		public static final String COLUMN_FAVORITE_BUS_STOP = "favorite_bus_stop";
		private static final String LOCATION_PATH = FAVORITE_BUS_STOPS;
		/**
		 * Reuses the BusStops name so favourites cursors and stop cursors expose the computed
		 * lines column under one name.
		 */
		public static final String COLUMN_BUS_LINES_BY_BUS_STOP = BusStops.COLUMN_BUS_LINES_BY_BUS_STOP;
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.alnoria.favoritebusstop";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.alnoria.favoritebusstop";
		
		public static Uri buildUriForId(int id) {
			// The id is the stop number, not the row _id: buildUriForId(1234) gives
			// .../favorite_bus_stops/1234, which the provider filters on favorite_bus_stop.
			return contentUri.buildUpon().appendPath("" + id).build();
		}
		
		public static String getFavoriteBusStop (Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
	
	public static class TypeOfLines implements BaseColumns {
		
		public static final Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(TypeOfLines.LOCATION_PATH).build();
		
		public static final String TYPE_OF_LINES = "type_of_lines";
		public static final String COLUMN_TYPE_ID = "type_id";
		public static final String TYPE_ID = TYPE_OF_LINES + "." + COLUMN_TYPE_ID;
		public static final String COLUMN_TYPE_OF_LINE = "type_of_line";
		private static final String LOCATION_PATH = TYPE_OF_LINES;
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.alnoria.typeofline";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.alnoria.typeofline";
		
		public static String getTypeOfLine(Uri uri) {
			// Returns index 1 as any text, matching the provider's "*" pattern for this table.
			return uri.getPathSegments().get(1);
		}
	}
	
	public static class BusLinesWithBusStops implements BaseColumns {
		
		public static final Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(BusLinesWithBusStops.LOCATION_PATH).build();
		
		public static final String BUS_LINES_WITH_BUS_STOPS = "bus_lines_with_bus_stops";
		public static final String COLUMN_BUS_STOP_NUMBER = "bus_stop_number";
		public static final String BUS_STOP_NUMBER =  BUS_LINES_WITH_BUS_STOPS + "." + COLUMN_BUS_STOP_NUMBER;
		public static final String COLUMN_LINE_ID = "line_id";
		private static final String LOCATION_PATH = BUS_LINES_WITH_BUS_STOPS;
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.alnoria.buslinebybusstop";
		
		public static final String BUS_STOPS = BusStops.BUS_STOPS;
		public static final String BUS_LINES = BusLines.BUS_LINES;
		public static final Uri busStopsUri = contentUri.buildUpon().appendPath(BusStops.BUS_STOPS).build();
		public static final Uri busLinesUri = contentUri.buildUpon().appendPath(BusLines.BUS_LINES).build();
		
		public static String getBusStopNumber(Uri uri) {
			// Both getters read index 1 because the provider's paths put the number there:
			// bus_stops/#/bus_lines for a stop number and bus_lines/#/bus_stops for a line id.
			return uri.getPathSegments().get(1);
		}
		
		public static String getLineId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
	
	public static class RoutesWithBusStops implements BaseColumns {
		
		public static Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(RoutesWithBusStops.LOCATION_PATH).build();
		
		public static final String COLUMN_ROUTE_ID = "route_id";
		public static final String COLUMN_BUS_STOP_NUMBER = "bus_stop_number";
		/**
		 * The forward reference to ROUTES_WITH_BUS_STOPS works through the qualified name. As a
		 * constant it already holds "routes_with_bus_stops" here, so the value is
		 * "routes_with_bus_stops.route_id".
		 */
		public static final String ROUTE_ID = RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + "." + COLUMN_ROUTE_ID;
		public static final String BUS_STOP_NUMBER =  RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + "." + COLUMN_BUS_STOP_NUMBER;
		public static final String ROUTES_WITH_BUS_STOPS = "routes_with_bus_stops";
		private static final String LOCATION_PATH = ROUTES_WITH_BUS_STOPS;
		
		public static Uri buildUriForId(int id) {
			return contentUri.buildUpon().appendPath("" + id).build();
		}
		
		public static String getRouteId (Uri uri) {
			// For .../routes_with_bus_stops/3 this gives "3", the route whose stops the provider
			// lists.
			return uri.getPathSegments().get(1);
		}
	}
	
	public static class Routes implements BaseColumns {
		
		public static Uri contentUri = BusCordobaContract.contentUri.buildUpon().appendPath(Routes.LOCATION_PATH).build();
		
		public static final String COLUMN_ROUTE_ID = "route_id";
		public static final String COLUMN_ROUTE_NAME = "route_name";
		public static final String COLUMN_LINE_ID = "line_id";
		/**
		 * Same qualified forward reference as in RoutesWithBusStops, giving "routes.route_id".
		 */
		public static final String ROUTE_ID = Routes.ROUTES + "." + COLUMN_ROUTE_ID;
		public static final String LINE_ID = Routes.ROUTES + "." + COLUMN_LINE_ID;
		public static final String ROUTES = "routes";
		private static final String LOCATION_PATH = ROUTES;
		
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.alnoria.route";
		
		public static Uri buildUriForId(int id) {
			return contentUri.buildUpon().appendPath("" + id).build();
		}
		
		public static String getLineId (Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
}
