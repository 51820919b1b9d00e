/*
 * Stores notification rows on a caller-supplied SQLiteDatabase, each linking an activity id to two
 * integer flags, avisado24 and avisado2. Rows can be looked up or deleted either by their own id
 * or by idactividad, and each pair of methods differs only in the where clause. Lookups build a
 * Notificacion bean from the first matching row and return null when none matches, while
 * cogerDatos hands an open cursor to the caller, who must close it.
 */
package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorlavio.falces.beans.Notificacion;

public class DatosNotificaciones {
	
	private final static String NAME = "DatosNotificaciones";
	
	
	/**
	 * The flags are plain integers with no default, so a row holds only the values passed to
	 * insertar or actualizarNotificacion.
	 */
	public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
	DatosNotificaciones.Columnas.ID+ " integer primary key autoincrement, "+
	DatosNotificaciones.Columnas.IDACTIVIDAD + " integer, "+
	DatosNotificaciones.Columnas.AVISADO24 + " integer, "+
	DatosNotificaciones.Columnas.AVISADO2 + " integer )";			
	
	//columnas
	private final static String[] COLUMNAS={DatosNotificaciones.Columnas.ID,
								DatosNotificaciones.Columnas.IDACTIVIDAD,
								DatosNotificaciones.Columnas.AVISADO24,
								DatosNotificaciones.Columnas.AVISADO2};
	
	
	
	public class Columnas implements BaseColumns{
		
		 public final static String ID ="id";
		 public final static String IDACTIVIDAD ="idactividad";
		 public final static String AVISADO2 ="avisado2";
		 public final static String AVISADO24 ="avisado24";
		 
		 }
	//fin de las columnas
	private SQLiteDatabase sqlDB;
	
	public DatosNotificaciones(SQLiteDatabase sqlDB)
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
	  * Insertamos los datos de la notificacion
	  * @param idActividad
	  * @param avisado24
	  * @param avisado2
	  * @return boolean
	  */
	 public boolean insertar( int idActividad, int avisado24, int avisado2){
		 ContentValues valores = new ContentValues();
		 valores.put(Columnas.IDACTIVIDAD, idActividad);
		 valores.put(Columnas.AVISADO24, avisado24);
		 valores.put(Columnas.AVISADO2, avisado2);
		 return sqlDB.insert(NAME, null, valores) >0;
	 }
	 
	 /**
	  * Eliminamos la notificacion de la actividad con id pasado por parametro
	  * @param id
	  */
	 public void borrarNotificacion(int id){
		 // Deletes by idactividad, not by row id, so every notification row of that activity is
		 // removed at once; nothing reports how many were removed.
		 sqlDB.delete(NAME, Columnas.IDACTIVIDAD+"="+id, null);
	 }
	
	 
	 /**
	  * Obtenemos el cursor con la tabla DatosNotificaciones
	  * @return Cursor
	  */
	 public Cursor cogerDatos(){
		 Cursor cursor=null;
		 // The eight-argument query adds a limit, given as null here, so all rows come back in no
		 // set order.
		 cursor=sqlDB.query(NAME,COLUMNAS, null,
				 null, null, null, null, null);
		 return cursor;
		 
	 }
	 
	 /**
	  	 * 
	  	 * 
	  	 * Coge el datos de la notificacion con ese id
	  	 *	 
	  	 *  
	  	 *  @return Notificacion
	  	 */
	     public Notificacion cogerUnaNotificacion(int id){
	    		 Cursor cursor=null;
	    		 Notificacion notificacion;
	    		 
	    		 // Matches the row's own id, which is the primary key, so at most one row is read.
	    		 cursor=sqlDB.query(NAME,COLUMNAS, Columnas.ID+"=?",
	    		 new String[]{String.valueOf(id)}, null, null, null);
	    		 int indice;
	    		 if (cursor.moveToFirst()) {
	    			 notificacion = new Notificacion();
	    			 
	    			 // Columns are found by name, so changing the order of COLUMNAS does not
	    			 // affect these setters.
	    			 indice=cursor.getColumnIndex(Columnas.ID);
	    			 notificacion.setId(cursor.getInt(indice));
	    			 indice=cursor.getColumnIndex(Columnas.IDACTIVIDAD);
	    			 notificacion.setIdactividad(cursor.getInt(indice));
	    			 indice=cursor.getColumnIndex(Columnas.AVISADO24);
	    			 notificacion.setAvisado24(cursor.getInt(indice));
	    			 indice=cursor.getColumnIndex(Columnas.AVISADO2);	    			 	    			 
	    			 notificacion.setAvisado2(cursor.getInt(indice));	    			 
	    			 cursor.close();
	    		 }
	    		 else{
	    			 cursor.close();
	    			 notificacion = null;	    			 
	    		 }
	    		 return notificacion;
	     }
	    
	     /**
	  	 * 
	  	 * 
	  	 * Coge los datos de la notificacion por el id de la actividad	  	 	 
	  	 *  
	  	 *  @return Notificacion
	  	 */
	     public Notificacion cogerUnaNotificacionPorActividad(int id){
	    	 Cursor cursor=null;
    		 Notificacion notificacion;
    		 
    		 // idactividad is not unique in the schema. If several rows share it, only the one the
    		 // cursor returns first is read, and no ORDER BY fixes which one that is.
    		 cursor=sqlDB.query(NAME,COLUMNAS, Columnas.IDACTIVIDAD+"=?",
    		 new String[]{String.valueOf(id)}, null, null, null);
    		 int indice;
    		 if (cursor.moveToFirst()) {
    			 notificacion = new Notificacion();
    			 
    			 indice=cursor.getColumnIndex(Columnas.ID);
    			 notificacion.setId(cursor.getInt(indice));
    			 indice=cursor.getColumnIndex(Columnas.IDACTIVIDAD);
    			 notificacion.setIdactividad(cursor.getInt(indice));
    			 indice=cursor.getColumnIndex(Columnas.AVISADO24);
    			 notificacion.setAvisado24(cursor.getInt(indice));
    			 indice=cursor.getColumnIndex(Columnas.AVISADO2);	    			 	    			 
    			 notificacion.setAvisado2(cursor.getInt(indice));	    			 
    			 cursor.close();
    		 }
    		 else{
    			 cursor.close();
    			 notificacion = null;	    			 
    		 }
    		 return notificacion;	    	 
	     }
	     
	     
	     
	     /**
	     * Elimina la notificacion de id=id. Si lo encuentra y lo elimina,
	     * devolverá true; si no lo encuentra, devolverá false.
	     *
	     * @param id id del registro de notificacion que queremos eliminar.
	     *
	     * @return boolean
	     */
	    public boolean eliminarNotificacion(int id)
	    {
	    	// Keyed on the row id, unlike borrarNotificacion; returns true when at least one row
	    	// was deleted.
	    	boolean ok = sqlDB.delete(NAME,Columnas.ID +"="+id, null)>0;
	    	return ok;
	    }
	    
	    public boolean actualizarNotificacion (int id, int idactividad, int avisado24, int avisado2)
	    {
	    	boolean ok=false;
	    	// The cursor only proves the table is not empty. The update count checks the given id,
	    	// so ok is true only when exactly one row with that id was rewritten.
	    	Cursor cursor=cogerDatos();
	    	if (cursor.moveToFirst()) {	    		
	    		ContentValues valores = new ContentValues();
	    		valores.put(Columnas.ID, id);
	    		valores.put(Columnas.IDACTIVIDAD, idactividad);
	    		valores.put(Columnas.AVISADO24, avisado24);
	    		valores.put(Columnas.AVISADO2, avisado2);
	    		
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
