/*
 * Settings screen that loads the first stored configuration row into checkboxes, radio buttons and
 * a year field, keeps each alert group's dependent options tied to its main box, and writes the
 * form back through GestionBD. onCreate opens the database and fills the views from
 * informacionAplicacionCogerDatos. The marca handlers react to taps on the main boxes. guardar
 * reads every view again by id and passes 0/1 flags plus the year to actualizarConfiguracion. The
 * GestionBD opened in onCreate is used by guardar and closed in onDestroy, so guardar relies on
 * onCreate having run first.
 */
package com.lorlavio.murchante;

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

public class Configuracion extends Activity
{
	/**
	 * Database helper opened in onCreate and closed in onDestroy; guardar writes through it while
	 * the screen is alive.
	 */
	private GestionBD gbd=null;
	/**
	 * Each of the four alert groups has a main box plus an immediate box and a sound box, and the
	 * last two are enabled only while the main box is checked; these fields are bound in onCreate
	 * and read by the marca handlers.
	 */
	private CheckBox actividades,actividadesinmediato,actividadessonido;
	private CheckBox informacion,informacioninmediato,informacionsonido;
	private CheckBox esquelas,esquelasinmediato,esquelassonido;
	private CheckBox interesa,interesainmediato,interesasonido;
	/**
	 * The two favoritos alerts each have only a sound box that depends on them, with the same
	 * enable rule.
	 */
	private CheckBox favoritosalerta24,favoritosalerta24sonido;
	private CheckBox favoritosalerta1,favoritosalerta1sonido;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);
		
		gbd=new GestionBD(this);
		gbd.open();
		// Only the first row of the cursor is read; with no rows the views keep the state the
		// layout gives them.
		Cursor c=gbd.informacionAplicacionCogerDatos(); 
		if(c.moveToFirst())
		{
			int col;
			int valor;

			// The same steps repeat for every column: find the index by name, read the int, bind
			// the view, then set it through asignarCheck.
			col=c.getColumnIndex("actividades");
			valor=c.getInt(col);
			actividades=(CheckBox)findViewById(R.id.checkactividades);
			asignarCheck(actividades,valor);

			col=c.getColumnIndex("actividadesinmediato");
			valor=c.getInt(col);
			actividadesinmediato=(CheckBox)findViewById(R.id.checkactividadesavisoinmediato);
			asignarCheck(actividadesinmediato,valor);

			col=c.getColumnIndex("actividadesonido");
			valor=c.getInt(col);
			actividadessonido=(CheckBox)findViewById(R.id.checkactividadesonido);
			asignarCheck(actividadessonido,valor);

			// This runs after all three stored values are loaded and overrides them. For example,
			// with actividades stored as 0 and actividadesinmediato stored as 1, the immediate box
			// ends up unchecked and disabled, so no sub-option shows as active under an off group.
			if(actividades.isChecked())			
			{
				actividadesinmediato.setEnabled(true);
				actividadessonido.setEnabled(true);
			}
			else
			{
				actividadesinmediato.setChecked(false);
				actividadessonido.setChecked(false);
				actividadesinmediato.setEnabled(false);
				actividadessonido.setEnabled(false);
			}
			
			col=c.getColumnIndex("informacion");
			valor=c.getInt(col);
			informacion=(CheckBox)findViewById(R.id.checkinformacion);
			asignarCheck(informacion,valor);

			col=c.getColumnIndex("informacioninmediato");
			valor=c.getInt(col);
			informacioninmediato=(CheckBox)findViewById(R.id.checkinformacionavisoinmediato);
			asignarCheck(informacioninmediato,valor);

			col=c.getColumnIndex("informacionsonido");
			valor=c.getInt(col);
			informacionsonido=(CheckBox)findViewById(R.id.checkinformacionsonido);
			asignarCheck(informacionsonido,valor);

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
			
			col=c.getColumnIndex("esquelas");
			valor=c.getInt(col);
			esquelas=(CheckBox)findViewById(R.id.checkesquelas);
			asignarCheck(esquelas,valor);

			col=c.getColumnIndex("esquelasinmediato");
			valor=c.getInt(col);
			esquelasinmediato=(CheckBox)findViewById(R.id.checkesquelasavisoinmediato);
			asignarCheck(esquelasinmediato,valor);

			col=c.getColumnIndex("esquelassonido");
			valor=c.getInt(col);
			esquelassonido=(CheckBox)findViewById(R.id.checkesquelassonido);
			asignarCheck(esquelassonido,valor);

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
			
			col=c.getColumnIndex("interesa");
			valor=c.getInt(col);
			interesa=(CheckBox)findViewById(R.id.checkinteresa);
			asignarCheck(interesa,valor);

			col=c.getColumnIndex("interesainmediato");
			valor=c.getInt(col);
			interesainmediato=(CheckBox)findViewById(R.id.checkinteresaavisoinmediato);
			asignarCheck(interesainmediato,valor);

			col=c.getColumnIndex("interesasonido");
			valor=c.getInt(col);
			interesasonido=(CheckBox)findViewById(R.id.checkinteresasonido);
			asignarCheck(interesasonido,valor);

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
			
			col=c.getColumnIndex("favoritosalerta24");
			valor=c.getInt(col);
			favoritosalerta24=(CheckBox)findViewById(R.id.checkfavoritosalerta24);
			asignarCheck(favoritosalerta24,valor);

			col=c.getColumnIndex("favoritosalerta24sonido");
			valor=c.getInt(col);
			favoritosalerta24sonido=(CheckBox)findViewById(R.id.checkfavoritosalerta24sonido);
			asignarCheck(favoritosalerta24sonido,valor);

			// Same rule for the favoritos alerts, which have no immediate box, only a sound box.
			if(favoritosalerta24.isChecked())			
				favoritosalerta24sonido.setEnabled(true);
			else
			{
				favoritosalerta24sonido.setChecked(false);
				favoritosalerta24sonido.setEnabled(false);
			}
			
			col=c.getColumnIndex("favoritosalerta1");
			valor=c.getInt(col);
			favoritosalerta1=(CheckBox)findViewById(R.id.checkfavoritosalerta1);
			asignarCheck(favoritosalerta1,valor);

			col=c.getColumnIndex("favoritosalerta1sonido");
			valor=c.getInt(col);
			favoritosalerta1sonido=(CheckBox)findViewById(R.id.checkfavoritosalerta1sonido);
			asignarCheck(favoritosalerta1sonido,valor);

			if(favoritosalerta1.isChecked())			
				favoritosalerta1sonido.setEnabled(true);
			else
			{
				favoritosalerta1sonido.setChecked(false);
				favoritosalerta1sonido.setEnabled(false);
			}

			// Each radio button is set from its own column, so the stored hombre and mujer flags
			// are read independently, not as one choice.
			col=c.getColumnIndex("hombre");
			valor=c.getInt(col);
			RadioButton hombre=(RadioButton)findViewById(R.id.radiohombre);
			if(valor==1)
				hombre.setChecked(true);
			else
				hombre.setChecked(false);

			col=c.getColumnIndex("mujer");
			valor=c.getInt(col);
			RadioButton mujer=(RadioButton)findViewById(R.id.radiomujer);
			if(valor==1)
				mujer.setChecked(true);
			else
				mujer.setChecked(false);
			
			col=c.getColumnIndex("anonacimiento");
			valor=c.getInt(col);
			EditText ano=(EditText)findViewById(R.id.editanonacimiento);
			// The year is shown as stored, so a stored 0 appears as the text 0.
			ano.setText(String.valueOf(valor));
		}
		// The cursor is closed here, but the database stays open for guardar until onDestroy.
		c.close();	
	}
	
	/**
	 * Maps a stored int to a checkbox: exactly 1 checks it, and any other value, such as 0 or 2,
	 * clears it.
	 */
	public void asignarCheck(CheckBox campo,int valor)
	{
		if(valor==1)
			campo.setChecked(true);
		else
			campo.setChecked(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_configuracion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// The settings menu item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.action_settings) 
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Click handler for the actividades box; the view is cast to CheckBox, so it must only be
	 * wired to one. Checking the group enables and checks both sub-options as a default.
	 * Unchecking clears them before disabling them, so guardar saves 0 for both.
	 */
	public void marcaactividades(View v)
	{
		CheckBox aux=(CheckBox)v;
		if(aux.isChecked())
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
	 * Same handling as marcaactividades, for the informacion group.
	 */
	public void marcainformacion(View v)
	{
		CheckBox aux=(CheckBox)v;
		if(aux.isChecked())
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
	 * Same handling as marcaactividades, for the esquelas group.
	 */
	public void marcaesquelas(View v)
	{
		CheckBox aux=(CheckBox)v;
		if(aux.isChecked())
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
	 * Same handling as marcaactividades, for the interesa group.
	 */
	public void marcainteresa(View v)
	{
		CheckBox aux=(CheckBox)v;
		if(aux.isChecked())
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
	 * For favoritosalerta24 only the sound box depends on the main box: checking enables and
	 * checks it, and unchecking clears and disables it.
	 */
	public void marcafavorito24(View v)
	{
		CheckBox aux=(CheckBox)v;
		if(aux.isChecked())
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
	 * Same handling as marcafavorito24, for favoritosalerta1 and its sound box.
	 */
	public void marcafavorito1(View v)
	{
		CheckBox aux=(CheckBox)v;
		if(aux.isChecked())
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
	 * Reads the current view state by resource id rather than through the fields, turns each box
	 * into 0 or 1, and writes all flags plus the year in one actualizarConfiguracion call.
	 * Sub-options of an unchecked group arrive here as 0 because the marca handlers and onCreate
	 * clear them.
	 */
	public void guardar(View v)
	{
		int actividades=cogerValorCheck(R.id.checkactividades);
		int actividadesinmediato=cogerValorCheck(R.id.checkactividadesavisoinmediato);
		int actividadessonido=cogerValorCheck(R.id.checkactividadesonido);
		int informacion=cogerValorCheck(R.id.checkinformacion);
		int informacioninmediato=cogerValorCheck(R.id.checkinformacionavisoinmediato);
		int informacionsonido=cogerValorCheck(R.id.checkinformacionsonido);
		int esquelas=cogerValorCheck(R.id.checkesquelas);
		int esquelasinmediato=cogerValorCheck(R.id.checkesquelasavisoinmediato);
		int esquelassonido=cogerValorCheck(R.id.checkesquelassonido);
		int interesa=cogerValorCheck(R.id.checkinteresa);
		int interesainmediato=cogerValorCheck(R.id.checkinteresaavisoinmediato);
		int interesasonido=cogerValorCheck(R.id.checkinteresasonido);
		int favoritosalerta24=cogerValorCheck(R.id.checkfavoritosalerta24);
		int favoritosalerta24sonido=cogerValorCheck(R.id.checkfavoritosalerta24sonido);
		int favoritosalerta1=cogerValorCheck(R.id.checkfavoritosalerta1);
		int favoritosalerta1sonido=cogerValorCheck(R.id.checkfavoritosalerta1sonido);
		// A radio button left unselected saves 0, so if neither is selected both flags are 0.
		int hombre=0;
		int mujer=0;
		RadioButton auxhombre=(RadioButton)findViewById(R.id.radiohombre);
		if(auxhombre.isChecked()==true)
			hombre=1;
		RadioButton auxmujer=(RadioButton)findViewById(R.id.radiomujer);
		if(auxmujer.isChecked()==true)
			mujer=1;
		
		EditText ano=(EditText)findViewById(R.id.editanonacimiento);
		// The year field takes digits only. As in the first-launch questionnaire, nothing is saved
		// without a birth year.
		if(ano.getText().toString().length()==0)
		{
			Toast.makeText(this, "Se debe de rellenar el a\u00f1o de nacimiento", Toast.LENGTH_LONG).show();
			return;
		}
		// Integer.valueOf parses the text: 1975 becomes the int 1975, and leading zeros drop, so
		// 0075 gives 75.
		int anonacimiento=Integer.valueOf(ano.getText().toString());

		// The first argument is always 0 from this screen; the screen stays open after saving and
		// shows no confirmation.
		gbd.actualizarConfiguracion(0,actividades,actividadesinmediato,actividadessonido,informacion,informacioninmediato,informacionsonido,esquelas,esquelasinmediato,esquelassonido,interesa,interesainmediato,interesasonido,favoritosalerta24,favoritosalerta24sonido,favoritosalerta1,favoritosalerta1sonido,hombre,mujer,anonacimiento);
	}

	public void cancelar(View v)
	{		
	}
		
	/**
	 * Looks a checkbox up by id and returns 1 when it is checked, else 0, which is the same
	 * encoding asignarCheck reads back.
	 */
	public int cogerValorCheck(int recurso)
	{
		CheckBox aux;
		int valor;
		
		aux=(CheckBox)findViewById(recurso);
		if(aux.isChecked()==true)		
			valor=1;
		else
			valor=0;
		return valor;
	}
	
	/**
	 * Closes the screen without writing, so any change not saved with guardar is not stored.
	 */
	public void cerrarConfiguracion(View v)
	{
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
