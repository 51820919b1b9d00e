/*
 * Tracks notification state per activity in DatosNotificaciones, with two integer columns,
 * avisado24 and avisado2, next to the activity id. Rows can be looked up, deleted or rewritten
 * either by their own id or by idactividad. Single-row reads copy the columns into a Notificacion
 * bean, or return null when nothing matches.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.lorlavio.falces.beans.Notificacion;

public class DatosNotificaciones {
	
	
	private static final String NAME= "DatosNotificaciones";
	
	public class Columnas implements BaseColumns {
		public static final String ID="id";
		public static final String IDACTIVIDAD="idactividad";
		public static final String AVISADO24="avisado24";
		public static final String AVISADO2="avisado2";
					
	}	
	
	private static final String[] COLUMNAS = new String[]{Columnas.ID, Columnas.IDACTIVIDAD, Columnas.AVISADO24, Columnas.AVISADO2};
	
	
	public static final String CREATE_TABLE=
		"Create table if not exists "+NAME+"("+
			Columnas.ID+" integer primary key autoincrement, "+		
			Columnas.IDACTIVIDAD+" integer, "+
			Columnas.AVISADO24+" integer, "+
			Columnas.AVISADO2+" integer "+
		")";
		
	private SQLiteDatabase sqlDB;
		
	public DatosNotificaciones(SQLiteDatabase sql) {
	    sqlDB=sql;
		}
	
		//Devuelve true si está vacia la tabla de Datosnotificaciones
		public boolean estaVacia() {				
			Cursor c=sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
			boolean vacia=c.getCount()==0;
			c.close();
			return vacia;
			}
	
		
		/**
		 * id comes from autoincrement. Nothing stops a second row for the same activity.
		 */
		public boolean insertar(int idactividad,int avisado24,int avisado2) {
			boolean ok=false;
			ContentValues cv=new ContentValues();
			cv.put(Columnas.IDACTIVIDAD, idactividad);
			cv.put(Columnas.AVISADO24, avisado24);
			cv.put(Columnas.AVISADO2, avisado2);
			
			ok=sqlDB.insert(NAME, null, cv)>0;
			
			
			return ok;
			}
		
		
		public void borrarNotificacion(int idactividad) {
		
			// Deletes every row for that activity and ignores the count, so a missing activity is
			// silently a no-op.
			sqlDB.delete(NAME, Columnas.IDACTIVIDAD + "=" + idactividad, null);
			
			 
		}
		
		
		public Cursor cogerDatos() {
			// This overload adds a null limit, so all rows are returned unsorted. The caller
			// closes the cursor.
			return sqlDB.query(NAME, COLUMNAS, null, null, null, null, null, null);
		}
		
		/**
		 * Looks up the notification row's own id. It returns null when nothing matches, and the
		 * cursor is closed on both paths.
		 */
		public Notificacion cogerUnaNotificacion(int id) {
			Notificacion no;
			Cursor c=sqlDB.query(NAME, COLUMNAS, Columnas.ID + "=?", new String[] {String.valueOf(id)}, null, null, null);
	        if (c.moveToFirst()) {
				no=new Notificacion();
				int col=c.getColumnIndex(Columnas.ID);
				no.setId(c.getInt(col));
				col=c.getColumnIndex(Columnas.IDACTIVIDAD);
				no.setIdactividad(c.getInt(col));
				col=c.getColumnIndex(Columnas.AVISADO24);
				no.setAvisado24(c.getInt(col));
				col=c.getColumnIndex(Columnas.AVISADO2);
	        	no.setAvisado2(c.getInt(col));
	        	c.close();
			} else {
				c.close();
				no=null;
			}
			return no;
			
			
		}
		/**
		 * Same mapping as cogerUnaNotificacion but filtered by idactividad. If several rows share
		 * the activity, only the first returned is used.
		 */
		public Notificacion cogerUnaNotificacionPorActividad(int idActividad) {
			Notificacion no;
			Cursor c=sqlDB.query(NAME, COLUMNAS, Columnas.IDACTIVIDAD + "=?", new String[] {String.valueOf(idActividad)}, null, null, null);
	        if (c.moveToFirst()) {
				no=new Notificacion();
				int col=c.getColumnIndex(Columnas.ID);
				no.setId(c.getInt(col));
				col=c.getColumnIndex(Columnas.IDACTIVIDAD);
				no.setIdactividad(c.getInt(col));
				col=c.getColumnIndex(Columnas.AVISADO24);
				no.setAvisado24(c.getInt(col));
				col=c.getColumnIndex(Columnas.AVISADO2);
	        	no.setAvisado2(c.getInt(col));
	        	c.close();
			} else {
				c.close();
				no=null;
			}
			return no;
			
			
		}
		
		/**
		 * Deletes by row id, unlike borrarNotificacion, which deletes by activity. It is true only
		 * when a row was removed.
		 */
		public boolean eliminarNotificacion(int id) {
			String where=Columnas.ID+"="+id;
			int borrados=sqlDB.delete(NAME, where, null);
			
			return borrados>0;	
		}
		
		
		
		/**
		 * The cursor is used only to reject an empty table. The update then changes the row whose
		 * id matches, and the result is true only when exactly one row changed.
		 */
		public boolean actualizarNotificacion(int id, int idactividad, int avisado24, int avisado2) {
			boolean ok=false;
			Cursor c=cogerDatos();
			if (!c.moveToFirst()) {
				c.close();
				//Si estaba vacia no se puede actualizar nada
				ok=false;
			} else {
				//Si no estaba vacia se actualiza la fila con ese id
				
				ContentValues cv=new ContentValues();
				cv.put(Columnas.ID, id);
				cv.put(Columnas.IDACTIVIDAD, idactividad);
				cv.put(Columnas.AVISADO24, avisado24);
				cv.put(Columnas.AVISADO2, avisado2);
				c.close();
				String where=Columnas.ID+"="+id;
				ok=sqlDB.update(NAME, cv, where, null)==1;
					
			}
			return ok;
			
		}

}
