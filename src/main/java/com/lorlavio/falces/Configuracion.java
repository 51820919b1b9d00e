package com.lorlavio.falces;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

/**
 * Shows the notification settings stored in the configuration row. Each category has a main check
 * and dependent checks for immediate notice and sound, and a dependent check can only be on while
 * its main check is on.
 */
public class Configuracion extends Activity {

	private CheckBox actividades;
	private CheckBox actividadesinmediato;
	private CheckBox actividadessonido;
	
	private CheckBox informacion;
	private CheckBox informacioninmediato;
	private CheckBox informacionsonido;
	
	private CheckBox esquelas;
	private CheckBox esquelasinmediato;
	private CheckBox esquelassonido;
	
	private CheckBox interesa;
	private CheckBox interesainmediato;
	private CheckBox interesasonido;
	
	private CheckBox favoritosalerta24;
	private CheckBox favoritosalerta24sonido;
	
	private CheckBox favoritosalerta1;
	private CheckBox favoritosalerta1sonido;
	
	private GestionBD gbd=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);
		
		// The database stays open until onDestroy because guardar writes through the same gbd.
		gbd=new GestionBD(this);
		gbd.open();
		Cursor c=gbd.informacionAplicacionCogerDatos();
		// Only the first row is read. With no rows, every widget keeps the state set in the
		// layout.
		if (c.moveToFirst())
		{
			/********************** actividades **************/
			int col=c.getColumnIndex("actividades");
			int valor=c.getInt(col);
			actividades=(CheckBox) findViewById(R.id.checkactividades);
			// A stored 1 checks the box. Any other value, including 0, leaves it unchecked.
			asignarCheck(actividades,valor);
			col=c.getColumnIndex("actividadesinmediato");
			valor=c.getInt(col);
			actividadesinmediato=(CheckBox) findViewById(R.id.checkactividadesavisoinmediato);
			asignarCheck(actividadesinmediato,valor);
			col=c.getColumnIndex("actividadesonido");
			valor=c.getInt(col);
			actividadessonido=(CheckBox) findViewById(R.id.checkactividadesonido);
			asignarCheck(actividadessonido,valor);
			// Según el primer check se activan o desactivan los otros dos
			if(actividades.isChecked())
			{
				// When the main check is on, the dependents keep their stored values instead of
				// being forced on. The click handlers, in contrast, switch them on.
				actividadesinmediato.setEnabled(true);
				actividadessonido.setEnabled(true);
			}
			else
			{
				// The dependents are unchecked before being disabled, so a disabled dependent
				// always reads 0 when guardar saves.
				actividadesinmediato.setChecked(false);
				actividadessonido.setChecked(false);
				
				actividadesinmediato.setEnabled(false);
				actividadessonido.setEnabled(false);
			}
			/********************** informacion **************/
			col=c.getColumnIndex("informacion");
			valor=c.getInt(col);
			informacion=(CheckBox) findViewById(R.id.checkinformacion);
			asignarCheck(informacion,valor);
			col=c.getColumnIndex("informacioninmediato");
			valor=c.getInt(col);
			informacioninmediato=(CheckBox) findViewById(R.id.checkinformacionavisoinmediato);
			asignarCheck(informacioninmediato,valor);
			col=c.getColumnIndex("informacionsonido");
			valor=c.getInt(col);
			informacionsonido=(CheckBox) findViewById(R.id.checkinformacionsonido);
			asignarCheck(informacionsonido,valor);
			// Según el primer check se activan o desactivan los otros dos
			if(informacion.isChecked())
			{
				informacioninmediato.setEnabled(true);
				informacionsonido.setEnabled(true);
			}
			else
			{
				informacioninmediato.setChecked(false);
				informacionsonido.setChecked(false);
				informacioninmediato.setEnabled(false);
				informacionsonido.setEnabled(false);
			}
			/********************** esquelas **************/
			col=c.getColumnIndex("esquelas");
			valor=c.getInt(col);
			esquelas=(CheckBox) findViewById(R.id.checkesquelas);
			asignarCheck(esquelas,valor);
			col=c.getColumnIndex("esquelasinmediato");
			valor=c.getInt(col);
			esquelasinmediato=(CheckBox) findViewById(R.id.checkesquelasavisoinmediato);
			asignarCheck(esquelasinmediato,valor);
			col=c.getColumnIndex("esquelassonido");
			valor=c.getInt(col);
			esquelassonido=(CheckBox) findViewById(R.id.checkesquelassonido);
			asignarCheck(esquelassonido,valor);
			// Según el primer check se activan o desactivan los otros dos
			if(esquelas.isChecked())
			{
				esquelasinmediato.setEnabled(true);
				esquelassonido.setEnabled(true);
			}
			else
			{
				esquelasinmediato.setChecked(false);
				esquelassonido.setChecked(false);
				esquelasinmediato.setEnabled(false);
				esquelassonido.setEnabled(false);
			}
			/********************** me interesa **************/
			col=c.getColumnIndex("interesa");
			valor=c.getInt(col);
			interesa=(CheckBox) findViewById(R.id.checkinteresa);
			asignarCheck(interesa,valor);
			col=c.getColumnIndex("interesainmediato");
			valor=c.getInt(col);
			interesainmediato=(CheckBox) findViewById(R.id.checkinteresaavisoinmediato);
			asignarCheck(interesainmediato,valor);
			col=c.getColumnIndex("interesasonido");
			valor=c.getInt(col);
			interesasonido=(CheckBox) findViewById(R.id.checkinteresasonido);
			asignarCheck(interesasonido,valor);
			// Según el primer check se activan o desactivan los otros dos
			if(interesa.isChecked())
			{
				interesainmediato.setEnabled(true);
				interesasonido.setEnabled(true);
			}
			else
			{
				interesainmediato.setChecked(false);
				interesasonido.setChecked(false);
				interesainmediato.setEnabled(false);
				interesasonido.setEnabled(false);
			}
			/********************** favoritos alerta 24 horas **************/
			col=c.getColumnIndex("favoritosalerta24");
			valor=c.getInt(col);
			favoritosalerta24=(CheckBox) findViewById(R.id.checkfavoritosalerta24);
			asignarCheck(favoritosalerta24,valor);
			col=c.getColumnIndex("favoritosalerta24sonido");
			valor=c.getInt(col);
			favoritosalerta24sonido=(CheckBox) findViewById(R.id.checkfavoritosalerta24sonido);
			asignarCheck(favoritosalerta24sonido,valor);
			// Según el primer check se activa o desactiva el del sonido
			if(favoritosalerta24.isChecked())
			{
				favoritosalerta24sonido.setEnabled(true);
			}
			else
			{
				favoritosalerta24sonido.setChecked(false);
				favoritosalerta24sonido.setEnabled(false);
			}
			/********************** favoritos alerta 1 hora **************/
			col=c.getColumnIndex("favoritosalerta1");
			valor=c.getInt(col);
			favoritosalerta1=(CheckBox) findViewById(R.id.checkfavoritosalerta1);
			asignarCheck(favoritosalerta1,valor);
			col=c.getColumnIndex("favoritosalerta1sonido");
			valor=c.getInt(col);
			favoritosalerta1sonido=(CheckBox) findViewById(R.id.checkfavoritosalerta1sonido);
			asignarCheck(favoritosalerta1sonido,valor);
			// Según el primer check se activa o desactiva el del sonido
			if(favoritosalerta1.isChecked())
			{
				favoritosalerta1sonido.setEnabled(true);
			}
			else
			{
				favoritosalerta1sonido.setChecked(false);
				favoritosalerta1sonido.setEnabled(false);
			}
			/********************* poner el sexo del usuario **************/
			col=c.getColumnIndex("hombre");
			valor=c.getInt(col);
			RadioButton hombre=(RadioButton) findViewById(R.id.radiohombre);
			// Sex is stored as two independent columns. If both are 0, neither radio button is
			// checked.
			if(valor==1)
				hombre.setChecked(true);
			else
				hombre.setChecked(false);
			col=c.getColumnIndex("mujer");
			valor=c.getInt(col);
			RadioButton mujer=(RadioButton) findViewById(R.id.radiomujer);
			if(valor==1)
				mujer.setChecked(true);
			else
				mujer.setChecked(false);
			/********************* poner el año de nacimiento **************/
			col=c.getColumnIndex("anonacimiento");
			valor=c.getInt(col);
			EditText ano=(EditText) findViewById(R.id.editanonacimiento);
			// The year is shown as stored, so a stored 0 appears as "0".
			ano.setText(String.valueOf(valor));
						
		}
		// Only the cursor is closed here, and gbd stays open for later saves.
		c.close();
	}
	/**
	 * Asigna a un check el valor 1 o 0, 1 true 0 false
	 * */
	public void asignarCheck(CheckBox campo,int valor)
	{
		// Any value other than 1 clears the check, so the stored flags are expected to be 0 or 1.
		if(valor==1)
			campo.setChecked(true);
		else
			campo.setChecked(false);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_configuracion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Se marca el campo actividades
	 * */
	public void marcaactividades(View v)
	{
		// Click handler for the activities main check. Turning it on enables and checks both
		// dependents, and turning it off clears and disables them, which keeps the rule that a
		// dependent is off while its main check is off.
		CheckBox aux=(CheckBox) v;

		if(aux.isChecked()==true)
		{
			actividadesinmediato.setEnabled(true);
			actividadessonido.setEnabled(true);

			actividadesinmediato.setChecked(true);
			actividadessonido.setChecked(true);
		}
		else
		{
			actividadesinmediato.setChecked(false);
			actividadessonido.setChecked(false);

			actividadesinmediato.setEnabled(false);
			actividadessonido.setEnabled(false);
		}
	}
	/**
	 * Se marca el campo informacion
	 * */
	public void marcainformacion(View v)
	{
		// Same rule as marcaactividades, applied to the information group.
		CheckBox aux=(CheckBox) v;
		if(aux.isChecked()==true)
		{
			informacioninmediato.setEnabled(true);
			informacionsonido.setEnabled(true);
			informacioninmediato.setChecked(true);
			informacionsonido.setChecked(true);
		}
		else
		{
			informacioninmediato.setChecked(false);
			informacionsonido.setChecked(false);
			informacioninmediato.setEnabled(false);
			informacionsonido.setEnabled(false);
		}
	}
	/**
	 * Se marca el campo esquelas desde el xml
	 * */
	public void marcaesquelas(View v)
	{
		// Same rule as marcaactividades, applied to the death-notice group.
		CheckBox aux=(CheckBox) v;
		if(aux.isChecked()==true)
		{
			esquelasinmediato.setEnabled(true);
			esquelassonido.setEnabled(true);
			esquelasinmediato.setChecked(true);
			esquelassonido.setChecked(true);
		}
		else
		{
			esquelasinmediato.setChecked(false);
			esquelassonido.setChecked(false);
			esquelasinmediato.setEnabled(false);
			esquelassonido.setEnabled(false);
		}
	}
	/**
	 * Se marca el campo interesa desde el xml
	 * */
	public void marcainteresa(View v)
	{
		// Same rule as marcaactividades, applied to the "me interesa" group.
		CheckBox aux=(CheckBox) v;
		if(aux.isChecked()==true)
		{
			interesainmediato.setEnabled(true);
			interesasonido.setEnabled(true);
			interesainmediato.setChecked(true);
			interesasonido.setChecked(true);
		}
		else
		{
			interesainmediato.setChecked(false);
			interesasonido.setChecked(false);
			interesainmediato.setEnabled(false);
			interesasonido.setEnabled(false);
		}
	}
	/**
	 * Se marca el campo favoritosalerta24
	 * */
	public void marcafavorito24(View v)
	{
		// Checking the 24-hour alert also turns its sound on, and unchecking it clears and
		// disables the sound check.
		CheckBox aux=(CheckBox) v;
		if(aux.isChecked()==true)
		{
			favoritosalerta24sonido.setEnabled(true);
			favoritosalerta24sonido.setChecked(true);
		}
		else
		{
			favoritosalerta24sonido.setChecked(false);
			favoritosalerta24sonido.setEnabled(false);
		}
	}
	/**
	 * Se marca el campo favoritosalerta1
	 * */
	public void marcafavorito1(View v)
	{
		// Same rule as marcafavorito24, applied to the one-hour alert.
		CheckBox aux=(CheckBox) v;
		if(aux.isChecked()==true)
		{
			favoritosalerta1sonido.setEnabled(true);
			favoritosalerta1sonido.setChecked(true);
		}
		else
		{
			favoritosalerta1sonido.setChecked(false);
			favoritosalerta1sonido.setEnabled(false);
		}
	}
	/**
	 * Con este evento se guardan los datos de la configuracion
	 * */
	public void guardar(View v)
	{
		// coger los valores de la configuracion actual y guardarla en la base de datos
		/*************** actividades ************/
		int actividades=cogerValorCheck(R.id.checkactividades);
		// The values are read from the views by id, not from the fields, and each one comes back
		// as 1 or 0.
		int actividadesinmediato=cogerValorCheck(R.id.checkactividadesavisoinmediato);
		int actividadessonido=cogerValorCheck(R.id.checkactividadesonido);
		/*************** informacion ************/
		int informacion=cogerValorCheck(R.id.checkinformacion);
		int informacioninmediato=cogerValorCheck(R.id.checkinformacionavisoinmediato);
		int informacionsonido=cogerValorCheck(R.id.checkinformacionsonido);
		/*************** esquelas ************/
		int esquelas=cogerValorCheck(R.id.checkesquelas);
		int esquelasinmediato=cogerValorCheck(R.id.checkesquelasavisoinmediato);
		int esquelassonido=cogerValorCheck(R.id.checkesquelassonido);
		/*************** me interesa ************/
		int interesa=cogerValorCheck(R.id.checkinteresa);
		int interesainmediato=cogerValorCheck(R.id.checkinteresaavisoinmediato);
		int interesasonido=cogerValorCheck(R.id.checkinteresasonido);
		/*************** favoritos alerta 24 ************/
		int favoritosalerta24=cogerValorCheck(R.id.checkfavoritosalerta24);
		int favoritosalerta24sonido=cogerValorCheck(R.id.checkfavoritosalerta24sonido);
		/*************** favoritos alerta 1 ************/
		int favoritosalerta1=cogerValorCheck(R.id.checkfavoritosalerta1);
		int favoritosalerta1sonido=cogerValorCheck(R.id.checkfavoritosalerta1sonido);
		/*************** sexo del usuario ************/
		int hombre=0;
		int mujer=0;

		RadioButton aux=(RadioButton) findViewById(R.id.radiohombre);
		if(aux.isChecked())
			hombre=1;

		aux=(RadioButton) findViewById(R.id.radiomujer);
		if(aux.isChecked())
			mujer=1;
		/****************** poner edad introducida  *****************/
		String cadenaano=((EditText)findViewById(R.id.editanonacimiento)).getText().toString();
		// As in the first-launch questionnaire, nothing is saved without a birth year.
		if(cadenaano.length()==0)
		{
			Toast.makeText(this, "Se debe de rellenar el a\u00f1o de nacimiento", Toast.LENGTH_LONG).show();
			return;
		}
		int anonacimiento=Integer.valueOf(cadenaano);

		// datos cogidos, llamar a la base de datos para actualizarla
		gbd.actualizarConfiguracion(0, actividades, actividadesinmediato, actividadessonido, informacion, informacioninmediato, informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, interesainmediato, interesasonido, favoritosalerta24, favoritosalerta24sonido, favoritosalerta1, favoritosalerta1sonido, hombre, mujer, anonacimiento);

	}

	public void cancelar(View v)
	{

	}

	/*
	 * 
	 * El id es el de un checkbox */
	public int cogerValorCheck(int recurso)
	{
		// The id must belong to a CheckBox, or the cast throws ClassCastException. Returns 1 when
		// checked and 0 otherwise.
		int valor;
		if(((CheckBox)findViewById(recurso)).isChecked())
			valor=1;
		else
			valor=0;
		return valor;
	}
	/**
	 * Cerrar la ventana de la configuracion
	 * */
	public void cerrarConfiguracion(View v)
	{
		// Closes the screen without saving, so any change not yet passed to guardar is lost.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// The database opened in onCreate is released with the screen.
		gbd.close();
		super.onDestroy();
	}
}
