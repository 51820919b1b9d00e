/*
 * Stores and edits one row of settings in a SQLite table whose schema is built from the `Columnas`
 * names: a generated id, a bigint `idaplicacion`, a version and twenty integer fields. The caller
 * must run `CREATE_TABLE` on the database before passing it in. `insertar` adds a row and
 * `estaVacia` counts rows. Each `actualizar*` method reads the id of the first row returned by
 * `cogerDatos` and then updates that row by id. So every update assumes a row was inserted
 * earlier, and it fails quietly when the table is empty.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class InformacionAplicacion {

	/**
	 * Table name, shared by the DDL and every query, insert and update below.
	 */
	private static final String NAME = "InformacionAplicacion";
	/**
	 * Projection used by both `estaVacia` and `cogerDatos`. Every column in the DDL appears here,
	 * so a cursor from `cogerDatos` can read any field by name.
	 */
	private static final String[] COLUMNAS = new String[]{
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
		Columnas.ANONACIMIENTO,
    };

    /**
     * Column name constants. `BaseColumns` also brings in `_ID`, but this table's key is the `ID`
     * constant `"id"`, and `actualizar*` looks up that column.
     */
    public class Columnas implements BaseColumns{
    	public static final String ID = "id";
    	public static final String IDAPLICACION = "idaplicacion";
    	public static final String VERSION = "version";
    	public static final String ACTIVIDADES = "actividades";
    	public static final String ACTIVIDADESINMEDIATO = "actividadesinmediato";
    	/**
    	 * The stored column name is spelled with one "s" before "onido", so code must use this
    	 * constant and not a hand-typed name.
    	 */
    	public static final String ACTIVIDADESSONIDO = "actividadesonido";
    	public static final String INFORMACION = "informacion";
    	public static final String INFORMACIONINMEDIATO = "informacioninmediato";
    	public static final String INFORMACIONSONIDO = "informacionsonido";
    	public static final String ESQUELAS = "esquelas";
    	public static final String ESQUELASINMEDIATO = "esquelasinmediato";
    	public static final String ESQUELASSONIDO = "esquelassonido";
    	public static final String INTERESA = "interesa";
    	public static final String INTERESAINMEDIATO = "interesainmediato";
    	public static final String INTERESASONIDO = "interesasonido";
    	public static final String FAVORITOSALERTA24 = "favoritosalerta24";
    	public static final String FAVORITOSALERTA24SONIDO = "favoritosalerta24sonido";
    	public static final String FAVORITOSALERTA1 = "favoritosalerta1";
    	public static final String FAVORITOSALERTA1SONIDO = "favoritosalerta1sonido";
    	public static final String HOMBRE = "hombre";
    	public static final String MUJER = "mujer";
    	public static final String ANONACIMIENTO = "anonacimiento";
    }

    /**
     * Because of "if not exists", running this again on a database that already has the table
     * changes nothing. `id` autoincrements, so `insertar` never supplies it. The other columns
     * have no defaults or constraints.
     */
    public static final String CREATE_TABLE = "Create table if not exists "
		+ NAME
        + "("
		+ Columnas.ID + " integer primary key autoincrement, "
		+ Columnas.IDAPLICACION + " bigint, "
		+ Columnas.VERSION + " integer, "
		+ Columnas.ACTIVIDADES + " integer, "
		+ Columnas.ACTIVIDADESINMEDIATO + " integer, "
		+ Columnas.ACTIVIDADESSONIDO + " integer, "
		+ Columnas.INFORMACION + " integer, "
		+ Columnas.INFORMACIONINMEDIATO + " integer, "
		+ Columnas.INFORMACIONSONIDO + " integer, "
		+ Columnas.ESQUELAS + " integer, "
		+ Columnas.ESQUELASINMEDIATO + " integer, "
		+ Columnas.ESQUELASSONIDO + " integer, "
		+ Columnas.INTERESA + " integer, "
		+ Columnas.INTERESAINMEDIATO + " integer, "
		+ Columnas.INTERESASONIDO + " integer, "
		+ Columnas.FAVORITOSALERTA24 + " integer, "
		+ Columnas.FAVORITOSALERTA24SONIDO + " integer, "
		+ Columnas.FAVORITOSALERTA1 + " integer, "
		+ Columnas.FAVORITOSALERTA1SONIDO + " integer, "
		+ Columnas.HOMBRE + " integer, "
		+ Columnas.MUJER + " integer, "
		+ Columnas.ANONACIMIENTO + " integer "
		+ " ) ";


	/**
	 * Handle supplied by the caller. This class never opens or closes it.
	 */
	private SQLiteDatabase sqlDB;


	public InformacionAplicacion(SQLiteDatabase sqlDB)
	{
		this.sqlDB = sqlDB;
	}

	/**
	 * Runs the full query and reports true when it yields zero rows. It closes the cursor before
	 * returning, so the check holds no resources.
	 */
	public boolean estaVacia() {

		Cursor c = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);

		boolean vacia = c.getCount()==0;
		c.close();
		return vacia;
	}

	/**
	 * Returns an open cursor positioned before the first row, with no ordering, and the caller
	 * must close it. The `actualizar*` methods rely on this and take whichever row comes first.
	 */
	public Cursor cogerDatos()
	{
		return sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
	}

		/**
		 * Omits `id` so SQLite assigns it. `insert` returns the new row id, or -1 on error, so
		 * `>0` turns that into success or failure. It does not check for an existing row, so
		 * calling it twice leaves two rows, and the update methods only change one of them.
		 */
		public boolean insertar(long idaplicacion, int version, int actividades, int actividadesinmediato, int actividadessonido,
				int informacion, int informacioninmediato, int informacionsonido, int esquelas, int esquelasinmediato, int esquelassonido,
				int interesa, int interesainmediato, int interesasonido, int favoritosalerta24, int favoritosalerta24sonido,
				int favoritosalerta1, int favoritosalerta1sonido, int hombre, int mujer, int anonacimiento){
			ContentValues newValues = new ContentValues();
			newValues.put(Columnas.IDAPLICACION, idaplicacion);
			newValues.put(Columnas.VERSION, version);
			newValues.put(Columnas.ACTIVIDADES, actividades);
			newValues.put(Columnas.ACTIVIDADESINMEDIATO, actividadesinmediato);
			newValues.put(Columnas.ACTIVIDADESSONIDO, actividadessonido);
			newValues.put(Columnas.INFORMACION, informacion);
			newValues.put(Columnas.INFORMACIONINMEDIATO, informacioninmediato);
			newValues.put(Columnas.INFORMACIONSONIDO, informacionsonido);
			newValues.put(Columnas.ESQUELAS, esquelas);
			newValues.put(Columnas.ESQUELASINMEDIATO, esquelasinmediato);
			newValues.put(Columnas.ESQUELASSONIDO, esquelassonido);
			newValues.put(Columnas.INTERESA, interesa);
			newValues.put(Columnas.INTERESAINMEDIATO, interesainmediato);
			newValues.put(Columnas.INTERESASONIDO, interesasonido);
			newValues.put(Columnas.FAVORITOSALERTA24, favoritosalerta24);
			newValues.put(Columnas.FAVORITOSALERTA24SONIDO, favoritosalerta24sonido);
			newValues.put(Columnas.FAVORITOSALERTA1, favoritosalerta1);
			newValues.put(Columnas.FAVORITOSALERTA1SONIDO, favoritosalerta1sonido);
			newValues.put(Columnas.HOMBRE, hombre);
			newValues.put(Columnas.MUJER, mujer);
			newValues.put(Columnas.ANONACIMIENTO, anonacimiento);
			return sqlDB.insert(NAME, null, newValues)>0;
		}

		/**
		 * Overwrites every column except `id` and `idaplicacion` on the first row found. It
		 * returns true only when exactly one row changed, and false when the table is empty.
		 */
		public boolean actualizar(int version, int actividades, int actividadesinmediato, int actividadessonido,
				int informacion, int informacioninmediato, int informacionsonido, int esquelas, int esquelasinmediato, int esquelassonido,
				int interesa, int interesainmediato, int interesasonido, int favoritosalerta24, int favoritosalerta24sonido,
				int favoritosalerta1, int favoritosalerta1sonido, int hombre, int mujer, int anonacimiento)
		{
			boolean b = false;

			Cursor c = cogerDatos();
			// reset cursor to first position
			if (!c.moveToFirst() )
			{
				c.close();
			} else {
				// The id is read while the cursor is still open, because its data can't be read
				// after `c.close()`.
				int indice = c.getColumnIndex(Columnas.ID);
				int idexistente = c.getInt(indice);

				// Creo el registro a actualizar como objeto ContentValues
				ContentValues newValues = new ContentValues();
				newValues.put(Columnas.VERSION, version);
				newValues.put(Columnas.ACTIVIDADES, actividades);
				newValues.put(Columnas.ACTIVIDADESINMEDIATO, actividadesinmediato);
				newValues.put(Columnas.ACTIVIDADESSONIDO, actividadessonido);
				newValues.put(Columnas.INFORMACION, informacion);
				newValues.put(Columnas.INFORMACIONINMEDIATO, informacioninmediato);
				newValues.put(Columnas.INFORMACIONSONIDO, informacionsonido);
				newValues.put(Columnas.ESQUELAS, esquelas);
				newValues.put(Columnas.ESQUELASINMEDIATO, esquelasinmediato);
				newValues.put(Columnas.ESQUELASSONIDO, esquelassonido);
				newValues.put(Columnas.INTERESA, interesa);
				newValues.put(Columnas.INTERESAINMEDIATO, interesainmediato);
				newValues.put(Columnas.INTERESASONIDO, interesasonido);
				newValues.put(Columnas.FAVORITOSALERTA24, favoritosalerta24);
				newValues.put(Columnas.FAVORITOSALERTA24SONIDO, favoritosalerta24sonido);
				newValues.put(Columnas.FAVORITOSALERTA1, favoritosalerta1);
				newValues.put(Columnas.FAVORITOSALERTA1SONIDO, favoritosalerta1sonido);
				newValues.put(Columnas.HOMBRE, hombre);
				newValues.put(Columnas.MUJER, mujer);
				newValues.put(Columnas.ANONACIMIENTO, anonacimiento);
				c.close();

				// The WHERE clause concatenates the integer id, so no quoting or bind arguments
				// are needed. For an existing row `update` returns 1.
				int cuantos = sqlDB.update(NAME, newValues,
						Columnas.ID + "=" + idexistente, null);
				b=cuantos==1;
			}
			return b;
		}

		/**
		 * Same lookup as `actualizar`, but it writes only `idaplicacion`. The int argument is
		 * stored in the bigint column.
		 */
		public boolean actualizarIdAplicacion(int idaplicacion)
		{
			boolean b = false;

			Cursor c = cogerDatos();
			// reset cursor to first position
			if (!c.moveToFirst() )
			{
				c.close();
			} else {
				int indice = c.getColumnIndex(Columnas.ID);
				int idexistente = c.getInt(indice);

				// Creo el registro a actualizar como objeto ContentValues
				ContentValues newValues = new ContentValues();
				newValues.put(Columnas.IDAPLICACION, idaplicacion);
				c.close();

				int cuantos = sqlDB.update(NAME, newValues,
						Columnas.ID + "=" + idexistente, null);
				b=cuantos==1;
			}
			return b;
		}

		/**
		 * Same lookup as `actualizar`, but it writes only `version`, leaving every other field as
		 * it was.
		 */
		public boolean actualizarVersion(int version)
		{
			boolean b = false;

			Cursor c = cogerDatos();
			// reset cursor to first position
			if (!c.moveToFirst() )
			{
				c.close();
			} else {
				int indice = c.getColumnIndex(Columnas.ID);
				int idexistente = c.getInt(indice);

				// Creo el registro a actualizar como objeto ContentValues
				ContentValues newValues = new ContentValues();
				newValues.put(Columnas.VERSION, version);
				c.close();

				int cuantos = sqlDB.update(NAME, newValues,
						Columnas.ID + "=" + idexistente, null);
				b=cuantos==1;
			}
			return b;
		}
}
