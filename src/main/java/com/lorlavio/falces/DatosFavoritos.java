/*
 * Records favourite activities as rows in DatosFavoritos that point to DatosActividades through
 * idactividad. Favourites are added and removed by activity id. cogerDatos returns them joined
 * with their activity details in date and time order. Cursors returned here must be closed by the
 * caller.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatosFavoritos {
	
	
	private static final String NAME = "DatosFavoritos";
	
	public class Columnas implements BaseColumns {
		public static final String ID ="id";
		public static final String IDACTIVIDAD="idactividad";

					
	}	
	
	private static final String[] COLUMNAS=new String[]{Columnas.ID, Columnas.IDACTIVIDAD};
	
	
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+		
			Columnas.IDACTIVIDAD +" integer "+
		")";
		
	private SQLiteDatabase sqlDB;
		
	public DatosFavoritos(SQLiteDatabase sql) {
	    sqlDB = sql;
		}
	
		//Devuelve true si está vacia la tabla de DatosFavoritos
		public boolean estaVacia() {				
			Cursor c = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
	
		
		/**
		 * No duplicate check is made, so marking the same activity twice adds a second row.
		 */
		public boolean insertar(int idActividad) {
			boolean ok=false;
			ContentValues cv=new ContentValues();
			cv.put(Columnas.IDACTIVIDAD, idActividad);
			
			ok=sqlDB.insert(NAME, null, cv)>0;
			
			
			return ok;
			}
		
		
		public boolean eliminarFavorito(int idActividad) {
			// Matches on idactividad, not on the row id, so every favourite row for that activity
			// is deleted.
			int noBorrados = sqlDB.delete(NAME, Columnas.IDACTIVIDAD + "=?", new String[] {String.valueOf(idActividad)});
			
			return noBorrados>0;	
		}
		
		
		
		public Cursor cogerDatos(){
			
			// The inner join drops favourites whose activity row no longer exists. SELECT *
			// returns columns from both tables, including two columns named id. Ordering uses the
			// text date and time columns written by DatosActividades.
			String query = "SELECT * FROM " + NAME + " fav INNER JOIN " + DatosActividades.NAME +" acti"
																		+ " ON fav." + DatosFavoritos.Columnas.IDACTIVIDAD 
																		+ "=acti." + DatosActividades.Columnas.ID
																		+ " ORDER BY " + DatosActividades.Columnas.FECHA + " asc, "
																					   + DatosActividades.Columnas.HORA + " asc";
			
			return sqlDB.rawQuery(query, null);
		}
		
		public Cursor cogerFavoritoPorId(int id){
			
			// Despite the parameter name, the filter is on idactividad. An empty cursor means the
			// activity is not a favourite.
			return sqlDB.query(NAME, COLUMNAS, Columnas.IDACTIVIDAD + "=?", new String[] {String.valueOf(id)}, null, null, null);
			
		}
}
