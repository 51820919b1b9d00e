/*
 * Opens one writable SQLite database and hands it to a set of per-table helper objects, then
 * exposes each table's operations through short delegating methods. The constructor calls open at
 * once. That first open lets the inner helper build the schema or bring an older one up to VERSION
 * before any helper object is constructed. All helper objects share the single sqlDB handle, so
 * close invalidates every one of them until open runs again. Cursors returned from the getter
 * methods come straight from the helpers and are left for the caller to close.
 */
package com.lorlavio.murchante;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.Notificacion;

import java.util.Date;

/**************************************************************
 * 
 * Clase que gestiona todas las tablas de la aplicación
 *
 **************************************************************/

public class GestionBD {
	
	/**
	 * Database file name given to SQLiteOpenHelper; changing it makes the app start from a new,
	 * empty database.
	 */
	static final String DB_NAME = "aldia";
	/**
	 * Schema version compared with the one stored in the file; raising it makes the helper call
	 * onUpgrade with the old number, so each increase needs a matching oldVersion block there.
	 */
	static final int VERSION = 6;
	/**
	 * The one connection every table helper below is built on; it is replaced on each call to
	 * open.
	 */
	private SQLiteDatabase sqlDB;
	Context contexto;
	/**
	 * Table helper objects, recreated by open over the current sqlDB rather than at declaration.
	 */
	DatosActividades datosActividades;
	Estadisticas estadisticas;
	InformacionAplicacion informacionAplicacion;
	DatosTipos datosTipos;
	DatosFavoritos datosFavoritos;
	DatosAnuncio datosAnuncio;
	DatosNotificaciones datosNotificaciones;
	DatosNuevasAcciones datosNuevasAcciones;
	//tabla para almacenar los datos necesarios para poder mandar datos en segundo plano
	DatosBackground datosBackground;
	
	
	private SQLiteOpenHelper dbHelper;
	
	/**
	 * Opens immediately, so the table helpers are usable as soon as the object exists; each new
	 * GestionBD opens its own connection until close is called.
	 */
	public GestionBD(Context c) { 
		contexto = c;
		dbHelper = new DBOpenHelper(c);
		open();
	}
	
