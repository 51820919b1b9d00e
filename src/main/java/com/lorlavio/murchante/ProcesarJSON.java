/*
 * Turns JSON text from a server response into the app's beans: lists of DatosActividad, DatosTipo
 * types, one DatosAnunciosBean, a list of activity ids, a device id and a version number. Each
 * method parses its own string with org.json, reads one top-level key and copies fields out by
 * name. When a JSONException occurs, it is printed and the method returns what it had built up to
 * that point. The only field written after construction is version, which procesarJSONVersion sets
 * and getVersion reads back. Date and time strings are split by fixed character positions and
 * turned into Calendar values.
 */
package com.lorlavio.murchante;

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

	private Context contexto;
	/**
	 * Last value stored by procesarJSONVersion; it is 0 until that method succeeds.
	 */
	private int version=0;
	
	public ProcesarJSON (Context contexto)
	{
		this.contexto= contexto;
	}	
	
	/**
	 * Expects a registro object and a datos object that holds a datos array. If the text does not
	 * parse or has no registro, registro stays null and the method returns null instead of a list.
	 * A failure later on still returns the activities read before it.
	 */
	public ArrayList<DatosActividad> procesarJSONPrimeraVez (String contenido)
	{  
		JSONObject registro = null;
		ArrayList<DatosActividad> listadoactividades = new ArrayList<DatosActividad>();
		
		try {   
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);                         
		    
		    //Registro  
		    registro = jsonObject.getJSONObject("registro");    
		    // Reading this key makes a registro without iddispositivo throw. That ends the parse
		    // before any activity is added, but registro is already set, so an empty list is
		    // returned rather than null.
		    @SuppressWarnings("unused")
			String iddispositivo = registro.getString("iddispositivo");    
		    
		    //Datos Actividades
		    JSONArray jsonarray = jsonObject.getJSONObject("datos").getJSONArray("datos");    
		    for (int i = 0; i < jsonarray.length(); i++)    
		    {                
		         JSONObject aux = (JSONObject) jsonarray.get(i);    
		         DatosActividad auxactividad = new DatosActividad();  
		         
		         
		         // fecha is cut by position: characters 0-3 are the year, 5-6 the month and 8-9
		         // the day, so the separator character does not matter. A shorter string throws
		         // StringIndexOutOfBoundsException and non-digits throw NumberFormatException; the
		         // catch below handles neither.
		         String fe = aux.getString("fecha");
		         String ano = fe.substring(0,4);
		         String mes  = fe.substring(5,7);
		         String dia  = fe.substring(8,10);
		         Calendar c1 = GregorianCalendar.getInstance();
		         // Calendar months count from 0, hence the minus one. set keeps the time fields
		         // from getInstance, so the Date also carries the time of day at which it was
		         // parsed.
		         c1.set(Integer.valueOf(ano), Integer.valueOf(mes)-1, Integer.valueOf(dia));
		         Date fecha = c1.getTime();
		         auxactividad.setFecha(fecha);

		         // hora is read as HH:MM by position. For example, 09:30 gives horas 09 and
		         // minutos 30, which parse to 9 and 30.
		         String ho=aux.getString("hora");
		         String horas=ho.substring(0,2);
		         String minutos=ho.substring(3,5);
		         Calendar c2 = GregorianCalendar.getInstance();
		         // Only the hour and minute are used, so the date is fixed at a day in 1900.
		         // Milliseconds still come from the current time.
		         c2.set(1900, 1, 1,Integer.valueOf(horas),Integer.valueOf(minutos),0);
		         Date hora = c2.getTime();
		         auxactividad.setHora(hora);
		         
		         auxactividad.setTitulo(aux.getString("titulo"));    
		         auxactividad.setTexto(aux.getString("texto"));
		         auxactividad.setLugar(aux.getString("lugar"));
		         auxactividad.setOrganiza(aux.getString("organiza"));
		         auxactividad.setFoto1url(aux.getString("foto1url"));
		         auxactividad.setFoto2url(aux.getString("foto2url"));
		         auxactividad.setFoto3url(aux.getString("foto3url"));
		         auxactividad.setFoto4url(aux.getString("foto4url"));
		         // The type id is stored here as a String, while procesarJSONPrimeraVezTipos
		         // parses the same key to an int.
		         auxactividad.setTipo(aux.getString("idtipo"));
		         auxactividad.setId(aux.getInt("idactividad"));
		         auxactividad.setUrlvideo(aux.getString("urlvideo"));
		         Log.e("Alta", auxactividad.getUrlvideo());
		         listadoactividades.add(auxactividad);    
		    }
		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}    
		// registro is null only when the text failed to parse or had no registro object.
		if (registro==null)
			listadoactividades= null;
		
			return listadoactividades;    
		} 
	
	/**
	 * Reads the tipos object and its datos array. It returns null when the text does not parse or
	 * has no tipos; otherwise it returns the types read before any error.
	 */
	public ArrayList<DatosTipo> procesarJSONPrimeraVezTipos (String contenido)
	{   
		JSONObject registro = null;
		ArrayList<DatosTipo> listadotipos = new ArrayList<DatosTipo>();
		
		try {    
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);                         

		    registro = jsonObject.getJSONObject("tipos");    

		    //Tipos Actividades
		    JSONArray jsonarray = registro.getJSONArray("datos");    
		    for (int i = 0; i < jsonarray.length(); i++)    
		    {                
		         JSONObject aux = (JSONObject) jsonarray.get(i);    
		         DatosTipo tipo = new DatosTipo();  
		         // idtipo is read as a string and then parsed. Non-numeric text throws
		         // NumberFormatException, which the JSONException catch does not handle.
		         tipo.setId(Integer.valueOf(aux.getString("idtipo")));
		         tipo.setTipo(aux.getString("tipo"));
		         
		         listadotipos.add(tipo);    
		    }
		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}    
		if (registro==null)
			listadotipos= null;
			return listadotipos;    
		} 	
	
	/**
	 * Returns 0 when the text does not parse or lacks registro or iddispositivo, so that outcome
	 * looks the same as a real id of 0.
	 */
	public int cogerIdDispositivo (String contenido)
	{   
				
		int iddispositivo = 0;
		try {    
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);                         
		    
		    //Registro  
		    JSONObject registro = jsonObject.getJSONObject("registro");    
		     iddispositivo = registro.getInt("iddispositivo");    

		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}  
		return iddispositivo;    
	} 
	
	/**
	 * Reads anuncio.anuncios and always returns a bean, never null. On an error, the fields set
	 * before the failure keep their values and the rest stay at the bean's defaults.
	 */
	public DatosAnunciosBean procesarJSONAnuncio (String contenido)
	{  
		DatosAnunciosBean datos = new DatosAnunciosBean();
		
		try {   
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);                         

		    JSONObject anuncio = jsonObject.getJSONObject("anuncio");    
		    JSONObject datosanuncio = anuncio.getJSONObject("anuncios");    

		    datos.setImagenanuncio(datosanuncio.getString("imagenanuncio"));
		    datos.setImagenbanner(datosanuncio.getString("imagenbanner"));
		    datos.setUrl(datosanuncio.getString("url"));
		    datos.setIdbanner(datosanuncio.getInt("idbanner"));

		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}    
		return datos;    
	} 
	

	/**
	 * Reads the altas array. Unlike procesarJSONPrimeraVez it never returns null: bad or missing
	 * input gives an empty list, or the activities that come before the failing item.
	 */
	@SuppressWarnings("deprecation")
	public ArrayList<DatosActividad> procesarJSONAltaActividades (String contenido)
	{   
				
		ArrayList<DatosActividad> listadoactividades = new ArrayList<DatosActividad>();
		
		try {    
				 
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);    
		    
		    //Altas  
		    JSONArray jsonarray = jsonObject.getJSONArray("altas");    
		    for (int i = 0; i < jsonarray.length(); i++)    
		    {                
		         JSONObject aux = (JSONObject) jsonarray.get(i);    
		         DatosActividad auxactividad = new DatosActividad();  
		         
		         
					String fe = aux.getString("fecha");
					String ano = fe.substring(0,4);
					String mes  = fe.substring(5,7);
					String dia  = fe.substring(8,10);
					Calendar c1 = GregorianCalendar.getInstance();
					c1.set(Integer.valueOf(ano), Integer.valueOf(mes)-1, Integer.valueOf(dia));
					Date fecha = c1.getTime();
					auxactividad.setFecha(fecha);
			


					String ho=aux.getString("hora");
					String horas=ho.substring(0,2);
					String minutos=ho.substring(3,5);
					Calendar c2 = GregorianCalendar.getInstance();
					c2.set(1900, 1, 1,Integer.valueOf(horas),Integer.valueOf(minutos),0);
					Date hora = c2.getTime();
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
		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}   
		return listadoactividades;    
	}  
	
	/**
	 * Takes items in the same format as the altas array, but from the modificaciones array. On an
	 * error it returns an empty or partial list.
	 */
	@SuppressWarnings("deprecation")
	public ArrayList<DatosActividad> procesarJSONModificacionActividades (String contenido)
	{   

		ArrayList<DatosActividad> listadoactividades = new ArrayList<DatosActividad>();
		
		try {    
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);   
		    
		   
		    //Modificaciones  
		    JSONArray jsonarray = jsonObject.getJSONArray("modificaciones");    
		    for (int i = 0; i < jsonarray.length(); i++)    
		    {      

		         JSONObject aux = (JSONObject) jsonarray.get(i);    
		         DatosActividad auxactividad = new DatosActividad();     
		         
		         
		        		       String fe = aux.getString("fecha");
		        		         String ano = fe.substring(0,4);
		        		         String mes  = fe.substring(5,7);
		        		         String dia  = fe.substring(8,10);
		        		         Calendar c1 = GregorianCalendar.getInstance();
		        		         c1.set(Integer.valueOf(ano), Integer.valueOf(mes)-1, Integer.valueOf(dia));
		        		         Date fecha = c1.getTime();
		        		         auxactividad.setFecha(fecha);

		        		         String ho=aux.getString("hora");
		        		         String horas=ho.substring(0,2);
		        		         String minutos=ho.substring(3,5);
		        		         Calendar c2 = GregorianCalendar.getInstance();
		        		         c2.set(1900, 1, 1,Integer.valueOf(horas),Integer.valueOf(minutos),0);
		        		         Date hora = c2.getTime();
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
		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}   
		return listadoactividades;   
		
	}  
	
	/**
	 * Collects the idactividad of each object in bajas. For example, two items with idactividad 4
	 * and 9 give [4, 9]. A missing bajas array gives an empty list.
	 */
	public ArrayList<Integer> procesarJSONBajaActividades (String contenido)
	{
		ArrayList<Integer> listadobajas = new ArrayList<Integer>();
		
		try {    
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);   
		    
		    //Bajas  
		    JSONArray jsonarray = jsonObject.getJSONArray("bajas");    
		    for (int i = 0; i < jsonarray.length(); i++)    
		    {      
		    	 JSONObject aux = (JSONObject) jsonarray.get(i);  
		         listadobajas.add(aux.getInt("idactividad"));   
		    }
		}  
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}   
		return listadobajas; 
	}	
	
	/**
	 * Stores the parsed number in the version field and returns it. If parsing fails, the value
	 * stored earlier is returned unchanged, which is 0 at first.
	 */
	public int procesarJSONVersion (String contenido)
	{   
		
	
		
		try {    
				
		    //Obtenemos el objeto json         
		    JSONObject jsonObject = new JSONObject(contenido);   
		    
		   
		    JSONObject auxversion = jsonObject.getJSONObject("version");
       		// The nested version value is read as a string and parsed. Non-numeric text throws
       		// NumberFormatException, which escapes this method and leaves the field as it was.
       		version = Integer.valueOf(auxversion.getString("version"));     


		}    
		catch (JSONException e)    
		{        
		    e.printStackTrace();    
		}   
		return version;    
	}   	
	
	/**
	 * Returns the value from the last successful procesarJSONVersion call, or 0 if there has been
	 * none.
	 */
	public int getVersion()
	{
		return this.version;
	}
	
	}
