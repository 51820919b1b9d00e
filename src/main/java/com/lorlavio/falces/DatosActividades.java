/*
 * Stores and reads activity records in the SQLite table DatosActividades through a database handle
 * passed in by the caller. Writes turn each Date into two text columns, a yyyy-MM-dd date and an
 * HH:mm:ss time. Reads parse those texts back into a DatosActividad bean, or return a cursor
 * sorted by date and then time. Updates and deletes find a row by its id. descambiarActividades
 * resets the cambiada column on every row. The other classes here use NAME and Columnas to join
 * and match favourites by activity id.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorlavio.falces.beans.DatosActividad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatosActividades {
	
	public static final String NAME= "DatosActividades";  
	
	public class Columnas implements BaseColumns {
		public static final String ID="id";
		public static final String FECHA="fecha";
		public static final String HORA="hora";
		public static final String TITULO="titulo";
		public static final String TEXTO="texto";
		public static final String LUGAR="lugar";
		public static final String ORGANIZA="organiza";
		public static final String FOTO1URL="foto1url";
		public static final String FOTO2URL="foto2url";
		public static final String FOTO3URL="foto3url";
		public static final String FOTO4URL="foto4url";
		public static final String TIPO="tipo";
		public static final String CAMBIADA="cambiada";
		public static final String URLVIDEO="urlvideo";
					
	}	
	
	/**
	 * Used as the projection by every query in this class, so each cursor from cogerDatos carries
	 * all 14 schema columns.
	 */
	private static final String[] COLUMNAS=new String[]{Columnas.ID,Columnas.FECHA, 
		Columnas.HORA, Columnas.TITULO, Columnas.TEXTO, Columnas.LUGAR, Columnas.ORGANIZA,
		Columnas.FOTO1URL, Columnas.FOTO2URL, Columnas.FOTO3URL, Columnas.FOTO4URL,
		Columnas.TIPO, Columnas.CAMBIADA, Columnas.URLVIDEO};
	
	
	/**
	 * Because of "if not exists" the statement can run on every open without error. id is
	 * autoincrement, but insertar always passes an explicit id, so stored rows keep the caller's
	 * ids.
	 */
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+		
			Columnas.FECHA +" date, "+
			Columnas.HORA +" time, "+
			Columnas.TITULO +" varchar(150), "+
			Columnas.TEXTO +" longtext, "+
			Columnas.LUGAR+" varchar(150), "+
			Columnas.ORGANIZA +" varchar(150), "+
			Columnas.FOTO1URL+" varchar(150), "+
			Columnas.FOTO2URL+" varchar(150), "+
			Columnas.FOTO3URL+" varchar(150), "+
			Columnas.FOTO4URL+" varchar(150), "+
			Columnas.TIPO+" varchar(50), "+
			Columnas.CAMBIADA+" integer, "+
			Columnas.URLVIDEO+" varchar(200) "+ 
		")";
    /**
     * Adds only urlvideo, the last column of CREATE_TABLE. It applies only to a table built
     * without that column, because SQLite rejects adding a column that already exists.
     */
    public static final String MODIFICAR_TABLE = 
    		"ALTER TABLE "+NAME+" ADD "+Columnas.URLVIDEO+" varchar(200);";
		
	/**
	 * The handle is supplied by the caller and is never opened or closed here.
	 */
	private SQLiteDatabase sqlDB;
	
	public DatosActividades(SQLiteDatabase sql) {
	    sqlDB=sql;
		}
	
		//Devuelve true si está vacia la tabla de DatosActividades
		public boolean estaVacia() {				
			// Reads every row only to count them. The cursor is closed before the result is
			// returned.
			Cursor c=sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
		
		/**
		 * Inserts one row under the given id and returns true when SQLite reports a new row id. A
		 * second insert with the same id breaks the primary key, so insert returns -1 and this
		 * method returns false.
		 */
		public boolean insertar(int id, Date fecha, Date hora, String titulo, String texto, String lugar,
							String organiza, String foto1url, String foto2url, String foto3url,
							String foto4url, String tipo, int cambiada, String urlvideo) {
			boolean ok=false;
			// Both patterns are zero-padded and fixed-width, so text order matches time order, and
			// cogerDatos relies on that. For example, "09:05:00" sorts before "18:30:00" because
			// '0' < '1'.
			SimpleDateFormat dateF=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateH=new SimpleDateFormat("HH:mm:ss");
			ContentValues cv=new ContentValues();
			cv.put(Columnas.ID, id);	
			cv.put(Columnas.FECHA, dateF.format(fecha));
			cv.put(Columnas.HORA, dateH.format(hora));
			cv.put(Columnas.TITULO, titulo);
			cv.put(Columnas.TEXTO, texto);
			cv.put(Columnas.LUGAR, lugar);
			cv.put(Columnas.ORGANIZA, organiza);
			cv.put(Columnas.FOTO1URL, foto1url);
			cv.put(Columnas.FOTO2URL, foto2url);
			cv.put(Columnas.FOTO3URL, foto3url);
			cv.put(Columnas.FOTO4URL, foto4url);
			cv.put(Columnas.TIPO, tipo);
			cv.put(Columnas.CAMBIADA, cambiada);
			cv.put(Columnas.URLVIDEO, urlvideo);
			
			ok=sqlDB.insert(NAME, null, cv)>0;
			
			
			return ok;
			}
	
		/**
		 * Sorts by fecha and then by hora as text, which is chronological because of the fixed
		 * formats. The caller owns the returned cursor and must close it.
		 */
		public Cursor cogerDatos() {
			return sqlDB.query(NAME, COLUMNAS, null, null, null, null, Columnas.FECHA+ " ASC, "  + Columnas.HORA + " ASC");
		}
		
		/**
		 * Rebuilds a DatosActividad from the row whose id matches, or returns null when no row
		 * matches. Columns are found by name, so their order in COLUMNAS does not matter here.
		 */
		public DatosActividad cogerUnaActividad(int id) {
			DatosActividad da;
			String [] where=new String[1];
			where[0]=String.valueOf(id);
			String colWhere=Columnas.ID+"=?";
			Date f;
	        Cursor c=sqlDB.query(NAME, COLUMNAS, colWhere, where, null, null, null);
	        // id is the primary key, so at most one row can match and only the first is read.
	        if (c.moveToFirst()) {
				da=new DatosActividad();
				SimpleDateFormat dateF=new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat dateH=new SimpleDateFormat("HH:mm:ss");
				int col=c.getColumnIndex(Columnas.ID);
				da.setId(c.getInt(col));
				col=c.getColumnIndex(Columnas.FECHA);
				// If the stored text does not match yyyy-MM-dd, the stack trace is printed, fecha
				// stays unset on the bean, and reading continues.
				try {
					f=dateF.parse(c.getString(col));
					da.setFecha(f);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				col=c.getColumnIndex(Columnas.HORA);
				try {
					f=dateH.parse(c.getString(col));
					da.setHora(f);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				col=c.getColumnIndex(Columnas.TITULO);
				da.setTitulo(c.getString(col));
				col=c.getColumnIndex(Columnas.TEXTO);
				da.setTexto(c.getString(col));
				col=c.getColumnIndex(Columnas.LUGAR);
				da.setLugar(c.getString(col));
				col=c.getColumnIndex(Columnas.ORGANIZA);
				da.setOrganiza(c.getString(col));
				col=c.getColumnIndex(Columnas.FOTO1URL);
				da.setFoto1url(c.getString(col));
				col=c.getColumnIndex(Columnas.FOTO2URL);
				da.setFoto2url(c.getString(col));
				col=c.getColumnIndex(Columnas.FOTO3URL);
				da.setFoto3url(c.getString(col));
				col=c.getColumnIndex(Columnas.FOTO4URL);
				da.setFoto4url(c.getString(col));
				col=c.getColumnIndex(Columnas.TIPO);
				da.setTipo(c.getString(col));
				col=c.getColumnIndex(Columnas.CAMBIADA);
	        	da.setCambiada(c.getInt(col));
	        	col=c.getColumnIndex(Columnas.URLVIDEO);
	        	da.setUrlvideo(c.getString(col));
	        	
	        	// The cursor is closed on both branches before the return.
	        	c.close();
			} else {
				c.close();
				da=null;
			}
			
			return da;
		}
		
		/**
		 * Returns true only when a row with that id existed and was deleted.
		 */
		public boolean eliminarActividad(int id) {
			String where=Columnas.ID+"="+id;
			int borrados=sqlDB.delete(NAME, where, null);
			
			return borrados>0;	
		}
		
		
		
		/**
		 * Overwrites every column of the row with this id. It returns false when the table is
		 * empty or no row has that id.
		 */
		public boolean actualizarActividad(int id, Date fecha, Date hora, String titulo,
											String texto, String lugar, String organiza,
											String foto1url, String foto2url, String foto3url,
											String foto4url, String tipo, int cambiada, String urlvideo) {
			boolean ok=false;
			// The cursor only checks whether the table has rows; none of its data is used.
			Cursor c=cogerDatos();
			if (!c.moveToFirst()) {
				c.close();
				//Si estaba vacia no se puede actualizar nada
				ok=false;
			} else {
				//Si no estaba vacia se actualiza la fila con ese id
				SimpleDateFormat dateF=new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat dateH=new SimpleDateFormat("HH:mm:ss");
				ContentValues cv=new ContentValues();
				// id is written with the same value the where clause matches, so the row keeps its
				// key.
				cv.put(Columnas.ID, id);	
				cv.put(Columnas.FECHA, dateF.format(fecha));
				cv.put(Columnas.HORA, dateH.format(hora));
				cv.put(Columnas.TITULO, titulo);
				cv.put(Columnas.TEXTO, texto);
				cv.put(Columnas.LUGAR, lugar);
				cv.put(Columnas.ORGANIZA, organiza);
				cv.put(Columnas.FOTO1URL, foto1url);
				cv.put(Columnas.FOTO2URL, foto2url);
				cv.put(Columnas.FOTO3URL, foto3url);
				cv.put(Columnas.FOTO4URL, foto4url);
				cv.put(Columnas.TIPO, tipo);
				cv.put(Columnas.CAMBIADA, cambiada);
				cv.put(Columnas.URLVIDEO, urlvideo);
				c.close();
				String where=Columnas.ID+"="+id;
				// update returns the number of rows changed, so the result is true only when
				// exactly the one row with this id was rewritten.
				ok=sqlDB.update(NAME, cv, where, null)==1;
		
			}
			return ok;
			
		}
		
		
		//PONER TODO CAMBIADA A 0
		public void descambiarActividades(){
			int id;
			Cursor c=cogerDatos();
			if (c.moveToFirst()){
				int col=c.getColumnIndex(Columnas.ID);
				id=c.getInt(col);
				ContentValues cv=new ContentValues();
				cv.put(Columnas.CAMBIADA,0);
				sqlDB.update(NAME, cv, Columnas.ID+"="+id, null);

				// The first row is handled before the loop because moveToFirst has already placed
				// the cursor on it.
				while(c.moveToNext()){
				col=c.getColumnIndex(Columnas.ID);
				id=c.getInt(col);
				ContentValues cv2=new ContentValues();
				cv2.put(Columnas.CAMBIADA,0);
				sqlDB.update(NAME, cv2, Columnas.ID+"="+id, null);
				}
			}
			c.close();
			
		}
}
