/*
 * Keeps a set of usage counters in a SQLite table meant to hold a single row, running its SQL on a
 * database handle passed in by the caller. CREATE_TABLE defines the table, estaVacia tells whether
 * any row exists, and iniciar inserts the row with every counter at 0. That insert has to happen
 * before any increment, because each actualizar method and vaciarEstadisticas work on the first
 * row returned by cogerDatos and return false when there is none. Each increment reads the value,
 * adds one in Java and writes it back keyed on that row's id, and vaciarEstadisticas writes 0 to
 * all nine counters of the same row.
 */
package com.lorlavio.falces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class Estadisticas {

    /**
     * Table definition with an autoincrement key and nine integer counters. The counters have no
     * default, so a row inserted without them would hold NULL, which is why iniciar puts 0 in
     * each. The if not exists clause makes running it again on a database that already has the
     * table do nothing.
     */
    public static final String CREATE_TABLE = "Create table if not exists " + Estadisticas.NAME + "(" +
            Columnas.ID + " integer primary key autoincrement, " +
            Columnas.VECESARRANCA + " integer, " +
            Columnas.VECESMOSTRADOANUNCIO + " integer, " +
            Columnas.VECESPINCHADOANUNCIO + " integer, " +
            Columnas.VECESPINCHADOANUNCIOGRANDE + " integer, " +
            Columnas.VECESUSUARIOAMPLIAMODULO1 + " integer, " +
            Columnas.VECESUSUARIOAMPLIAMODULO2 + " integer, " +
            Columnas.VECESUSUARIOAMPLIAMODULO3 + " integer, " +
            Columnas.VECESUSUARIOAMPLIAMODULO4 + " integer, " +
            Columnas.VECESUSUARIOMARCAFAVORITO + " integer " +
            ") ";

    /**
     * Column names shared by the schema, the projection and every ContentValues key; the key
     * column is named id, and the methods here use that name rather than the _ID constant
     * inherited from BaseColumns.
     */
    public class Columnas implements BaseColumns {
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

    /**
     * Table name used by every query, insert and update here; CREATE_TABLE builds its statement
     * from it, so the two always agree.
     */
    private static final String NAME = "Estadisticas";
    /**
     * Projection of all ten columns; the methods look columns up by name with getColumnIndex, so
     * the order here does not affect them.
     */
    private static final String[] COLUMNAS = {Columnas.ID, Columnas.VECESARRANCA,
    Columnas.VECESMOSTRADOANUNCIO, Columnas.VECESPINCHADOANUNCIO,Columnas.VECESPINCHADOANUNCIOGRANDE,
            Columnas.VECESUSUARIOAMPLIAMODULO1, Columnas.VECESUSUARIOAMPLIAMODULO2,
            Columnas.VECESUSUARIOAMPLIAMODULO3, Columnas.VECESUSUARIOAMPLIAMODULO4,
            Columnas.VECESUSUARIOMARCAFAVORITO};
    /**
     * Database handle owned by the caller; this class never opens or closes it, so it must stay
     * open for as long as these methods are called.
     */
    private SQLiteDatabase sqlDB;

    public Estadisticas(SQLiteDatabase sqlDB) {
        this.sqlDB = sqlDB;
    }

    /**
     * Queries the whole table and returns true when it has zero rows, so a caller can decide
     * whether iniciar is still needed.
     */
    public boolean estaVacia() {
        Cursor cursor = sqlDB.query(NAME, COLUMNAS, null, null, null, null, null);
        //Comprobamos si la tabla no tiene ningun registro
        boolean vacia = (cursor.getCount() == 0);
        // The cursor is only needed for its count, so it is closed before returning.
        cursor.close();
        return vacia;
    }

    /**
     * Inserts the counter row with all nine counters at 0 and lets SQLite assign the id.
     * SQLiteDatabase.insert returns the new row id or -1 on error, and autoincrement ids start at
     * 1, so the > 0 test is true exactly when a row was added. Nothing checks for an existing row,
     * so calling it twice leaves two rows and the update methods work on whichever one the query
     * returns first.
     */
    public boolean iniciar() {
        ContentValues valoresIniciales = new ContentValues();
        valoresIniciales.put(Columnas.VECESARRANCA,0);
        valoresIniciales.put(Columnas.VECESMOSTRADOANUNCIO,0);
        valoresIniciales.put(Columnas.VECESPINCHADOANUNCIO,0);
        valoresIniciales.put(Columnas.VECESPINCHADOANUNCIOGRANDE,0);
        valoresIniciales.put(Columnas.VECESUSUARIOAMPLIAMODULO1,0);
        valoresIniciales.put(Columnas.VECESUSUARIOAMPLIAMODULO2,0);
        valoresIniciales.put(Columnas.VECESUSUARIOAMPLIAMODULO3,0);
        valoresIniciales.put(Columnas.VECESUSUARIOAMPLIAMODULO4,0);
        valoresIniciales.put(Columnas.VECESUSUARIOMARCAFAVORITO,0);
        return (sqlDB.insert(NAME, null, valoresIniciales) > 0);
    }

    /**
     * Returns an open cursor over every row and column of the table; the caller owns it and must
     * close it, as each method below does on both branches.
     */
    public Cursor cogerDatos() {
        return sqlDB.query(NAME,COLUMNAS,null,null,null,null,null);
    }

    /**
     * Adds one to vecesarranca on the first row: the current value and the row id are read from
     * the cursor, the value is incremented and written back with an update filtered on id. For
     * example a row with id 1 and vecesarranca 4 becomes 5 through the clause id=1, update reports
     * one changed row, and the method returns true. With an empty table moveToFirst fails and
     * false is returned without touching the database.
     */
    public boolean actualizarVecesArranca() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESARRANCA);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESARRANCA,valor);
            // The counter and id are already copied into locals, so the cursor is closed before
            // the write.
            cursor.close();
            // Because id is the primary key the clause matches at most one row, so comparing with
            // 1 means the write reached the row just read.
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same read, add one, write sequence as actualizarVecesArranca, applied to
     * vecesmostradoanuncio; false when the table is empty.
     */
    public boolean actualizarVecesMostradoAnuncio() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESMOSTRADOANUNCIO);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESMOSTRADOANUNCIO,valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecespinchadoanuncio.
     */
    public boolean actualizarVecesPinchadoAnuncio() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESPINCHADOANUNCIO);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESPINCHADOANUNCIO, valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecespinchadoanunciogrande.
     */
    public boolean actualizarVecesPinchadoAnuncioGrande() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESPINCHADOANUNCIOGRANDE);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESPINCHADOANUNCIOGRANDE,valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecesusuarioampliamodulo1.
     */
    public boolean actualizarVecesUsuarioAmpliaModulo1() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO1);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO1,valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecesusuarioampliamodulo2.
     */
    public boolean actualizarVecesUsuarioAmpliaModulo2() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO2);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO2,valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecesusuarioampliamodulo3.
     */
    public boolean actualizarVecesUsuarioAmpliaModulo3() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO3);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO3, valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecesusuarioampliamodulo4.
     */
    public boolean actualizarVecesUsuarioAmpliaModulo4() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESUSUARIOAMPLIAMODULO4);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO4,valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Same sequence applied to vecesusuariomarcafavorito.
     */
    public boolean actualizarVecesUsuarioMarcaFavorito() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.VECESUSUARIOMARCAFAVORITO);
            int valor = cursor.getInt(columna);
            columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            valor++;
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESUSUARIOMARCAFAVORITO, valor);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Resets all nine counters of the first row to 0 in one update while keeping its id, so the
     * increment methods continue from 0 on the same row; with an empty table it returns false and
     * inserts nothing.
     */
    public boolean vaciarEstadisticas() {
        boolean resultado = false;
        Cursor cursor = cogerDatos();
        if (cursor.moveToFirst()) {
            int columna = cursor.getColumnIndex(Columnas.ID);
            int idvalor = cursor.getInt(columna);
            ContentValues datoActualizado = new ContentValues();
            datoActualizado.put(Columnas.VECESARRANCA,0);
            datoActualizado.put(Columnas.VECESMOSTRADOANUNCIO,0);
            datoActualizado.put(Columnas.VECESPINCHADOANUNCIO,0);
            datoActualizado.put(Columnas.VECESPINCHADOANUNCIOGRANDE,0);
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO1,0);
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO2,0);
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO3,0);
            datoActualizado.put(Columnas.VECESUSUARIOAMPLIAMODULO4,0);
            datoActualizado.put(Columnas.VECESUSUARIOMARCAFAVORITO,0);
            cursor.close();
            resultado = sqlDB.update(NAME,datoActualizado,Columnas.ID + "=" + idvalor, null) == 1;
        }
        else {
            cursor.close();
        }
        return resultado;
    }
}
