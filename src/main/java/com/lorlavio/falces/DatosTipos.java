/*
 * Keeps a list of types in DatosTipos, each an integer idtipo with a text name. Rows are added
 * with insertar and read through cursors, either all of them or those that share one idtipo. Each
 * returned cursor must be closed by the caller.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatosTipos {
	
	
	private static final String NAME= "DatosTipos";
	
	public class Columnas implements BaseColumns {
		public static final String ID="id";
		public static final String IDTIPO="idtipo";
		public static final String TIPO="tipo";
					
	}	
	
	private static final String[] COLUMNAS = new String[]{Columnas.ID, Columnas.IDTIPO, Columnas.TIPO};
	
	
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+		
			Columnas.IDTIPO +" integer, "+
			Columnas.TIPO+" varchar(50) "+
		")";
		
	private SQLiteDatabase sqlDB;
	
	
	public DatosTipos(SQLiteDatabase sql) {
	    sqlDB=sql;
		}
	
		//Devuelve true si está vacia la tabla de DatosTipos
		public boolean estaVacia() {				
			Cursor c=sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
		
		/**
		 * id comes from autoincrement, and idtipo is not unique, so inserting the same type again
		 * adds a duplicate row.
		 */
		public boolean insertar(int idtipo, String tipo) {
			boolean ok=false;
			
			ContentValues cv=new ContentValues();
			cv.put(Columnas.IDTIPO, idtipo);
			cv.put(Columnas.TIPO, tipo);
			ok=sqlDB.insert(NAME, null, cv)>0;
			
			
			return ok;
			}
		
		
		
		public Cursor cogerDatos() {
			
			
			return sqlDB.query(NAME, COLUMNAS, null, null, null, null, null );
		}
		
		public Cursor cogerTipoPorId(int idtipo){
			// Filters on idtipo, not on the row id. If duplicates were inserted, the cursor holds
			// more than one row.
			return sqlDB.query(NAME, COLUMNAS, Columnas.IDTIPO + "=?", new String[] {String.valueOf(idtipo)}, null, null, null );
		}
}
