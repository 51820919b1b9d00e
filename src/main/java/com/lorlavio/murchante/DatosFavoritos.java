package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Each favourite stores an activity id. insertar does not check for duplicates, so an activity can
 * be stored more than once, and eliminarFavorito removes every copy.
 */
public class DatosFavoritos {
		
		private final static String NAME = "DatosFavoritos";
	
		public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
		DatosFavoritos.Columnas.ID+ " integer primary key autoincrement, "+
		DatosFavoritos.Columnas.IDACTIVIDAD + " integer )";
				
		
		//columnas
		private final static String[] COLUMNAS={DatosFavoritos.Columnas.ID,
									DatosFavoritos.Columnas.IDACTIVIDAD};
		
		
		public class Columnas implements BaseColumns{

			 public final static String ID ="id";
			 public final static String IDACTIVIDAD ="idactividad";
			
			 
			 }
		
		//fin de las columnas
		private SQLiteDatabase sqlDB;

		public DatosFavoritos(SQLiteDatabase sqlDB)
		{
		this.sqlDB=sqlDB;
		}
		
		
		 /**
		 * Devuelve si la bd esta vacia
		 * 
		 * @return boolean
		 */
		 public boolean estaVacia(){
		 Cursor cursor=null;
		 boolean vacia;
		 cursor=sqlDB.query(NAME,COLUMNAS, null,
				 null, null, null, null);
		 
		 if (cursor.getCount() == 0)
		 vacia=true;
		 else
		 vacia=false;
		 cursor.close();
		 return vacia;
		 }
		 
		 /**
		  * Insertamos una actividad favorita
		  * @param idActividad
		  * @return boolean
		  */
		 public boolean insertar(int idActividad){
			 ContentValues valores = new ContentValues();
			 valores.put(Columnas.IDACTIVIDAD, idActividad);
			 return sqlDB.insert(NAME, null, valores) >0;
		 }
		 
		 /**
		  * Eliminamos el favorito con el id del parametro
		  * @param idActividad
		  * @return boolean
		  */		 
		 public  boolean eliminarFavorito(int idActividad){
			 int borrados = sqlDB.delete(NAME, Columnas.IDACTIVIDAD+"=?", new String[]{ Integer.toString(idActividad) });
			 return borrados>0;
		 }
		
		 
		 /**
		  * Devolvemos un cursor con la lista de actividades favoritas
		  * @return
		  */
		 public Cursor cogerDatos(){
			 // The inner join drops favourites whose activity row no longer exists. Both tables
			 // have an "id" column, so SELECT * returns two columns with that name. Rows are
			 // sorted by the activity's date and then its time.
			 String query = "SELECT * FROM "+ NAME +" fav INNER JOIN "+DatosActividades.NAME+" acti ON "+
			 				"fav."+Columnas.IDACTIVIDAD+"=acti."+DatosActividades.Columnas.ID+
			 				" ORDER BY "+DatosActividades.Columnas.FECHA+" asc, "+DatosActividades.Columnas.HORA+" asc";
			 
			 Cursor cursor = sqlDB.rawQuery(query, null);
			 				
			 return cursor;
		 }
		 
		 
		 /**
		  * devolvemos el cursor que contenga el id pasado por parametro
		  * 
		  * @param id
		  * @return
		  */
		 public Cursor cogerFavoritoPorId(int id){
			 Cursor cursor=null;
			 // Filters on IDACTIVIDAD, not on the favourite's own id. The caller must close the
			 // cursor.
			 cursor=sqlDB.query(NAME,COLUMNAS, Columnas.IDACTIVIDAD +"=?", new String[] {Integer.toString(id)},
					 null, null, null);
			 return cursor;
		 }
}
