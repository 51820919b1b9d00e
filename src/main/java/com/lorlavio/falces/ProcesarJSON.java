/*
 * Turns JSON text from the caller into activity, type, advert, deletion and version data. Each
 * method parses the whole string, goes into a fixed key path and copies the fields into beans or
 * lists. A `JSONException` is printed and swallowed, so callers get null, an empty or partial
 * list, 0 or a partly filled bean instead of an exception. `version` is the only state kept
 * between calls. It is set by `procesarJSONVersion` and read back by `getVersion`.
 */
package com.lorlavio.falces;

import android.content.Context;
import android.util.Log;

import com.lorlavio.falces.beans.DatosActividad;
import com.lorlavio.falces.beans.DatosAnunciosBean;
import com.lorlavio.falces.beans.DatosTipo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcesarJSON {
	@SuppressWarnings("unused")
	private Context contexto;
 	/**
 	 * Last version parsed. It is 0 until `procesarJSONVersion` succeeds and keeps its previous
 	 * value when a later parse fails.
 	 */
 	private int version = 0;
	
	public ProcesarJSON(Context contexto) {
		this.contexto = contexto;
	}

	/**
	 * Expects `registro.iddispositivo` and a `datos.datos` array of activities. It returns null
	 * only when `registro` could not be obtained (bad JSON or a missing key). Otherwise it returns
	 * the activities built before any failure.
	 */
	public ArrayList<DatosActividad> procesarJSONPrimeraVez(String contenido){
		JSONObject registro = null;
		ArrayList<DatosActividad> listadoactividades = new ArrayList<DatosActividad>();
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONObject registro
			registro = jsonObject.getJSONObject("registro");
			// A missing `iddispositivo` throws after `registro` is set, so the result is an empty
			// list rather than null.
			String strIdDispositivo = registro.getString("iddispositivo");
			// obtiene el JSONObject datos
			JSONObject jsondatos = jsonObject.getJSONObject("datos");
			// obtiene el JSONArray datos (las actividades)
			JSONArray jsonarray = jsondatos.getJSONArray("datos");
			for (int i = 0; i < jsonarray.length(); i++) {
				// Each element must be an object. Any other type throws `ClassCastException`,
				// which the `JSONException` handler does not catch.
				JSONObject aux = (JSONObject) jsonarray.get(i);
				// obtiene cada actividad del array
				DatosActividad auxactividad = new DatosActividad();
				// `fecha` is read by fixed positions as "YYYY-MM-DD". For example, "YYYY-07-15"
				// gives month "07" and day "15". A string shorter than 10 characters throws
				// `StringIndexOutOfBoundsException`, which is not caught here.
				String fe = aux.getString("fecha");
				String ano = fe.substring(0,4);
				String mes = fe.substring(5,7);
				String dia = fe.substring(8,10);
				Calendar cal = GregorianCalendar.getInstance();
				// Calendar months are zero-based, so month "07" becomes 6. `getInstance` starts
				// from the current moment, and this `set` leaves the hour, minutes, seconds and
				// milliseconds of that moment in `fecha`.
				cal.set(Integer.valueOf(ano), Integer.valueOf(mes)-1, Integer.valueOf(dia));
				Date fecha = cal.getTime();
				auxactividad.setFecha(fecha);
				// `hora` is read as "HH:MM". For "09:30", `horas` is "09" → 9 and `minutos` is
				// "30" → 30.
				String ho = aux.getString("hora");
				String horas = ho.substring(0,2);
				String minutos = ho.substring(3,5);		
				Calendar calHora = GregorianCalendar.getInstance();
				// The date part is fixed at year 1900, month index 1 and day 1, so only the time
				// of day carries meaning. Milliseconds still come from the current moment.
				calHora.set(1900, 1, 1,Integer.valueOf(horas), Integer.valueOf(minutos),0);
				Date hora = calHora.getTime();
				auxactividad.setHora(hora);
				auxactividad.setTitulo(aux.getString("titulo"));
				auxactividad.setTexto(aux.getString("texto"));
				auxactividad.setLugar(aux.getString("lugar"));
				auxactividad.setOrganiza(aux.getString("organiza"));
				auxactividad.setFoto1url(aux.getString("foto1url"));
				auxactividad.setFoto2url(aux.getString("foto2url"));
				auxactividad.setFoto3url(aux.getString("foto3url"));
				auxactividad.setFoto4url(aux.getString("foto4url"));
				// `idtipo` is stored here as the raw string, whereas `procesarJSONPrimeraVezTipos`
				// converts it to an int.
				auxactividad.setTipo(aux.getString("idtipo"));
				auxactividad.setId(aux.getInt("idactividad"));
				auxactividad.setUrlvideo(aux.getString("urlvideo"));
				Log.e("Alta", auxactividad.getUrlvideo());
				listadoactividades.add(auxactividad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Makes null the signal that no `registro` object could be obtained, which is different
		// from an empty activity list.
		if(registro == null)
			listadoactividades = null;
		return listadoactividades;
	}
	
	/**
	 * Reads the `tipos.datos` array into id and name pairs. It returns null when `tipos` could not
	 * be obtained, and otherwise the types parsed before any failure.
	 */
	public ArrayList<DatosTipo> procesarJSONPrimeraVezTipos(String contenido){
		JSONObject registro = null;
		ArrayList<DatosTipo> listadotipos = new ArrayList<DatosTipo>();
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONObject tipos
			registro = jsonObject.getJSONObject("tipos");
			// obtiene el JSONArray datos (los tipos)
			JSONArray jsonarray = registro.getJSONArray("datos");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject aux = (JSONObject) jsonarray.get(i);
				// obtiene cada tipo del array
				DatosTipo tipo = new DatosTipo();
				// `idtipo` is read as text and converted with `Integer.valueOf`. Non-numeric text
				// throws `NumberFormatException`, which escapes the `JSONException` handler.
				tipo.setId(Integer.valueOf(aux.getString("idtipo")));
				tipo.setTipo(aux.getString("tipo"));
				listadotipos.add(tipo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(registro == null)
			listadotipos = null;
		return listadotipos;
	}
	
	/**
	 * Returns `registro.iddispositivo`, or 0 when the JSON or the key is missing. `getInt` also
	 * accepts a numeric string.
	 */
	public int cogerIdDispositivo(String contenido){
		JSONObject registro = null;
		int iddispositivo = 0;
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONObject registro
			registro = jsonObject.getJSONObject("registro");
			iddispositivo = registro.getInt("iddispositivo");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iddispositivo;
	}
	
	/**
	 * Never returns null. It reads `anuncio.anuncios`, and on a failure the bean keeps the fields
	 * set before the missing key.
	 */
	public DatosAnunciosBean procesarJSONAnuncio(String contenido){
		DatosAnunciosBean datos = new DatosAnunciosBean();
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONObject anuncio
			JSONObject datosanuncio = jsonObject.getJSONObject("anuncio").getJSONObject("anuncios");
			datos.setImagenanuncio(datosanuncio.getString("imagenanuncio"));
			datos.setImagenbanner(datosanuncio.getString("imagenbanner"));
			datos.setUrl(datosanuncio.getString("url"));
			datos.setIdbanner(datosanuncio.getInt("idbanner"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datos;
	}
	
	/**
	 * Same field mapping as the first-time load, taken from the top-level `altas` array. On
	 * failure it returns an empty or partial list, never null.
	 */
	public ArrayList<DatosActividad> procesarJSONAltaActividades(String contenido){
		ArrayList<DatosActividad> listadoactividades = new ArrayList<DatosActividad>();
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONArray altas (las actividades)
			JSONArray jsonarray = jsonObject.getJSONArray("altas");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject aux = (JSONObject) jsonarray.get(i);
				// obtiene cada actividad del array
				DatosActividad auxactividad = new DatosActividad();
				String fe = aux.getString("fecha");
				String ano = fe.substring(0,4);
				String mes = fe.substring(5,7);
				String dia = fe.substring(8,10);
				Calendar cal = GregorianCalendar.getInstance();
				cal.set(Integer.valueOf(ano), Integer.valueOf(mes)-1, Integer.valueOf(dia));
				Date fecha = cal.getTime();
				auxactividad.setFecha(fecha);
				String ho = aux.getString("hora");
				String horas = ho.substring(0,2);
				String minutos = ho.substring(3,5);		
				Calendar calHora = GregorianCalendar.getInstance();
				calHora.set(1900, 1, 1,Integer.valueOf(horas), Integer.valueOf(minutos),0);
				Date hora = calHora.getTime();
				auxactividad.setHora(hora);
				auxactividad.setTitulo(aux.getString("titulo"));
				auxactividad.setTexto(aux.getString("texto"));
				auxactividad.setLugar(aux.getString("lugar"));
				auxactividad.setOrganiza(aux.getString("organiza"));
				auxactividad.setFoto1url(aux.getString("foto1url"));
				auxactividad.setFoto2url(aux.getString("foto2url"));
				auxactividad.setFoto3url(aux.getString("foto3url"));
				auxactividad.setFoto4url(aux.getString("foto4url"));
				auxactividad.setTipo(aux.getString("idtipo"));
				auxactividad.setId(aux.getInt("idactividad"));
				Log.e("urlvideo", aux.getString("urlvideo"));
				auxactividad.setUrlvideo(aux.getString("urlvideo"));
				listadoactividades.add(auxactividad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return listadoactividades;
	}
	
	/**
	 * Same parsing as `procesarJSONAltaActividades`, but from the `modificaciones` array.
	 */
	public ArrayList<DatosActividad> procesarJSONModificacionActividades(String contenido){
		ArrayList<DatosActividad> listadoactividades = new ArrayList<DatosActividad>();
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONArray modificaciones (las actividades)
			JSONArray jsonarray = jsonObject.getJSONArray("modificaciones");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject aux = (JSONObject) jsonarray.get(i);
				// obtiene cada actividad del array
				DatosActividad auxactividad = new DatosActividad();
				String fe = aux.getString("fecha");
				String ano = fe.substring(0,4);
				String mes = fe.substring(5,7);
				String dia = fe.substring(8,10);
				Calendar cal = GregorianCalendar.getInstance();
				cal.set(Integer.valueOf(ano), Integer.valueOf(mes)-1, Integer.valueOf(dia));
				Date fecha = cal.getTime();
				auxactividad.setFecha(fecha);
				String ho = aux.getString("hora");
				String horas = ho.substring(0,2);
				String minutos = ho.substring(3,5);		
				Calendar calHora = GregorianCalendar.getInstance();
				calHora.set(1900, 1, 1,Integer.valueOf(horas), Integer.valueOf(minutos),0);
				Date hora = calHora.getTime();
				auxactividad.setHora(hora);
				auxactividad.setTitulo(aux.getString("titulo"));
				auxactividad.setTexto(aux.getString("texto"));
				auxactividad.setLugar(aux.getString("lugar"));
				auxactividad.setOrganiza(aux.getString("organiza"));
				auxactividad.setFoto1url(aux.getString("foto1url"));
				auxactividad.setFoto2url(aux.getString("foto2url"));
				auxactividad.setFoto3url(aux.getString("foto3url"));
				auxactividad.setFoto4url(aux.getString("foto4url"));
				auxactividad.setTipo(aux.getString("idtipo"));
				auxactividad.setId(aux.getInt("idactividad"));
				auxactividad.setUrlvideo(aux.getString("urlvideo"));
				Log.e("urlvideo", aux.getString("urlvideo"));
				listadoactividades.add(auxactividad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return listadoactividades;
	}
	
	/**
	 * Collects only the `idactividad` of each entry in `bajas`. It returns an empty list when the
	 * key is missing or the JSON is invalid.
	 */
	public ArrayList<Integer> procesarJSONBajaActividades(String contenido){
		ArrayList<Integer> listadobajas = new ArrayList<Integer>();
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			// obtiene el JSONArray bajas
			JSONArray jsonarray = jsonObject.getJSONArray("bajas");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject aux = (JSONObject) jsonarray.get(i);
				// obtiene cada actividad del array
				listadobajas.add(aux.getInt("idactividad"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return listadobajas;
	}
	
	/**
	 * Reads `version.version` as text, converts it with `Integer.valueOf` and caches it in
	 * `version`.
	 */
	public int procesarJSONVersion(String contenido){
		try {
			// obtiene el JSONObject principal
			JSONObject jsonObject = new JSONObject(contenido);
			JSONObject jsonversion = jsonObject.getJSONObject("version");
			version = Integer.valueOf(jsonversion.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// On a `JSONException` this returns the cached value, which is 0 before any successful
		// parse. A non-numeric string throws `NumberFormatException` instead.
		return version;
	}
	
	/**
	 * Returns the value cached by the most recent successful `procesarJSONVersion` call.
	 */
	public int getVersion(){
		return version;
	}
	
}
