/*
 * Reads and writes rows of the usuarios table for Usuario beans through the database opened by the
 * base class, so open must be called first. Each row is keyed by the bean's user id stored as _id,
 * and every write, delete and lookup selects by that id.
 */
package aul.irm.trivia2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import aul.irm.trivia2.beans.Usuario;

public class UsuariosDBAdapter<T extends Usuario> extends TrivialDBAdapter implements ITrivialDBAdapter<T> {

	// Columnas de la Base de Datos
    public static final String KEY_USUARIO = "usuario";
    public static final String KEY_MAIL = "mail";
    public static final String KEY_ID_FB = "id_fb";
    public static final String KEY_NOMBRE_FB = "nombre_fb";
    public static final String KEY_NOMBRE_PILA_FB = "nombre_pila_fb";
    public static final String KEY_NOMBRE_UNICO_FB = "nombre_unico_fb";
    public static final String KEY_INVITADO = "invitado";
    
	private static final String DATABASE_TABLE = "usuarios";

	public UsuariosDBAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public long insertar(T bean) {
		ContentValues initialValues = new ContentValues();
        // The row id is the bean's own user id rather than one SQLite assigns; insert returns that
        // id, or -1 if the insert fails, for example on a duplicate id.
        initialValues.put(KEY_ID, bean.getIdUsuario());
        initialValues.put(KEY_USUARIO, bean.getNombre());
        // mail is NOT NULL in the table, so a missing mail is replaced by the user name.
        initialValues.put(KEY_MAIL, bean.getMail()!=null?bean.getMail():bean.getNombre());
        initialValues.put(KEY_ID_FB, bean.getIdFB());
        initialValues.put(KEY_NOMBRE_FB, bean.getNombreFB());
        initialValues.put(KEY_NOMBRE_PILA_FB, bean.getNombrePilaFB());
        initialValues.put(KEY_NOMBRE_UNICO_FB, bean.getNombreUnicoFB());
        initialValues.put(KEY_INVITADO, bean.getInvitado());

        return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	@Override
	public boolean eliminar(long id) {
		// True when at least one row was deleted.
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + id, null) > 0;
	}

	@Override
	public Cursor fetchAll() {
		return mDb.query(DATABASE_TABLE, new String[] { 
				KEY_ID, 
				KEY_USUARIO, 
				KEY_MAIL, 
				KEY_ID_FB,
				KEY_NOMBRE_FB,
				KEY_NOMBRE_PILA_FB,
				KEY_NOMBRE_UNICO_FB,
				KEY_INVITADO
				},
				null, null, null, null, null);
	}

	@Override
	public Cursor fetch(long id) throws SQLException {
		// Distinct query for one id; the cursor is moved to its first row so callers can read it
		// at once, and for an unknown id it is simply empty.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_ID,
				KEY_USUARIO, 
				KEY_MAIL,
				KEY_ID_FB,
				KEY_NOMBRE_FB,
				KEY_NOMBRE_PILA_FB,
				KEY_NOMBRE_UNICO_FB,
				KEY_INVITADO
				}, KEY_ID + "=" + id, null, null, null, null, null);
		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}

	@Override
	public boolean actualizar(T bean) {
		// Rewrites every column except _id for the row with the bean's user id, with the same mail
		// fallback as insertar; false when no row has that id.
		ContentValues args = new ContentValues();

        args.put(KEY_USUARIO, bean.getNombre());
        args.put(KEY_MAIL, bean.getMail()!=null?bean.getMail():bean.getNombre());
        args.put(KEY_ID_FB, bean.getIdFB());
        args.put(KEY_NOMBRE_FB, bean.getNombreFB());
        args.put(KEY_NOMBRE_PILA_FB, bean.getNombrePilaFB());
        args.put(KEY_NOMBRE_UNICO_FB, bean.getNombreUnicoFB());
        args.put(KEY_INVITADO, bean.getInvitado());

        return mDb.update(DATABASE_TABLE, args, KEY_ID + "=" + bean.getIdUsuario(), null) > 0;
	}
	
	/**
	 * Writes only the mail, without the null fallback the other writes use.
	 */
	public boolean actualizarEmail(T bean) {
		ContentValues args = new ContentValues();
        args.put(KEY_ID, bean.getIdUsuario());
        args.put(KEY_MAIL, bean.getMail());
        return mDb.update(DATABASE_TABLE, args, KEY_ID + "=" + bean.getIdUsuario(), null) > 0;
	}

	/**
	 * Stores getNombreNuevo as the user name and sets invitado to 0; the string "0" is kept as
	 * integer 0 by the column's INTEGER affinity.
	 */
	public boolean actualizarNombre(T bean) {
		ContentValues args = new ContentValues();
        args.put(KEY_ID, bean.getIdUsuario());
        args.put(KEY_USUARIO, bean.getNombreNuevo());
        args.put(KEY_INVITADO, "0");

        return mDb.update(DATABASE_TABLE, args, KEY_ID + "=" + bean.getIdUsuario(), null) > 0;
	}
    
}
