package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Maps IDTIPO to a type name. IDTIPO is stored separately from the autoincrement ID.
 */
public class DatosTipos {
	
	private final static String NAME = "DatosTipos";
	
	
	public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
	DatosTipos.Columnas.ID+ " integer primary key autoincrement, "+
	DatosTipos.Columnas.IDTIPO + " integer, "+
	DatosTipos.Columnas.TIPO + " varchar(50) )";
	
				
	
	//columnas
	private final static String[] COLUMNAS={DatosTipos.Columnas.ID,
								DatosTipos.Columnas.IDTIPO,
								DatosTipos.Columnas.TIPO};
	
	
	public class Columnas implements BaseColumns{
		
		 public final static String ID ="id";
		 public final static String IDTIPO ="idtipo";
		 public final static String TIPO ="tipo";
		 
		 }
	//fin de las columnas
	private SQLiteDatabase sqlDB;
	
	public DatosTipos(SQLiteDatabase sqlDB)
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
	  * Insertamos los datos en la tabla
	  * @param idTipo
	  * @param tipo
	  * @return
	  */
	 public boolean insertar(int idTipo, String tipo ){
		 ContentValues valores = new ContentValues();
		 valores.put(Columnas.IDTIPO, idTipo);
		 valores.put(Columnas.TIPO, tipo);
		 return sqlDB.insert(NAME, null, valores) >0;
	 }
	 
	 /**
	  * Returns every row, in no fixed order. The caller must close the cursor.
	  */
	 public Cursor cogerDatos(){
		 Cursor cursor=null;
		 cursor=sqlDB.query(NAME,COLUMNAS, null,
				 null, null, null, null);
		 return cursor;
		 
	 }
	 
	 /**
	  * Devolvemos el cursor con el id del tipo pasado por parametro
	  * @param id
	  * @return
	  */
	 public Cursor cogerTipoPorId(int id){
		 // Filters on IDTIPO, not ID. Nothing makes IDTIPO unique, so the cursor may hold several
		 // rows or none.
		 Cursor cursor = sqlDB.query(NAME, COLUMNAS, Columnas.IDTIPO+"=?", new String[] {String.valueOf(id)}, null, null, null);
		 return cursor;
	 }
	 
	 

}
