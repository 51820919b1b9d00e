/*
 * Keeps application settings in one SQLite table: a bigint application id, a version number and a
 * set of integer columns. The caller passes in an already open SQLiteDatabase, and CREATE_TABLE is
 * the schema to run on it. COLUMNAS is the projection every read uses, and Columnas holds the
 * names that the schema, the projection and the ContentValues keys are all built from. estaVacia
 * and cogerDatos read the whole table, and insertar adds a row. actualizar, actualizarIdAplicacion
 * and actualizarVersion each read the table first, take the id of the first row the cursor returns
 * and update only that row; they return false when the table is empty.
 */
package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class InformacionAplicacion {

	private static final String NAME = "InformacionAplicacion";
	/**
	 * Because of if not exists, running this on a database that already has the table does nothing
	 * instead of failing. The id column is the autoincrement key the update methods match on. No
	 * other column has a default, so any column left out of an insert is stored as null.
	 */
	public static final String CREATE_TABLE =
		    "Create table if not exists "+NAME+
		    "("+
		    Columnas.ID+" integer primary key autoincrement, "+
		    Columnas.IDAPLICACION+" bigint, "+
		    Columnas.VERSION+" integer, "+
		    Columnas.ACTIVIDADES+" integer, "+
		    Columnas.ACTIVIDADESINMEDIATO+" integer, "+
		    Columnas.ACTIVIDADESSONIDO+" integer, "+
		    Columnas.INFORMACION+" integer, "+
		    Columnas.INFORMACIONINMEDIATO+" integer, "+
		    Columnas.INFORMACIONSONIDO+" integer, "+
		    Columnas.ESQUELAS+" integer, "+
		    Columnas.ESQUELASINMEDIATO+" integer, "+
		    Columnas.ESQUELASSONIDO+" integer, "+
		    Columnas.INTERESA+" integer, "+
		    Columnas.INTERESAINMEDIATO+" integer, "+
		    Columnas.INTERESASONIDO+" integer, "+
		    Columnas.FAVORITOSALERTA24+" integer, "+
		    Columnas.FAVORITOSALERTA24SONIDO+" integer, "+
		    Columnas.FAVORITOSALERTA1+" integer, "+
		    Columnas.FAVORITOSALERTA1SONIDO+" integer, "+
		    Columnas.HOMBRE+" integer, "+
		    Columnas.MUJER+" integer, "+
		    Columnas.ANONACIMIENTO+" integer "+
			" ) " ;
	
	/**
	 * Projection for both queries. Every method looks columns up by name with getColumnIndex, so
	 * changing the order here does not change what they read.
	 */
	private static final String[] COLUMNAS = new String[] {
			Columnas.ID,
			Columnas.IDAPLICACION,
			Columnas.VERSION,
			Columnas.ACTIVIDADES,
			Columnas.ACTIVIDADESINMEDIATO,
			Columnas.ACTIVIDADESSONIDO,
			Columnas.INFORMACION,
			Columnas.INFORMACIONINMEDIATO,
			Columnas.INFORMACIONSONIDO,
			Columnas.ESQUELAS,
			Columnas.ESQUELASINMEDIATO,
			Columnas.ESQUELASSONIDO,
			Columnas.INTERESA,
			Columnas.INTERESAINMEDIATO,
			Columnas.INTERESASONIDO,
			Columnas.FAVORITOSALERTA24,
			Columnas.FAVORITOSALERTA24SONIDO,
			Columnas.FAVORITOSALERTA1,
			Columnas.FAVORITOSALERTA1SONIDO,
			Columnas.HOMBRE,
			Columnas.MUJER,
			Columnas.ANONACIMIENTO
			};
	
	/**
	 * Column names shared by the schema, the projection and every ContentValues key. The key
	 * column is named id, not the inherited _ID. Renaming a value here does not change a table
	 * that already exists, because CREATE_TABLE only runs when the table is absent.
	 */
	public class Columnas implements BaseColumns {
		public static final String ID = "id" ;
		public static final String IDAPLICACION = "idaplicacion" ;
		public static final String VERSION = "version" ;
		public static final String ACTIVIDADES =  "actividades" ;
		public static final String ACTIVIDADESINMEDIATO =  "actividadesinmediato" ;
		public static final String ACTIVIDADESSONIDO =  "actividadesonido" ;
		public static final String INFORMACION =  "informacion" ;
		public static final String INFORMACIONINMEDIATO =  "informacioninmediato" ;
		public static final String INFORMACIONSONIDO =  "informacionsonido" ;
		public static final String ESQUELAS =  "esquelas" ;
		public static final String ESQUELASINMEDIATO =  "esquelasinmediato" ;
		public static final String ESQUELASSONIDO =  "esquelassonido" ;
		public static final String INTERESA =  "interesa" ;
		public static final String INTERESAINMEDIATO =  "interesainmediato" ;
		public static final String INTERESASONIDO =  "interesasonido" ;
		public static final String FAVORITOSALERTA24 =  "favoritosalerta24" ;
		public static final String FAVORITOSALERTA24SONIDO =  "favoritosalerta24sonido" ;
		public static final String FAVORITOSALERTA1 =  "favoritosalerta1" ;
		public static final String FAVORITOSALERTA1SONIDO =  "favoritosalerta1sonido" ;
		public static final String HOMBRE =  "hombre" ;
		public static final String MUJER =  "mujer" ;
		public static final String ANONACIMIENTO =  "anonacimiento" ;
	}
	
	/**
	 * Owned by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase sqlDB;
	

	public InformacionAplicacion(SQLiteDatabase sqlDB) {
		this.sqlDB = sqlDB;
	}
	
	/**
	 * Queries every row only to count them, and closes the cursor itself before returning.
	 */
	public boolean estaVacia() 
	{
		Cursor cursor = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		
		boolean vacia = cursor.getCount()==0;
		cursor.close();
		return vacia; 
	}
	
	/**
	 * Returns an open cursor over every row, and the caller must close it. There is no ORDER BY,
	 * so SQLite decides which row comes first, and the update methods act on that first row.
	 */
	public Cursor cogerDatos() 
	{
		Cursor cursor = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		return cursor; 
	}
	
	public boolean insertar(long idaplicacion, int version, int actividades, int actividadesinmediato, int actividadessonido, 
			  int informacion,int informacioninmediato,int informacionsonido,int esquelas,int esquelasinmediato,int esquelassonido,int interesa,int interesainmediato,int interesasonido, 
			  int favoritosalerta24,int favoritosalerta24sonido,int favoritosalerta1,int favoritosalerta1sonido,
			  int hombre, int mujer, int anonacimiento) 
	{
		ContentValues values = new ContentValues();
		values.put(Columnas.IDAPLICACION, idaplicacion);
		values.put(Columnas.VERSION, version);
		values.put(Columnas.ACTIVIDADES, actividades);
		values.put(Columnas.ACTIVIDADESINMEDIATO, actividadesinmediato);
		values.put(Columnas.ACTIVIDADESSONIDO, actividadessonido);
		values.put(Columnas.INFORMACION, informacion);
		values.put(Columnas.INFORMACIONINMEDIATO, informacioninmediato);
		values.put(Columnas.INFORMACIONSONIDO, informacionsonido);
		values.put(Columnas.ESQUELAS, esquelas);
		values.put(Columnas.ESQUELASINMEDIATO, esquelasinmediato);
		values.put(Columnas.ESQUELASSONIDO, esquelassonido);
		values.put(Columnas.INTERESA, interesa);
		values.put(Columnas.INTERESAINMEDIATO, interesainmediato);
		values.put(Columnas.INTERESASONIDO, interesasonido);
		values.put(Columnas.FAVORITOSALERTA24, favoritosalerta24);
		values.put(Columnas.FAVORITOSALERTA24SONIDO, favoritosalerta24sonido);
		values.put(Columnas.FAVORITOSALERTA1, favoritosalerta1);
		values.put(Columnas.FAVORITOSALERTA1SONIDO, favoritosalerta1sonido);
		values.put(Columnas.HOMBRE, hombre);
		values.put(Columnas.MUJER, mujer);
		values.put(Columnas.ANONACIMIENTO, anonacimiento);
		
	    // insert returns the new row id, or -1 on failure. Autoincrement ids start at 1, so every
	    // successful insert gives a value above 0. Nothing here checks estaVacia, so calling
	    // insertar twice leaves two rows.
	    return sqlDB.insert(NAME, null, values) > 0;
	}
	
	public boolean actualizar(int version, int actividades, int actividadesinmediato, int actividadessonido, 
							  int informacion,int informacioninmediato,int informacionsonido,int esquelas,int esquelasinmediato,int esquelassonido,int interesa,int interesainmediato,int interesasonido, 
							  int favoritosalerta24,int favoritosalerta24sonido,int favoritosalerta1,int favoritosalerta1sonido,
							  int hombre, int mujer, int anonacimiento)
	{
		boolean resul = false;
		// Only the row this cursor puts first is updated, so the table is meant to hold a single
		// row.
		Cursor respuestaDevuelta = this.cogerDatos();
		
		// On an empty table moveToFirst returns false, so nothing is written and the cursor is
		// closed before returning false.
		if (!respuestaDevuelta.moveToFirst()) 
		{
			respuestaDevuelta.close();
			return false;
		} 
		else 
		{
			int aux = respuestaDevuelta.getColumnIndex(Columnas.ID);
			int idexistente = respuestaDevuelta.getInt(aux);

			// idaplicacion is not put in values, so the stored application id stays as it was.
			ContentValues values = new ContentValues();

			values.put(Columnas.VERSION, version);
			values.put(Columnas.ACTIVIDADES, actividades);
			values.put(Columnas.ACTIVIDADESINMEDIATO, actividadesinmediato);
			values.put(Columnas.ACTIVIDADESSONIDO, actividadessonido);
			values.put(Columnas.INFORMACION, informacion);
			values.put(Columnas.INFORMACIONINMEDIATO, informacioninmediato);
			values.put(Columnas.INFORMACIONSONIDO, informacionsonido);
			values.put(Columnas.ESQUELAS, esquelas);
			values.put(Columnas.ESQUELASINMEDIATO, esquelasinmediato);
			values.put(Columnas.ESQUELASSONIDO, esquelassonido);
			values.put(Columnas.INTERESA, interesa);
			values.put(Columnas.INTERESAINMEDIATO, interesainmediato);
			values.put(Columnas.INTERESASONIDO, interesasonido);
			values.put(Columnas.FAVORITOSALERTA24, favoritosalerta24);
			values.put(Columnas.FAVORITOSALERTA24SONIDO, favoritosalerta24sonido);
			values.put(Columnas.FAVORITOSALERTA1, favoritosalerta1);
			values.put(Columnas.FAVORITOSALERTA1SONIDO, favoritosalerta1sonido);
			values.put(Columnas.HOMBRE, hombre);
			values.put(Columnas.MUJER, mujer);
			values.put(Columnas.ANONACIMIENTO, anonacimiento);
			
			// The id has already been read, so the cursor can be closed before the update runs.
			respuestaDevuelta.close();

			// update returns the number of rows it matched. Because id is the primary key, that
			// number is 1 only when the row still exists, and only then is the result true.
			resul = sqlDB.update(NAME, values, Columnas.ID + "=" + idexistente, null) == 1;
		}
		return resul;
	}
	
	/**
	 * Uses the same first-row lookup as actualizar but writes only idaplicacion, leaving every
	 * other column unchanged. Returns false on an empty table.
	 */
	public boolean actualizarIdAplicacion(int idaplicacion)
	{
		boolean resul = false;
		Cursor respuestaDevuelta = this.cogerDatos();
		
		if (!respuestaDevuelta.moveToFirst()) 
		{
			respuestaDevuelta.close();
		} 
		else 
		{
			int aux = respuestaDevuelta.getColumnIndex(Columnas.ID);
			int idexistente = respuestaDevuelta.getInt(aux);

			ContentValues values = new ContentValues();

			values.put(Columnas.IDAPLICACION, idaplicacion);
			
			respuestaDevuelta.close();

			resul = sqlDB.update(NAME, values, Columnas.ID + "=" + idexistente, null) == 1;
		}
		return resul;
	}
	
	/**
	 * Uses the same pattern and writes only the version column. For example, with one row of id 1,
	 * a call with 3 runs an update where id=1 and returns true.
	 */
	public boolean actualizarVersion(int version)
	{
		boolean resul = false;
		Cursor respuestaDevuelta = this.cogerDatos();
		
		if (!respuestaDevuelta.moveToFirst()) 
		{
			respuestaDevuelta.close();
		} 
		else 
		{
			int aux = respuestaDevuelta.getColumnIndex(Columnas.ID);
			int idexistente = respuestaDevuelta.getInt(aux);
			
			

			ContentValues values = new ContentValues();

			values.put(Columnas.VERSION, version);
			
			respuestaDevuelta.close();

			resul = sqlDB.update(NAME, values, Columnas.ID + "=" + idexistente, null) == 1;
		}
		return resul;
	}

}
