/*
 * Stores a long value, tiempo, in the DatosBackground table. Rows can be inserted, read through a
 * cursor, rewritten by id, or all deleted at once. The caller supplies the database handle and
 * must close cursors from cogerDatos.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatosBackground {
	
	
	public static final String NAME= "DatosBackground";
	
	public class Columnas implements BaseColumns {
		public static final String ID="id";
		public static final String TIEMPO="tiempo";
					
	}	
	
	private static final String[] COLUMNAS = new String[]{Columnas.ID, Columnas.TIEMPO};
	
	
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+		
			Columnas.TIEMPO+" bigint"+
		")";
		
	private SQLiteDatabase sqlDB;
		
	public DatosBackground(SQLiteDatabase sql) {
	    sqlDB=sql;
		}
	
		//Devuelve true si está vacia la tabla de DatosBackground
		public boolean estaVacia() {				
			Cursor c=sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
	
		
		/**
		 * Autoincrement assigns id, so repeated calls add new rows instead of replacing one.
		 */
		public boolean insertar(long tiempo) {
			boolean ok=false;
			ContentValues cv=new ContentValues();
			cv.put(Columnas.TIEMPO, tiempo);
			ok=sqlDB.insert(NAME, null, cv)>0;
			
			
			return ok;
			}
		
		public Cursor cogerDatos() {
			return sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		}
		
		
		/**
		 * With null as the where clause, every row is removed. The result is true when at least
		 * one row existed.
		 */
		public boolean eliminar() {
			int borrados = sqlDB.delete(NAME, null, null);
			
			return borrados>0;	
		}
		
		
		
		/**
		 * Returns false on an empty table or when no row has this id. Otherwise it sets tiempo,
		 * and id with the same value, on exactly that row.
		 */
		public boolean actualizar(int id, long tiempo) {
			boolean ok=false;
			Cursor c=cogerDatos();
			if (!c.moveToFirst()) {
				c.close();
				//Si estaba vacia no se puede actualizar nada
				ok=false;
			} else {
				//Si no estaba vacia se actualiza la fila con ese id
				ContentValues cv=new ContentValues();
				cv.put(Columnas.ID, id);	
				cv.put(Columnas.TIEMPO, tiempo);
				c.close();
				String where=Columnas.ID+"="+id;
				ok=sqlDB.update(NAME, cv, where, null)==1;
					
			}
			return ok;
			
		}

}
