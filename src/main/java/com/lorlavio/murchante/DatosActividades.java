/*
 * Wraps one SQLite table of activities on an open SQLiteDatabase handed in by the caller: it
 * builds the schema strings, inserts, reads, updates and deletes rows, and resets the cambiada
 * flag across all rows. Dates and times are Date objects in the API but are stored as text,
 * formatted with yyyy-MM-dd and HH:mm:ss on the way in and parsed back with the same patterns in
 * cogerUnaActividad, so both sides must keep matching patterns. Methods that return a Cursor leave
 * closing it to the caller, and the others close their own cursors.
 */
package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorlavio.falces.beans.DatosActividad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatosActividades {	

	/**
	 * Table name used by every statement here and by the join in DatosFavoritos.cogerDatos, so
	 * renaming it affects both.
	 */
	public final static String NAME = "DatosActividades";
	/**
	 * The schema already includes urlvideo. Because of 'if not exists' it does nothing when the
	 * table is present, so an older table without urlvideo is left unchanged and needs
	 * MODIFICAR_TABLE.
	 */
	public static final String CREATE_TABLE="Create table if not exists " + NAME + "(" +
	DatosActividades.Columnas. ID+ " integer primary key autoincrement, "+
	DatosActividades.Columnas. FECHA + " date, "+
	DatosActividades.Columnas. HORA + " time, "+
	DatosActividades.Columnas. TITULO + " varchar(150), "+
	DatosActividades.Columnas. TEXTO + " longtext, "+
	DatosActividades.Columnas. LUGAR + " varchar(150), "+
	DatosActividades.Columnas. ORGANIZA + " varchar(150), "+
	DatosActividades.Columnas. FOTO1URL + " varchar(150), "+
	DatosActividades.Columnas. FOTO2URL + " varchar(150), "+
	DatosActividades.Columnas. FOTO3URL + " varchar(150), "+
	DatosActividades.Columnas. FOTO4URL + " varchar(150), "+
	DatosActividades.Columnas. TIPO + " varchar(50), "+
	DatosActividades.Columnas. CAMBIADA + " integer, "+
	DatosActividades.Columnas. URLVIDEO + " varchar(200) )";
	
	/**
	 * Adds only the urlvideo column. Running it on a table made by the current CREATE_TABLE makes
	 * SQLite reject it, because the column already exists.
	 */
	public final static String MODIFICAR_TABLE = "ALTER TABLE "+NAME+" ADD "+DatosActividades.Columnas. URLVIDEO+" varchar(200);";
	
	
	

	 /**
	  * Projection used by every query here. Reads look columns up by name with getColumnIndex, so
	  * this order does not have to match the setters.
	  */
	 private final static String[] COLUMNAS={DatosActividades.Columnas. ID,
		 								 DatosActividades.Columnas. FECHA,
		 								 DatosActividades.Columnas. HORA,
		 								 DatosActividades.Columnas. TITULO,
		 								 DatosActividades.Columnas. TEXTO,
		 								 DatosActividades.Columnas. LUGAR,
		 								 DatosActividades.Columnas. ORGANIZA,
		 								 DatosActividades.Columnas. FOTO1URL,
		 								 DatosActividades.Columnas. FOTO2URL,
		 								 DatosActividades.Columnas. FOTO3URL,
		 								 DatosActividades.Columnas. FOTO4URL,
		 								 DatosActividades.Columnas. TIPO,
		 								 DatosActividades.Columnas. CAMBIADA,
		 								DatosActividades.Columnas. URLVIDEO};
	 
	 
	 
	 public class Columnas implements BaseColumns{

	 public final static String ID ="id";
	 public final static String FECHA ="fecha";
	 public final static String HORA ="hora";
	 public final static String TITULO ="titulo";
	 public final static String TEXTO ="texto";
	 public final static String LUGAR ="lugar";
	 public final static String ORGANIZA ="organiza";
	 public final static String FOTO1URL ="foto1url";
	 public final static String FOTO2URL ="foto2url";
	 public final static String FOTO3URL ="foto3url";
	 public final static String FOTO4URL ="foto4url";
	 public final static String TIPO ="tipo";
	 public final static String CAMBIADA ="cambiada";
	 public final static String URLVIDEO ="urlvideo";
	 
	 
	 }
	//fin de las columnas
	private SQLiteDatabase sqlDB;

	/**
	 * The database belongs to the caller, which must keep it open while this object is used;
	 * nothing here opens or closes it.
	 */
	public DatosActividades(SQLiteDatabase sqlDB)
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
	 // Fetches every row only to count them; an empty table gives a count of 0 and so returns
	 // true.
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
		 * Metodo para insertar en la bd
		 * @return resultado de la insercion
		 */
	public boolean insertar( int id, Date fecha, Date hora, String titulo, String texto, String lugar, String organiza, String foto1url, String foto2url, 
			String foto3url, String foto4url, String tipo, int cambiada, String urlVideo){
		
		// New formatters are made on each call, and their patterns must match the ones used for
		// parsing in cogerUnaActividad. Both fecha and hora must be non-null, because format is
		// called on them.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		
		ContentValues valores = new ContentValues();
		// The caller supplies the key instead of letting autoincrement pick it. An id already in
		// the table breaks the primary key, so insert returns -1 and the method returns false.
		valores.put(Columnas.ID, id);
		valores.put(Columnas.FECHA, dateFormat.format(fecha));
		valores.put(Columnas.HORA, timeFormat.format(hora));
		valores.put(Columnas.TITULO, titulo);
		valores.put(Columnas.TEXTO, texto);
		valores.put(Columnas.LUGAR, lugar);
		valores.put(Columnas.ORGANIZA, organiza);
		valores.put(Columnas.FOTO1URL, foto1url);
		valores.put(Columnas.FOTO2URL, foto2url);
		valores.put(Columnas.FOTO3URL, foto3url);
		valores.put(Columnas.FOTO4URL, foto4url);
		valores.put(Columnas.TIPO, tipo);
		valores.put(Columnas.CAMBIADA, cambiada);
		valores.put(Columnas.URLVIDEO, urlVideo);
		
		
		// insert returns the new row id, or -1 on failure, so any positive row id counts as
		// success.
		return sqlDB.insert(NAME, null, valores) > 0;
		
	}
		
	 
	 
	 /**
	 * Devuelve la lista de actividades
	 * 
	 * @return Cursor
	 */
	 public Cursor cogerDatos(){
		 Cursor cursor=null;
		 // Sorts by the stored text. The patterns are zero-padded with the largest unit first, so
		 // text order equals time order; for example "09:05:00" sorts before "10:00:00". The
		 // caller must close the returned cursor.
		 cursor=sqlDB.query(NAME,COLUMNAS, null,
					 null, null, null, DatosActividades.Columnas.FECHA+" ASC, "+DatosActividades.Columnas.HORA+" ASC");
		 return cursor;
	 }
	 
	 /**
	    	 * 
	    	 * 
	    	 * Coge el datos de la actividad con ese id
	    	 *	 
	    	 *  
	    	 *  @return DatosActividad actividad
	    	 */
	     public DatosActividad cogerUnaActividad(int id){
	    		 Cursor cursor=null;
	    		 DatosActividad actividad;
	    		 
	    		 cursor=sqlDB.query(NAME,COLUMNAS, DatosActividades.Columnas.ID+"=?",
	    		 new String[]{String.valueOf(id)}, null, null, null);
	    		 int indice;
	    		 // An empty result closes the cursor and returns null, so callers must check for
	    		 // null before using the bean.
	    		 if (cursor.moveToFirst()) {
	    			 actividad = new DatosActividad();
	    			 
	    			 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    			 SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	    			 
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.ID);
	    			 actividad.setId(cursor.getInt(indice));
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.FECHA);
	    			 // A stored value that does not match yyyy-MM-dd only prints the stack trace.
	    			 // The bean is still returned with fecha left unset, and the same holds for
	    			 // hora below.
	    			 try {
						Date fecha = dateFormat.parse(cursor.getString(indice));
						actividad.setFecha(fecha);
					} catch (ParseException e) {
						e.printStackTrace();
					}
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.HORA);
	    			 try {
	    				Date hora = timeFormat.parse(cursor.getString(indice));
	    				actividad.setHora(hora);
					} catch (ParseException e) {
						e.printStackTrace();
					}
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.TITULO);
	    			 actividad.setTitulo(cursor.getString(indice));	    			 
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.TEXTO);
	    			 actividad.setTexto(cursor.getString(indice));
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.LUGAR);
	    			 actividad.setLugar(cursor.getString(indice));	    			 
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.ORGANIZA);
	    			 actividad.setOrganiza(cursor.getString(indice));
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.FOTO1URL);
	    			 actividad.setFoto1url(cursor.getString(indice));	    			 
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.FOTO2URL);
	    			 actividad.setFoto2url(cursor.getString(indice));
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.FOTO3URL);
	    			 actividad.setFoto3url(cursor.getString(indice));	    			 
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.FOTO4URL);
	    			 actividad.setFoto4url(cursor.getString(indice));
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.TIPO);
	    			 actividad.setTipo(cursor.getString(indice));	    			 
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.CAMBIADA);
	    			 actividad.setCambiada(cursor.getInt(indice));
	    			 indice=cursor.getColumnIndex(DatosActividades.Columnas.URLVIDEO);
	    			 actividad.setUrlvideo(cursor.getString(indice));
	    			 cursor.close();
	    			 }
	    			 else{
	    				 cursor.close();
	    				 actividad = null;
	    			 }
	    		 return actividad;
	     }

	 
	   
	   /**
	     * Elimina el registro de id=id. Si lo encuentra y lo elimina,
	     * devolverá true; si no lo encuentra, devolverá false.
	     *
	     * @param id id del registro de DatosActividades que queremos eliminar.
	     *
	     * @return boolean
	     */
	    public boolean eliminarActividad(int id)
	    {
	    	// The int id is written straight into the where clause. The result is true when the
	    	// delete count is above zero and false when no row had that id.
	    	boolean ok = sqlDB.delete(NAME,DatosActividades.Columnas.ID +"="+id, null)>0;
	    	return ok;
	    }
	    
	    /**
	     * actualizamos una actividad con los parametros de entrada
	     * 	     
	     * @param id
	     * @param fecha
	     * @param hora
	     * @param titulo
	     * @param texto
	     * @param lugar
	     * @param organiza
	     * @param foto1url
	     * @param foto2url
	     * @param foto3url
	     * @param foto4url
	     * @param tipo
	     * @param cambiada
	     * @param urlvideo
	     * @return
	     */
	    public boolean actualizarActividad (int id, Date fecha, Date hora, String titulo, String texto, String lugar, String organiza, 
				String foto1url, String foto2url, String foto3url, String foto4url, String tipo, int cambiada, String urlvideo)
	    {
	    	boolean ok=false;
	    	// Opens the whole ordered list only to test that the table has at least one row. It
	    	// does not check that the given id exists; the update count decides that later.
	    	Cursor cursor=cogerDatos();
	    	if (cursor.moveToFirst()) {
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	    		ContentValues valores = new ContentValues();
	    		valores.put(DatosActividades.Columnas.ID, id);
	    		valores.put(DatosActividades.Columnas.FECHA, dateFormat.format(fecha));
	    		valores.put(DatosActividades.Columnas.HORA, timeFormat.format(hora));
	    		valores.put(DatosActividades.Columnas.TITULO, titulo);
	    		valores.put(DatosActividades.Columnas.TEXTO, texto);
	    		valores.put(DatosActividades.Columnas.LUGAR, lugar);
	    		valores.put(DatosActividades.Columnas.ORGANIZA, organiza);
	    		valores.put(DatosActividades.Columnas.FOTO1URL, foto1url);
	    		valores.put(DatosActividades.Columnas.FOTO2URL, foto2url);
	    		valores.put(DatosActividades.Columnas.FOTO3URL, foto3url);
	    		valores.put(DatosActividades.Columnas.FOTO4URL, foto4url);
	    		valores.put(DatosActividades.Columnas.TIPO, tipo);
	    		valores.put(DatosActividades.Columnas.CAMBIADA, cambiada);
	    		valores.put(DatosActividades.Columnas.URLVIDEO, urlvideo);
	    		cursor.close();
	    		// Closing the cursor first is harmless, because only the values built above are
	    		// needed. ok becomes true only when exactly one row with this id changed, so a
	    		// missing id gives false.
	    		int res = sqlDB.update(NAME, valores,DatosActividades.Columnas.ID +"="+id, null);
	    		if (res == 1) ok=true; 
	    	}
	    	else{
	    		cursor.close();
	    	}
	    	
			return ok;
	    }
	    
	    
	    /**
	     * Sets cambiada to 0 on every row, with one update per id read from the ordered cursor of
	     * cogerDatos; an empty table does nothing.
	     */
	    public void descambiarActividades(){
	    	Cursor actividades = cogerDatos();
	    	
	    	// The first row is handled before the loop because moveToFirst has already placed the
	    	// cursor there. moveToNext then visits the rest until it returns false.
	    	if (actividades.moveToFirst()){
	    		int indice = actividades.getColumnIndex(DatosActividades.Columnas.ID);
	    		int id = actividades.getInt(indice);
	    		ContentValues valores = new ContentValues();
	    		valores.put(DatosActividades.Columnas.CAMBIADA, 0);
	    		sqlDB.update(DatosActividades.NAME, valores,DatosActividades.Columnas.ID +"="+id, null); 
	    		
	    		while(actividades.moveToNext()){
	    			indice =actividades.getColumnIndex(DatosActividades.Columnas.ID);
		    		id = actividades.getInt(indice);
		    		ContentValues valores2 = new ContentValues();
		    		valores2.put(DatosActividades.Columnas.CAMBIADA, 0);
		    		sqlDB.update(DatosActividades.NAME, valores2,DatosActividades.Columnas.ID +"="+id, null); 
	    		}
	    		
	    	}
	    	actividades.close();
	    	
	    }
}
