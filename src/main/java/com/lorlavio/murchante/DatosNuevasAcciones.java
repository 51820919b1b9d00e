/*
 * Keeps a table whose rows act as markers: insertar adds a row with valor 1, estaVacia tells
 * whether any marker exists, and borrar removes them all.
 */
package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DatosNuevasAcciones {

	
	
	public final static String NAME = "NuevasAcciones";

	public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
	DatosNuevasAcciones.Columnas.ID+ " integer primary key autoincrement, "+
	DatosNuevasAcciones.Columnas.VALOR +" integer )";
				
	
	//columnas
	private final static String[] COLUMNAS={DatosNuevasAcciones.Columnas.ID};
						
	
	public class Columnas implements BaseColumns{

		 public final static String ID ="id";
		 public final static String VALOR ="valor";
		 
		 }
	
	//fin de las columnas
	private SQLiteDatabase sqlDB;

	public DatosNuevasAcciones(SQLiteDatabase sqlDB)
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
	 // Only the id column is projected, which is enough because the check counts rows and never
	 // reads valor.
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
	  * Insertamos la nueva accion
	  * @return boolean
	  */
	 public boolean insertar(){
		 ContentValues valores = new ContentValues();
		 // valor is always 1, and no method here reads it back.
		 valores.put(Columnas.VALOR, 1);
		 return sqlDB.insert(NAME, null, valores)>0;
		 
	 }
	 
	 
	 /**
	  * eliminamos las acciones
	  */
	 public void borrar(){
		 // A raw delete with no where clause empties the table, so estaVacia returns true
		 // afterwards.
		 sqlDB.execSQL("delete from "+NAME);
	 }
	 
	

}
