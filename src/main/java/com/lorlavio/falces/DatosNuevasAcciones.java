/*
 * Uses the NuevasAcciones table as a flag. insertar adds a row with valor 1, estaVacia reports
 * whether any row exists, and borrar removes all rows. The table is therefore non-empty from the
 * first insertar until the next borrar.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatosNuevasAcciones {
	
	
	public static final String NAME= "NuevasAcciones";
	
	public class Columnas implements BaseColumns {
		public static final String ID="id";
		public static final String VALOR="valor";
					
	}	
	
	/**
	 * Only id is projected, which is enough for estaVacia, since it counts rows and never reads
	 * valor.
	 */
	private static final String[] COLUMNAS = new String[]{Columnas.ID};
	
	
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+		
			Columnas.VALOR+" integer "+
		")";
		
	private SQLiteDatabase sqlDB;
		
	public DatosNuevasAcciones(SQLiteDatabase sql) {
	    sqlDB=sql;
		}
	
		//Devuelve true si está vacia la tabla de DatosNuevasAcciones
		public boolean estaVacia() {				
			Cursor c=sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
	
		
		/**
		 * Each call adds another row. Any number of calls leaves the flag set until borrar runs.
		 */
		public boolean insertar() {
			boolean ok=false;
			ContentValues cv=new ContentValues();
			cv.put(Columnas.VALOR, 1);
			ok=sqlDB.insert(NAME, null, cv)>0;
			return ok;
			}
		
		
		public void borrar(){
			sqlDB.execSQL("delete from " + NAME);
		}
		
		
}
