/*
 * Declares insert, delete, fetch-all, fetch-by-id and update operations for tables of BaseBean
 * subtypes.
 */
package aul.irm.trivia2.db;

import android.database.Cursor;

import aul.irm.trivia2.beans.BaseBean;

public interface ITrivialDBAdapter<T extends BaseBean> {
	
	long insertar(T bean);
	
	boolean eliminar(long id);
	
	Cursor fetchAll();
	
	Cursor fetch(long id);
	
	boolean actualizar(T bean);

}
