package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Table holding a long value TIEMPO. Rows are looked up by their autoincrement id.
 */
public class DatosBackground {
	
	public static final String NAME = "DatosBackground";

	public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
	DatosBackground.Columnas.ID + " integer primary key autoincrement, "+
	DatosBackground.Columnas.TIEMPO + " bigint)";
	
	//columnas
	private final static String[] COLUMNAS={DatosBackground.Columnas.ID,
						DatosBackground.Columnas.TIEMPO};
						
	
	public class Columnas implements BaseColumns{

		 public final static String ID ="id";
		 public final static String TIEMPO ="tiempo";
		 }
	
	//fin de las columnas
	private SQLiteDatabase sqlDB;

	public DatosBackground(SQLiteDatabase sqlDB)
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
	  * insertamos los datos en la tabla DatosBackground
	  * @param tiempo
	  * @return
	  */
	 public boolean insertar(long tiempo){
		 ContentValues valores = new ContentValues();
		 valores.put(Columnas.TIEMPO, tiempo);
		 return sqlDB.insert(NAME, null, valores) >0;
	 }
	 
	 /**
	  * Devolvemos el cursor con los datos de DatosBackground
	  * @return cursor
	  */
	 public Cursor cogerDatos(){
		 Cursor cursor = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		 return cursor;
	 }
	 
	 /**
	  * eliminamos el registro de DatosBackground
	  * @return boolean
	  */
	 public boolean eliminar(){
		 // Deletes every row. The result is true when at least one row existed.
		 boolean ok = sqlDB.delete(NAME, null, null)>0;
		 return ok;
	 }
	 
	 /**
	  * Actualizamos el registro con id y tiempo de entrada
	  * @param id
	  * @param tiempo
	  * @return boolean
	  */
	 public boolean actualizar(int id, long tiempo){
		 boolean ok=false;
		 Cursor cursor=cogerDatos();
	        // At least one row must exist. The update then targets the given id, and the result is
	        // true only if exactly one row has that id. An empty table gives false.
	        if (cursor.moveToFirst()) {
	        	ContentValues valores= new ContentValues();
	     		valores.put(Columnas.ID, id);
	     		valores.put(Columnas.TIEMPO, tiempo);
	     		cursor.close();
	     		int res = sqlDB.update(NAME, valores,Columnas.ID +"="+id, null);
	     		if (res == 1) ok=true;     		 		
	        }
	        else{
	        	cursor.close();
	        }		 
		 return ok;
	 }
	 	 

}
