/*
 * Keeps a set of usage counters in one row of a SQLite table over a database handle that the
 * caller supplies. iniciar inserts the row with every counter at zero, and estaVacia tells whether
 * any row exists yet. Each actualizar method reads the first row through cogerDatos, adds one to a
 * single column and writes it back by its id. vaciarEstadisticas sets all nine counters back to
 * zero on that same row. Every method reads only the first row the query returns, with no ordering
 * given, so the counters are meant to live in a single row.
 */
package com.lorlavio.murchante;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class Estadisticas {
	
	 // Variable para manejar la base de datos
		private SQLiteDatabase sqlDB;
		
	 // --- 1- Declaramos un nombre que identifica a la tabla  ---
	 private static final String NAME = "Estadisticas";
	 // --- 2- Declaramos el patron de las columnas de la tabla ---
	    public class Columnas implements BaseColumns {
	    	/**
	    	 * Every update matches on this column in its where clause; CREATE_TABLE makes it an
	    	 * autoincrement primary key, so iniciar never sets it.
	    	 */
	    	public static final String ID = "id";
	    	public static final String VECESARRANCA = "vecesarranca";
	    	public static final String VECESMOSTRADOANUNCIO = "vecesmostradoanuncio";
	    	public static final String VECESPINCHADOANUNCIO = "vecespinchadoanuncio";
	    	public static final String VECESPINCHADOANUNCIOGRANDE = "vecespinchadoanunciogrande";
	    	public static final String VECESUSUARIOAMPLIAMODULO1 = "vecesusuarioampliamodulo1";
	    	public static final String VECESUSUARIOAMPLIAMODULO2 = "vecesusuarioampliamodulo2";
	    	public static final String VECESUSUARIOAMPLIAMODULO3 = "vecesusuarioampliamodulo3";
	    	public static final String VECESUSUARIOAMPLIAMODULO4 = "vecesusuarioampliamodulo4";
	    	public static final String VECESUSUARIOMARCAFAVORITO = "vecesusuariomarcafavorito";
	    }
	    
	    // Array con las columnas de la tabla
		private static final String[] COLUMNAS = { Columnas.ID,
			Columnas.VECESARRANCA, Columnas.VECESMOSTRADOANUNCIO, Columnas.VECESPINCHADOANUNCIO, 
			Columnas.VECESPINCHADOANUNCIOGRANDE, Columnas.VECESUSUARIOAMPLIAMODULO1, Columnas.VECESUSUARIOAMPLIAMODULO2,
			Columnas.VECESUSUARIOAMPLIAMODULO3, Columnas.VECESUSUARIOAMPLIAMODULO4, Columnas.VECESUSUARIOMARCAFAVORITO};	    
	    
		// SQL para crear la tabla de la base de datos
		public static final String CREATE_TABLE = "Create table if not exists " + NAME
				+ "(" + Columnas.ID + " integer primary key autoincrement, "
				+ Columnas.VECESARRANCA + " integer, " + Columnas.VECESMOSTRADOANUNCIO + " integer, " +
				Columnas.VECESPINCHADOANUNCIO + " integer, "
			   + Columnas.VECESPINCHADOANUNCIOGRANDE + " integer, "
				+ Columnas.VECESUSUARIOAMPLIAMODULO1 + " integer, "
				+ Columnas.VECESUSUARIOAMPLIAMODULO2 + " integer, " 
			   + Columnas.VECESUSUARIOAMPLIAMODULO3 + " integer, " 
				+ Columnas.VECESUSUARIOAMPLIAMODULO4 + " integer, "
				+ Columnas.VECESUSUARIOMARCAFAVORITO + " integer " + ") ";
		
		// Constructor
		public Estadisticas(SQLiteDatabase sqlDB) {
		// The handle is only stored; nothing in this class opens or closes it, so the caller owns
		// its lifetime.
		this.sqlDB = sqlDB;
		}
		
		/**
		 * Indica si la tabla Estadisticas no tiene ninguna fila
		 *
		 * @return true si la tabla esta vacia
		 */
		public boolean estaVacia() {
		// With no selection this returns every row; only the count is used, so the result is true
		// only when no counter row has been inserted yet.
		Cursor c = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		boolean vacia = c.getCount() == 0;
		// The cursor is closed before returning so that each call does not leave one open.
		c.close();
		return vacia;
		}
		
		/**
		 * Inserts a new row with all nine counters at 0. It does not check for an existing row, so
		 * calling it when estaVacia is false adds a second row that the actualizar methods never
		 * reach.
		 */
		public boolean iniciar(){
			
			ContentValues valores = new ContentValues();
			valores.put(Columnas.VECESARRANCA, 0);
			valores.put(Columnas.VECESMOSTRADOANUNCIO, 0);
			valores.put(Columnas.VECESPINCHADOANUNCIO, 0);
			valores.put(Columnas.VECESPINCHADOANUNCIOGRANDE, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO1, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO2, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO3, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO4, 0);
			valores.put(Columnas.VECESUSUARIOMARCAFAVORITO, 0);
			
			// insert returns the new rowid, or -1 on error; autoincrement ids start at 1, so the
			// test below turns a successful insert into true and -1 into false.
			long resultado = sqlDB.insert(Estadisticas.NAME, null, valores);
			return resultado > 0; 
		}

		/**
		 * Sentencia select * from Estadisticas
		 * Devolvemos un cursor con todos los datos
		 * 
		 * @return
		 */
		public Cursor cogerDatos() {
			// The cursor is returned open and the caller must close it; every method in this class
			// closes it on both the found and the empty branch.
			return sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
		}	
		
		/**
		 * Adds one to vecesarranca. For example, if the first row is id 1 with vecesarranca 4, it
		 * runs an update setting 5 where "id=1" and returns true when exactly one row changed. It
		 * returns false on an empty table, where there is nothing to increment.
		 */
		public boolean actualizarVecesArranca(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESARRANCA);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				// There is no bound, so Java int arithmetic wraps to a negative value once the
				// counter reaches Integer.MAX_VALUE.
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESARRANCA, aux);
				
				// The value and id are already copied into locals, so the cursor can be closed
				// before the write.
				c.close();
				// The id is an int, so it is concatenated straight into the clause, giving "id=1",
				// and no whereArgs are needed.
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				// Empty table: the cursor is still closed and false is returned.
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecesmostradoanuncio by the same read, increment and write-by-id steps as
		 * actualizarVecesArranca. It returns false when the table has no row.
		 */
		public boolean actualizarVecesMostradoAnuncio(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESMOSTRADOANUNCIO);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESMOSTRADOANUNCIO, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecespinchadoanuncio on the first row and returns true only if the update
		 * touched exactly one row.
		 */
		public boolean actualizarVecesPinchadoAnuncio(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESPINCHADOANUNCIO);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESPINCHADOANUNCIO, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecespinchadoanunciogrande; the other counters in the row are left unchanged
		 * because only this column goes into the ContentValues.
		 */
		public boolean actualizarVecesPinchadoAnuncioGrande(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESPINCHADOANUNCIOGRANDE);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESPINCHADOANUNCIOGRANDE, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecesusuarioampliamodulo1, following the same read, increment and write
		 * pattern.
		 */
		public boolean actualizarVecesUsuarioAmpliaModulo1(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO1);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESUSUARIOAMPLIAMODULO1, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecesusuarioampliamodulo2, following the same read, increment and write
		 * pattern.
		 */
		public boolean actualizarVecesUsuarioAmpliaModulo2(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO2);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESUSUARIOAMPLIAMODULO2, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecesusuarioampliamodulo3, following the same read, increment and write
		 * pattern.
		 */
		public boolean actualizarVecesUsuarioAmpliaModulo3(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO3);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESUSUARIOAMPLIAMODULO3, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecesusuarioampliamodulo4, following the same read, increment and write
		 * pattern.
		 */
		public boolean actualizarVecesUsuarioAmpliaModulo4(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO4);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESUSUARIOAMPLIAMODULO4, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
		
		/**
		 * Adds one to vecesusuariomarcafavorito, following the same read, increment and write
		 * pattern.
		 */
		public boolean actualizarVecesUsuarioMarcaFavorito(){
			Cursor c;
			int aux;
			int idcolumna;
			boolean actualizado = false;
			
			c = cogerDatos();
			if (c.moveToFirst()){
				idcolumna = c.getColumnIndex(Columnas.VECESUSUARIOMARCAFAVORITO);
				aux = c.getInt(idcolumna);

				idcolumna = c.getColumnIndex(Columnas.ID);
				int id = c.getInt(idcolumna);
				
				aux++;
				
				ContentValues valores = new ContentValues();
				valores.put(Columnas.VECESUSUARIOMARCAFAVORITO, aux);
				
				c.close();
				int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
				actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
	
		/**
		 * Sets all nine counters of the first row to 0 but keeps the row and its id, so the
		 * actualizar methods keep working afterwards. It returns false when there is no row to
		 * reset.
		 */
		public boolean vaciarEstadisticas(){
			Cursor c;
			boolean actualizado = false;
			int idcolumna;
			
			c = cogerDatos();
			if (c.moveToFirst()){
			
			idcolumna = c.getColumnIndex(Columnas.ID);
			int id = c.getInt(idcolumna);
			
			ContentValues valores = new ContentValues();
			valores.put(Columnas.VECESARRANCA, 0);
			valores.put(Columnas.VECESMOSTRADOANUNCIO, 0);
			valores.put(Columnas.VECESPINCHADOANUNCIO, 0);
			valores.put(Columnas.VECESPINCHADOANUNCIOGRANDE, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO1, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO2, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO3, 0);
			valores.put(Columnas.VECESUSUARIOAMPLIAMODULO4, 0);
			valores.put(Columnas.VECESUSUARIOMARCAFAVORITO, 0);
			
			c.close();
			// A single update writes all nine columns at once, so the counters are reset together
			// rather than one by one.
			int filas = sqlDB.update(NAME, valores, Columnas.ID + "=" + id, null); 
			actualizado = (filas == 1);
			}else{
				c.close();
			}
			return actualizado;
		}
}
