/*
 * Opens one writable SQLite database through a private SQLiteOpenHelper and shares that single
 * connection with nine table helper objects, then exposes their operations as thin delegating
 * methods so callers never touch the tables directly. Creating an instance opens the database at
 * once, which builds the helpers, runs the background table's creation statement and seeds the
 * application-information row when that table is empty. Callers work between construction (or a
 * later open()) and close(). New installs get every table from onCreate, and older files are
 * brought forward step by step in onUpgrade.
 */
package com.lorlavio.falces;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.Notificacion;

import java.util.Date;

public class GestionBD {
	Context contexto;
	/**
	 * Built once per instance in the constructor, while sqlDB and every helper are rebuilt on each
	 * open() call.
	 */
	private SQLiteOpenHelper dbHelper; 
	private SQLiteDatabase sqlDB;
	static final String DB_NAME = "aldia";
	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade when a stored file has a lower version, so
	 * raising this number needs a matching branch in onUpgrade.
	 */
	static final int VERSION = 6;
	/**
	 * All helpers below are created in open() over the same sqlDB, and the constructor calls
	 * open(), so they are non-null once construction returns.
	 */
	DatosActividades datosActividades;
	Estadisticas estadisticas;
	InformacionAplicacion informacionAplicacion;
	DatosTipos datosTipos;
	DatosFavoritos datosFavoritos;
	DatosAnuncio datosAnuncio;
	DatosNotificaciones datosNotificaciones;
	DatosNuevasAcciones datosNuevasAcciones;
	DatosBackground datosBackground;

	/**
	 * The database is created or upgraded here, on the caller's thread, because open() runs before
	 * the constructor returns.
	 */
	public GestionBD (Context contexto){
		this.contexto = contexto;
		this.dbHelper = new DBOpenHelper(this.contexto);
		this.open();
	}
	
