/*
 * Base for the table adapters: it holds the context, opens the SQLite file through a private
 * SQLiteOpenHelper and exposes the writable database to subclasses as mDb. A subclass calls open
 * before any query and close when done; the helper's onCreate or onUpgrade runs inside open when
 * the file is new or at an older version.
 */
package aul.irm.trivia2.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrivialDBAdapter {
	
	// Columnas de la Base de Datos
	public static final String KEY_ID = "_id";
	private DatabaseHelper mDbHelper;
	protected SQLiteDatabase mDb;
	private static final String DATABASE_NAME = "trivialstar.db";
	private static final String DATABASE_ALTER_USUARIOS1 =
		    "ALTER TABLE usuarios ADD COLUMN id_fb LONG;";
	private static final String DATABASE_ALTER_USUARIOS2 =
		    "ALTER TABLE usuarios ADD COLUMN nombre_fb TEXT;";
	private static final String DATABASE_ALTER_USUARIOS3 =
		    "ALTER TABLE usuarios ADD COLUMN nombre_pila_fb TEXT; ";
	private static final String DATABASE_ALTER_USUARIOS4 =
		    "ALTER TABLE usuarios ADD COLUMN nombre_unico_fb TEXT; ";
	private static final String DATABASE_ALTER_USUARIOS5 =
		    "ALTER TABLE usuarios ADD COLUMN invitado INTEGER; ";
	private static final String DATABASE_ALTER_CHAT_ENTRE_DOS =
		    "ALTER TABLE chat_entre_dos ADD COLUMN borrado INTEGER DEFAULT 0; ";
	private static final String DATABASE_CREATE_USUARIOS =
			"CREATE  TABLE usuarios (_id INTEGER PRIMARY KEY, usuario TEXT NOT NULL, password TEXT, mail TEXT NOT NULL, id_fb LONG, nombre_fb TEXT, nombre_pila_fb TEXT,nombre_unico_fb TEXT,invitado INTEGER);";
	private static final String DATABASE_CREATE_CHAT_ENTRE_DOS =
			"CREATE TABLE chat_entre_dos (idChat INTEGER PRIMARY KEY, usuario INTEGER NOT NULL, amigo INTEGER NOT NULL, mensaje TEXT NOT NULL, esMio INTEGER NOT NULL, fecha TIMESTAMP NOT NULL, borrado INTEGER DEFAULT 0);";
	private static final String DATABASE_CREATE_CHAT_GRUPO =
			"CREATE TABLE chat_grupo (idChat INTEGER PRIMARY KEY, usuario INTEGER NOT NULL, partida INTEGER NOT NULL, nombre INTEGER NOT NULL, mensaje TEXT NOT NULL, esMio INTEGER NOT NULL, fecha TIMESTAMP NOT NULL, borrado INTEGER DEFAULT 0);";
	/**
	 * Raising this number makes open run onUpgrade on existing files.
	 */
	private static final int DATABASE_VERSION = 5;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh file gets only the usuarios table, already with every column the upgrades
			// add.
			db.execSQL(DATABASE_CREATE_USUARIOS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Steps are keyed on the old version: from 1 both blocks run, invitado first, then the
			// four Facebook columns; from 2 only invitado; from 3 or later nothing. An exception
			// stops the remaining statements and is printed, not rethrown, so open still succeeds.
			try {
				// versiones anteriores
				if (oldVersion < 3){
					db.execSQL(DATABASE_ALTER_USUARIOS5);
				}
				// Columnas login rapido facebook
				if (oldVersion < 2) {
					db.execSQL(DATABASE_ALTER_USUARIOS1);
					db.execSQL(DATABASE_ALTER_USUARIOS2);
					db.execSQL(DATABASE_ALTER_USUARIOS3);
					db.execSQL(DATABASE_ALTER_USUARIOS4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public TrivialDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public TrivialDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// Creates or upgrades the file when needed; returning this lets construction and open be
		// chained.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Requires open to have run first, since the helper is only created there.
		mDbHelper.close();
	}

}