	/**
	 * Inner helper that decides between building the schema from scratch and upgrading it, based
	 * on the version stored in the database file.
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}
	 
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DatosActividades.CREATE_TABLE);
			db.execSQL(Estadisticas.CREATE_TABLE);
			db.execSQL(InformacionAplicacion.CREATE_TABLE);
			db.execSQL(DatosTipos.CREATE_TABLE);
			db.execSQL(DatosFavoritos.CREATE_TABLE);
			//tabla Publicidad
			db.execSQL(DatosAnuncio.CREATE_TABLE);
			//tabla Notificaciones programables
			db.execSQL(DatosNotificaciones.CREATE_TABLE);
			db.execSQL(DatosNuevasAcciones.CREATE_TABLE);
			//tabla para almacenar los datos necesarios en segundo plano
			db.execSQL(DatosBackground.CREATE_TABLE);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The checks are independent ifs, not else-if, so steps accumulate: a database at
			// version 3 runs all three blocks in order, while one at version 5 runs only the last.
			if(oldVersion < 4){
				//NuevasAcciones
				db.execSQL(DatosNuevasAcciones.CREATE_TABLE);
				//actualizamos DatosAnuncio, añadiendo el id del anuncio
				db.execSQL(DatosAnuncio.MODIFICAR_TABLE);
			}
			if(oldVersion < 5){
				//añadimos la url del video a DatosActividades
				db.execSQL(DatosActividades.MODIFICAR_TABLE);
			}
			// Reruns the create statement on databases that may already hold the table, so it is
			// expected not to fail when the table exists.
			if(oldVersion < 6){
				//creamos la tabla de actividades si no existe
				db.execSQL(DatosActividades.CREATE_TABLE);
			}
		}
	}
	
	/**
	 * The first getWritableDatabase call is what triggers onCreate or onUpgrade; the helpers are
	 * built only afterwards so they never see an old schema.
	 */
	public void open() {
		sqlDB = dbHelper.getWritableDatabase();
		datosActividades = new DatosActividades(sqlDB);
		estadisticas = new Estadisticas(sqlDB);
		informacionAplicacion = new InformacionAplicacion(sqlDB);
		datosTipos = new DatosTipos(sqlDB);
		datosFavoritos = new DatosFavoritos(sqlDB);
		datosAnuncio = new DatosAnuncio(sqlDB);
		datosNotificaciones = new DatosNotificaciones(sqlDB);
		datosNuevasAcciones = new DatosNuevasAcciones(sqlDB);
		datosBackground = new DatosBackground(sqlDB);
		// onUpgrade never creates the background table, so it is created here on every open; the
		// statement therefore has to accept an existing table, or every open after the first would
		// throw.
		sqlDB.execSQL(DatosBackground.CREATE_TABLE);
		// Seeds a single configuration row of all zeros (application id, version and every
		// notification and profile flag) the first time the table is found empty, so later updates
		// have a row to change.
		if(informacionAplicacion.estaVacia()==true){
			//si está vacia metemos los datos por defecto
			informacionAplicacion.insertar(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		}
	}
	
	/**
	 * Only closes the shared handle; the helper objects keep pointing at it, so open must be
	 * called before any other method is used again.
	 */
	public void close() {
		sqlDB.close();
	}
	
	public boolean datosActividadesEstaVacia(){
		return datosActividades.estaVacia();
	}
	
	public boolean estadisticasEstaVacia() {
		return estadisticas.estaVacia();
	}
	
	public boolean informacionAplicacionEstaVacia() {
		return informacionAplicacion.estaVacia();
	}
	
	public boolean tiposEstaVacia() {
		return datosTipos.estaVacia();
	}
	
	public boolean favoritosEstaVacia() {
		return datosFavoritos.estaVacia();
	}
	
	public boolean datosAnuncioEstaVacia() {
		return datosAnuncio.estaVacia();
	}
	
	/**
	 * Activities cursor; the caller owns it and must close it, as the information screen does with
	 * the ad cursor.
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
	 * Clears the ad table; run before datosAnuncioInsertar to keep a single ad row, or use
	 * actualizarDatosAnuncio instead.
	 */
	public void datosaAnunciosBorrarDatos() {
		datosAnuncio.borrarDatos();
	}
	
	public boolean iniciarEstadisticas(){
		return estadisticas.iniciar();
	}
	
	/**
	 * Passes all fourteen activity fields through unchanged; the same list in the same order is
	 * used by datosActividadesActualizar.
	 */
	public boolean datosActividadesInsertar(int id, Date fecha, Date hora, String titulo, String texto, String lugar, String organiza, String foto1url, String foto2url, String foto3url, String foto4url, String tipo, int cambiada, String urlvideo) {
		return datosActividades.insertar(id, fecha, hora, titulo, texto, lugar, organiza, foto1url, foto2url, foto3url, foto4url, tipo, cambiada, urlvideo);
	}
	
	public boolean informacionAplicacionInsertar(long idaplicacion, int version, int actividades, int actividadesinmediato, int actividadessonido, int informacion, int informacioninmediato, int informacionsonido, int esquelas, int esquelasinmediato, int esquelassonido, int interesa, int interesainmediato, int interesasonido, int favoritosalerta24, int favoritosalerta24sonido, int favoritosalerta1, int favoritosalerta1sonido, int hombre, int mujer, int anonacimiento) {
		return informacionAplicacion.insertar(idaplicacion, version, actividades, actividadesinmediato, actividadessonido, informacion, informacioninmediato, informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, interesainmediato, interesasonido, favoritosalerta24, favoritosalerta24sonido, favoritosalerta1, favoritosalerta1sonido, hombre, mujer, anonacimiento);
	}
	
	public boolean datosTiposInsertar(int idtipo, String tipo) {
		return datosTipos.insertar(idtipo, tipo);
	}
	
	public boolean datosFavoritosInsertar(int idactividad) {
		return datosFavoritos.insertar(idactividad);
	}
	
	public boolean datosAnuncioInsertar(String imagenbanner, String imagenanuncio, String url, int idbanner) {
		return datosAnuncio.insertar(imagenbanner, imagenanuncio, url, idbanner);
	}
	
	/**
	 * Each actualizarVeces method updates one counter in the statistics table; the boolean is
	 * whatever the statistics helper reports.
	 */
	public boolean actualizarVecesArranca(){
		return estadisticas.actualizarVecesArranca();
	}
	
	public boolean actualizarVecesMostradoAnuncio() {
		return estadisticas.actualizarVecesMostradoAnuncio();
	}
	
	public boolean actualizarVecesPinchadoAnuncio() {
		return estadisticas.actualizarVecesPinchadoAnuncio();
	}
	
	public boolean actualizarVecesPinchadoAnuncioGrande() {
		return estadisticas.actualizarVecesPinchadoAnuncioGrande();
	}
	
	public boolean actualizarVecesUsuarioAmpliaModulo1() {
		return estadisticas.actualizarVecesUsuarioAmpliaModulo1();
	}
	
	public boolean actualizarVecesUsuarioAmpliaModulo2() {
		return estadisticas.actualizarVecesUsuarioAmpliaModulo2();
	}
	
	public boolean actualizarVecesUsuarioAmpliaModulo3() {
		return estadisticas.actualizarVecesUsuarioAmpliaModulo3();
	}
	
	public boolean actualizarVecesUsuarioAmpliaModulo4() {
		return estadisticas.actualizarVecesUsuarioAmpliaModulo4();
	}
	public boolean actualizarVecesUsuarioMarcaFavorito() {
		return estadisticas.actualizarVecesUsuarioMarcaFavorito();
	}
	
	/**
	 * Same fields as the insert, minus idaplicacion, which is changed separately through
	 * actualizarIdAplicacion.
	 */
	public boolean actualizarConfiguracion(int version, int actividades, int actividadesinmediato, int actividadessonido, int informacion, int informacioninmediato, int informacionsonido, int esquelas, int esquelasinmediato, int esquelassonido, int interesa, int interesainmediato, int interesasonido, int favoritosalerta24, int favoritosalerta24sonido, int favoritosalerta1, int favoritosalerta1sonido, int hombre, int mujer, int anonacimiento){
		return informacionAplicacion.actualizar(version, actividades, actividadesinmediato, actividadessonido, informacion, informacioninmediato, informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, interesainmediato, interesasonido, favoritosalerta24, favoritosalerta24sonido, favoritosalerta1, favoritosalerta1sonido, hombre, mujer, anonacimiento);
	}
	
	public boolean actualizarDatosAnuncio(String imagenbanner, String imagenanuncio, String url, int idbanner) {
		return datosAnuncio.actualizar(imagenbanner, imagenanuncio, url, idbanner);
	}
	
	public boolean eliminarActividad(int id) {
		return datosActividades.eliminarActividad(id);
	}
	
	/**
	 * Returns a DatosActividad bean built by the activities helper rather than a cursor, so there
	 * is nothing to close.
	 */
	public DatosActividad cogerUnaActividad(int id) {
		return datosActividades.cogerUnaActividad(id);
	}
	
	public boolean datosFavoritosEliminar(int idactividad) {
		return datosFavoritos.eliminarFavorito(idactividad);
	}
	
	public Cursor cogerFavoritoPorId(int id) {
		return datosFavoritos.cogerFavoritoPorId(id);
	}
	
	public Cursor cogerTipoPorId(int id) {
		return datosTipos.cogerTipoPorId(id);
	}
	
	public boolean datosActividadesActualizar(int id, Date fecha, Date hora, String titulo, String texto, String lugar, String organiza, String foto1url, String foto2url, String foto3url, String foto4url, String tipo, int cambiada, String urlvideo) {
		return datosActividades.actualizarActividad(id, fecha, hora, titulo, texto, lugar, organiza, foto1url, foto2url, foto3url, foto4url, tipo, cambiada, urlvideo);
	}
	
	public boolean notificacionesEstaVacia() {
		return datosNotificaciones.estaVacia();
	}
	
	/**
	 * Stores an activity id together with the two flags avisado24 and avisado2.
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
	
	/**
	 * Looks up by the notification's own id; the next lookup without that id uses the activity id
	 * instead.
	 */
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
	
	/**
	 * Clears the statistics through its helper; iniciarEstadisticas is the separate call that
	 * starts them.
	 */
	public boolean vaciarEstadisticas() {
		return estadisticas.vaciarEstadisticas();
	}
	
	//metodos para la tabla NuevasAcciones
	public boolean estaVaciaDatosNuevasAcciones() { 
		return datosNuevasAcciones.estaVacia();
	}
	
	public boolean insertarDatosNuevasAcciones() {
		return datosNuevasAcciones.insertar();
	}
	
	public void borrarDatosNuevasAcciones() {
		datosNuevasAcciones.borrar();
	}
	
	//metodos para la tabla DatosBackground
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
	 * Stores a long tiempo value; the update variant at 327 needs the row id as well.
	 */
	public boolean insertarDatosBackground(long tiempo) {
		return datosBackground.insertar(tiempo);
	}
	
	public boolean actualizarDatosBackground(int id, long tiempo) {
		return datosBackground.actualizar(id, tiempo);
	}
}
