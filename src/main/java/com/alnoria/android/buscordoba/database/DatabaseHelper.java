/*
 * Creates and versions the local SQLite file that the provider reads. On first open it creates six
 * tables and fills five of them by running SQL statements read from asset files, one statement per
 * line. On a version change it drops those five seed-data tables and runs the same creation again.
 * The favourites table is left in place, and its creation is skipped because it already exists.
 * Raising DB_VERSION is what triggers this rebuild on devices that already have the file.
 */
package com.alnoria.android.buscordoba.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alnoria.android.buscordoba.database.BusCordobaContract.BusLines;
import com.alnoria.android.buscordoba.database.BusCordobaContract.BusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.FavoriteBusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.Routes;
import com.alnoria.android.buscordoba.database.BusCordobaContract.RoutesWithBusStops;
import com.alnoria.android.buscordoba.database.BusCordobaContract.TypeOfLines;
import com.alnoria.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {

	//---------------------------------------------
	//		Constantes
	//---------------------------------------------
	private static final String logTag = DatabaseHelper.class.getName();

	private static final String DB_NAME = "buscordoba.db";
	public static final int DB_VERSION = 5;

	/**
	 * Run in this order so types exist before lines, lines and stops before routes, and routes
	 * before the route-stop links that reference them. Each name is an asset file, e.g.
	 * bus_lines.sql.
	 */
	private static final String[] scriptFiles = new String[] {
			TypeOfLines.TYPE_OF_LINES + ".sql",
			BusLines.BUS_LINES + ".sql",
			BusStops.BUS_STOPS + ".sql",
			Routes.ROUTES + ".sql",
			RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + ".sql"
	};


	//---------------------------------------------
	//		Variables
	//---------------------------------------------
	private Context context;

	//---------------------------------------------
	//		Constructores
	//---------------------------------------------	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Kept to open the asset scripts in runScriptFiles.
		this.context = context;
	}

	//---------------------------------------------
	//		Metodos Publicos
	//---------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + BusLines.BUS_LINES + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				BusLines.COLUMN_LINE_ID + " INTEGER NOT NULL UNIQUE, " +
				BusLines.COLUMN_LINE_NAME + " TEXT NOT NULL, " +
				BusLines.COLUMN_LINE_NUMBER + " TEXT NOT NULL, " +
				BusLines.COLUMN_ORDER_NUMBER + " INTEGER NOT NULL, " +
				BusLines.COLUMN_TYPE_ID + " INTEGER NOT NULL REFERENCES " +
				TypeOfLines.TYPE_OF_LINES + "(" + TypeOfLines.COLUMN_TYPE_ID + ")" +
				");");
		db.execSQL("CREATE TABLE " + BusStops.BUS_STOPS + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				BusStops.COLUMN_BUS_STOP_NUMBER + " INTEGER NOT NULL UNIQUE, " +
				BusStops.COLUMN_BUS_STOP_NAME + " TEXT NOT NULL, " +
				BusStops.COLUMN_BUS_STOP_LATITUDE + " DOUBLE NOT NULL, " +
				BusStops.COLUMN_BUS_STOP_LONGITUDE + " DOUBLE NOT NULL" +
				");");
		// IF NOT EXISTS because onUpgrade keeps this table and calls onCreate again; without it
		// the rerun would fail on the existing table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + FavoriteBusStops.FAVORITE_BUS_STOPS + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				FavoriteBusStops.COLUMN_FAVORITE_BUS_STOP + " INTEGER NOT NULL UNIQUE REFERENCES " +
				BusStops.BUS_STOPS + "(" + BusStops.COLUMN_BUS_STOP_NUMBER + ")" +
				");");
		db.execSQL("CREATE TABLE " + TypeOfLines.TYPE_OF_LINES + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				TypeOfLines.COLUMN_TYPE_ID + " INTEGER NOT NULL UNIQUE, " +
				TypeOfLines.COLUMN_TYPE_OF_LINE + " TEXT NOT NULL" +
				");");
		db.execSQL("CREATE TABLE " + Routes.ROUTES + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Routes.COLUMN_ROUTE_ID + " INTEGER NOT NULL UNIQUE, " +
				Routes.COLUMN_ROUTE_NAME + " TEXT NOT NULL, " +
				Routes.COLUMN_LINE_ID + " INTEGER NOT NULL REFERENCES " +
				BusLines.BUS_LINES + "(" + BusLines.COLUMN_LINE_ID + ")" +
				");");
		db.execSQL("CREATE TABLE " + RoutesWithBusStops.ROUTES_WITH_BUS_STOPS + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				RoutesWithBusStops.COLUMN_ROUTE_ID + " INTEGER NOT NULL REFERENCES " +
				Routes.ROUTES + "(" + Routes.COLUMN_ROUTE_ID + ")," +
				RoutesWithBusStops.COLUMN_BUS_STOP_NUMBER + " TEXT NOT NULL REFERENCES " +
				BusStops.BUS_STOPS + "(" + BusStops.COLUMN_BUS_STOP_NUMBER + ")" +
				");");

		// Runs after all CREATE statements so the scripts insert into tables that already exist.
		runScriptFiles(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.info(logTag, "Actualizando version de BBDD. "
				+ "OldVersion: " + oldVersion + ". NewVersion: "
				+ newVersion);
		//Borro Tabla.
		db.execSQL("DROP TABLE IF EXISTS " + BusLines.BUS_LINES);
		// favorite_bus_stops is not dropped, so the user's favourites survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + BusStops.BUS_STOPS);
		db.execSQL("DROP TABLE IF EXISTS " + TypeOfLines.TYPE_OF_LINES);
		db.execSQL("DROP TABLE IF EXISTS " + Routes.ROUTES);
		db.execSQL("DROP TABLE IF EXISTS " + RoutesWithBusStops.ROUTES_WITH_BUS_STOPS);
		//Importo Datos.
		onCreate(db);
	}

	//---------------------------------------------
	//		Metodos Privados
	//---------------------------------------------
	private void runScriptFiles(SQLiteDatabase db) {
		InputStream is = null;
		try {
			// A single try wraps the loop, so a failure in one script skips every script after it.
			// The error is only logged, leaving the database created with partial data.
			for (int i=0; i<scriptFiles.length; i++) {
				is = context.getAssets().open(scriptFiles[i]);
				if (is != null) { loadDatabase(is, db); is.close(); }
			}
		} catch (Exception e) {
			AppLog.error(logTag, "Error al cargar los datos en la BBDD: " + e);
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					AppLog.error(logTag, "Error al cerrar el Stream de datos: " + e);
				}
			}
		}
	}

	private void loadDatabase(InputStream is, SQLiteDatabase db) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));
		String sqlSentence = br.readLine();
		// TextUtils.isEmpty is true both for null at end of file and for an empty line, so loading
		// a file stops at its first blank line. Each line must be one complete statement because
		// execSQL runs a single statement.
		while (!TextUtils.isEmpty(sqlSentence)) {
			db.execSQL(sqlSentence);
			sqlSentence = br.readLine();
		}
	}
}