	public void open() {
		// getWritableDatabase runs onCreate for a missing file or onUpgrade for an older version
		// before returning the connection.
		sqlDB = dbHelper.getWritableDatabase();
		datosActividades=new DatosActividades(sqlDB);
		estadisticas=new Estadisticas(sqlDB);
		informacionAplicacion=new InformacionAplicacion(sqlDB);
		datosTipos=new DatosTipos(sqlDB);
		datosFavoritos=new DatosFavoritos(sqlDB);
		datosAnuncio=new DatosAnuncio(sqlDB);
		datosNotificaciones=new DatosNotificaciones(sqlDB);
		datosNuevasAcciones=new DatosNuevasAcciones(sqlDB);
		datosBackground=new DatosBackground(sqlDB);
		
		// Runs on every open, not only in onCreate, so databases that reached the current version
		// without the background table still get it. The statement has to succeed when the table
		// already exists, because execSQL throws on failure and every open would fail.
		sqlDB.execSQL(DatosBackground.CREATE_TABLE);
		
		// Seeds exactly one row with all 21 values at zero (application id, version and the 19
		// settings). The later update methods take no row key, so they depend on this row
		// existing.
		if(informacionAplicacion.estaVacia()){
			//insertamos identificador a 0 y versión a 0.
			informacionAplicacion.insertar(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		}
	}

	/**
	 * Closes the shared connection used by every helper, so open() has to run again before any
	 * other method of this class is called.
	 */
	public void close() {
		sqlDB.close();
	}
	
	public boolean datosActividadesEstaVacia(){
		return datosActividades.estaVacia();
	}

	public boolean estadisticasEstaVacia(){
		return estadisticas.estaVacia();
	}
	
	public boolean informacionAplicacionEstaVacia(){
		return informacionAplicacion.estaVacia();
	}
	
	public boolean tiposEstaVacia(){
		return datosTipos.estaVacia();
	}

	public boolean favoritosEstaVacia(){
		return datosFavoritos.estaVacia();
	}

	public boolean datosAnuncioEstaVacia(){
		return datosAnuncio.estaVacia();
	}
	
	/**
	 * The caller owns each returned Cursor and must close it, as Informacion does right after
	 * reading the first row.
	 */
	public Cursor cogerDatos(){
		return datosActividades.cogerDatos();
	}
	
	public Cursor estadisticasCogerDatos(){
		return estadisticas.cogerDatos();
	}

	public Cursor informacionAplicacionCogerDatos(){
		return informacionAplicacion.cogerDatos();
	}
	
	public Cursor tiposCogerDatos(){
		return datosTipos.cogerDatos();
	}
	
	public Cursor favoritosCogerDatos(){
		return datosFavoritos.cogerDatos();
	}
	
	public Cursor datosAnuncioCogerDatos(){
		return datosAnuncio.cogerDatos();
	}
	
	/**
	 * Removes the stored ad data, so datosAnuncioEstaVacia and datosAnuncioCogerDatos reflect an
	 * empty table until datosAnuncioInsertar is called again.
	 */
	public void datosaAnunciosBorrarDatos(){
		datosAnuncio.borrarDatos();
	}
	
	
	public boolean iniciarEstadisticas(){
		return estadisticas.iniciar();
	}
	
	/**
	 * Date and time arrive as two separate Date values and are handed unchanged, with the other
	 * fields, to the activities helper, which stores them.
	 */
	public boolean datosActividadesInsertar(int id, Date fecha, Date hora, String titulo, String texto, String lugar, 
			String organiza, String foto1url, String foto2url, String foto3url, String foto4url, String tipo, int cambiada, String urlvideo){
		
		return datosActividades.insertar(id, fecha, hora, titulo, texto, lugar, organiza, foto1url, foto2url, foto3url, foto4url, tipo, cambiada, urlvideo);
		
	}
	
	/**
	 * Takes the same values as the zero row written in open(), with the application id as a long.
	 */
	public boolean informacionAplicacionInsertar(long idaplicacion, int version, int actividades, int actividadesinmediato, 
			int actividadessonido, int informacion, int informacioninmediato, int informacionsonido, int esquelas, 
			int esquelasinmediato, int esquelassonido, int interesa, int interesainmediato, int interesasonido, 
			int favoritosalerta24, int favoritosalerta24sonido, int favoritosalerta1,  int favoritosalerta1sonido,
			int hombre, int mujer, int anonacimiento){
		
		return informacionAplicacion.insertar(idaplicacion, version, actividades, actividadesinmediato, actividadessonido, informacion, informacioninmediato,
				informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, interesainmediato, interesasonido, 
				favoritosalerta24, favoritosalerta24sonido, favoritosalerta1,  favoritosalerta1sonido, hombre, mujer, anonacimiento);
		
	}
	
	
	public boolean datosTiposInsertar(int idtipo, String tipo){
		return datosTipos.insertar(idtipo, tipo);
	}
	
	public boolean datosFavoritosInsertar(int idactividad){
		return datosFavoritos.insertar(idactividad);
	}
	
	public boolean datosAnuncioInsertar(String imagenbanner, String imagenanuncio, String url, int idbanner){
		return datosAnuncio.insertar(imagenbanner, imagenanuncio, url,idbanner);
	}
	
	public boolean actualizarVecesArranca(){
		return estadisticas.actualizarVecesArranca();
	}
	
	public boolean actualizarVecesMostradoAnuncio(){
		return estadisticas.actualizarVecesMostradoAnuncio();
	}
	
	public boolean actualizarVecesPinchadoAnuncio(){
		return estadisticas.actualizarVecesPinchadoAnuncio();
	}

	public boolean actualizarVecesPinchadoAnuncioGrande(){
		return estadisticas.actualizarVecesPinchadoAnuncioGrande();
	}
	
	public boolean actualizarVecesUsuarioAmpliaModulo1(){
		return estadisticas.actualizarVecesUsuarioAmpliaModulo1();
	}
	
	public boolean actualizarVecesUsuarioAmpliaModulo2(){
		return estadisticas.actualizarVecesUsuarioAmpliaModulo2();
	}
	public boolean actualizarVecesUsuarioAmpliaModulo3(){
		return estadisticas.actualizarVecesUsuarioAmpliaModulo3();
	}
	public boolean actualizarVecesUsuarioAmpliaModulo4(){
		return estadisticas.actualizarVecesUsuarioAmpliaModulo4();
	}
	
	public boolean actualizarVecesUsuarioMarcaFavorito(){
		return estadisticas.actualizarVecesUsuarioMarcaFavorito();
	}

	/**
	 * Carries every setting except the application id, which changes only through
	 * actualizarIdAplicacion.
	 */
	public boolean actualizarConfiguracion(int version, int actividades, int actividadesinmediato, int actividadessonido,
			int informacion, int informacioninmediato, int informacionsonido, int esquelas, int esquelasinmediato,
			int esquelassonido, int interesa, int interesainmediato, int interesasonido, int favoritosalerta24,
			int favoritosalerta24sonido, int favoritosalerta1, int favoritosalerta1sonido,
			int hombre, int mujer, int anonacimiento) {
		
		return informacionAplicacion.actualizar(version, actividades, actividadesinmediato, actividadessonido, informacion, 
				informacioninmediato, informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, 
				interesainmediato, interesasonido, favoritosalerta24, favoritosalerta24sonido, favoritosalerta1, 
				favoritosalerta1sonido, hombre, mujer, anonacimiento);
	}

	public boolean actualizarDatosAnuncio(String imagenbanner, String imagenanuncio, String url, int idbanner){
		return datosAnuncio.actualizar(imagenbanner, imagenanuncio, url, idbanner);
	}

	public boolean eliminarActividad(int id) {
		return datosActividades.eliminarActividad(id);
	}

	public DatosActividad cogerUnaActividad(int id) {
		return datosActividades.cogerUnaActividad(id);
	}
	
	public boolean datosFavoritosEliminar(int idactividad){
		return datosFavoritos.eliminarFavorito(idactividad);
	}
	
	public Cursor cogerFavoritoPorId(int id){
		return datosFavoritos.cogerFavoritoPorId(id);
	}
	
	public Cursor cogerTipoPorId(int id){
		return datosTipos.cogerTipoPorId(id);
	}

	/**
	 * Replaces the stored fields of the activity identified by id, using the same parameter order
	 * as datosActividadesInsertar.
	 */
	public boolean datosActividadesActualizar(int id, Date fecha, Date hora, String titulo, String texto, String lugar,
			String organiza, String foto1url, String foto2url, String foto3url, String foto4url, String tipo, int cambiada, String urlvideo) {
		return datosActividades.actualizarActividad(id, fecha, hora, titulo, texto, lugar, organiza, foto1url, foto2url, foto3url, foto4url, tipo,
				cambiada, urlvideo);
	}

	public boolean notificacionesEstaVacia() {
		return datosNotificaciones.estaVacia();
	}

	/**
	 * Stores one reminder record per activity with two reminder flags; borrarNotificacion and the
	 * ...PorActividad lookup find it by activity id, the other methods by the record's own id.
	 */
	public boolean notificacionesInsertar(int idactividad, int avisado24, int avisado2) {
		return datosNotificaciones.insertar(idactividad, avisado24, avisado2);
	}

	public void borrarNotificacion(int idactividad) {
		datosNotificaciones.borrarNotificacion(idactividad);
	}

	public Cursor notificacionesCogerDatos() {	
		return datosNotificaciones.cogerDatos();
	}

	public Notificacion notificacionesCogerUnaNotificacion(int id) {
		return datosNotificaciones.cogerUnaNotificacion(id);
	}

	public boolean notificacionesEliminarNotificacion(int id) {
		return datosNotificaciones.eliminarNotificacion(id);
	}

	public boolean notificacionesActualizarNotificacion(int id, int idactividad, int avisado24, int avisado2) {
		return datosNotificaciones.actualizarNotificacion(id, idactividad, avisado24, avisado2);
	}

	public Notificacion notificacionesCogerUnaNotificacionPorActividad(int idactividad) {
		return datosNotificaciones.cogerUnaNotificacionPorActividad(idactividad);
	}

	public void descambiarActividades() {
		datosActividades.descambiarActividades();
	}

	public boolean actualizarIdAplicacion(int idaplicacion) {
		return informacionAplicacion.actualizarIdAplicacion(idaplicacion);
	}
	
	public boolean actualizarVersion(int version) {
		return informacionAplicacion.actualizarVersion(version);
	}


	public boolean vaciarEstadisticas() {
		return estadisticas.vaciarEstadisticas();
	}

	public boolean estaVaciaDatosNuevasAcciones() {
		return datosNuevasAcciones.estaVacia();
	}
	
	public boolean insertarDatosNuevasAcciones(){
		return datosNuevasAcciones.insertar();
	}
	
	public void borrarDatosNuevasAcciones(){
		datosNuevasAcciones.borrar();
	}
	
	public boolean estaVaciaDatosBackground() {
		return datosBackground.estaVacia();
	}
	
	public Cursor cogerDatosDatosBackground() {
		return datosBackground.cogerDatos();
	}

	public boolean borrarDatosBackground() {
		return datosBackground.eliminar();
	}

	/**
	 * tiempo is a long, so it can hold a millisecond timestamp without overflowing.
	 */
	public boolean insertarDatosBackground(long tiempo) {
		return datosBackground.insertar(tiempo);
	}

	public boolean actualizarDatosBackground(int id, long tiempo) {
		return datosBackground.actualizar(id, tiempo);
	}

	/**
	 * An inner class, so it reads DB_NAME and VERSION from the enclosing class. SQLiteOpenHelper
	 * calls it back only from getWritableDatabase in open().
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when no database file exists yet and creates all nine tables. Each
			// helper's CREATE_TABLE must match the columns its queries expect.
			db.execSQL(DatosActividades.CREATE_TABLE);
			
			db.execSQL(Estadisticas.CREATE_TABLE);

			db.execSQL(InformacionAplicacion.CREATE_TABLE);
			
			db.execSQL(DatosTipos.CREATE_TABLE);
			
			db.execSQL(DatosFavoritos.CREATE_TABLE);

			db.execSQL(DatosAnuncio.CREATE_TABLE);

			db.execSQL(DatosNotificaciones.CREATE_TABLE);
			
			db.execSQL(DatosNuevasAcciones.CREATE_TABLE);
			
			db.execSQL(DatosBackground.CREATE_TABLE);

		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The steps add up, running in order for every version the file is behind. For
			// example, oldVersion 3 creates the new-actions table, alters the ad table, modifies
			// the activities table and then runs the activities creation statement, while
			// oldVersion 5 runs only that last step. The background table is left to open().
			if(oldVersion<4){
				db.execSQL(DatosNuevasAcciones.CREATE_TABLE);
				db.execSQL(DatosAnuncio.MODIFICAR_TABLE);
			} 
			if(oldVersion<5){
				db.execSQL(DatosActividades.MODIFICAR_TABLE);
			} 			
			if(oldVersion<6){
				db.execSQL(DatosActividades.CREATE_TABLE);
			}
		}
	}

}
