/*
 * Turns three yes/no answers, the user's sex and a birth year into the full set of notification
 * flags stored through GestionBD.actualizarConfiguracion. onCreate binds the radio buttons and,
 * when the launching intent carries a "configuracion" string, switches to the editing layer and
 * preloads the answers from the stored row. In first-launch mode guardarConfiguracionInicial
 * requires every question answered. In editing mode guardarconfiguracion checks only the year and
 * writes through the GestionBD created in onCreate. Both save paths set RESULT_OK and finish after
 * writing.
 */
package com.lorlavio.falces;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class ConfiguracionInicial extends Activity {

	/**
	 * Each question is a yes/no pair; an answer counts as given only when one of its two buttons
	 * is checked.
	 */
	private RadioButton pregunta3ano;
	private RadioButton pregunta3asi;
	private RadioButton pregunta2ano;
	private RadioButton pregunta2asi;
	private RadioButton pregunta1ano;
	private RadioButton pregunta1asi;
	private RadioButton hombre;
	private RadioButton mujer;
	private EditText ano;
	/**
	 * Only assigned in onCreate's editing branch, so it stays null in first-launch mode and
	 * guardarconfiguracion depends on that branch having run.
	 */
	private GestionBD gbd=null;
	/**
	 * Passed as the first argument of the editing save; nothing in this class changes it, so it is
	 * 0 there as well.
	 */
	private int version=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion_inicial);

		pregunta1asi=(RadioButton) findViewById(R.id.sipregunta1a);
		pregunta1ano=(RadioButton) findViewById(R.id.nopregunta1a);
		pregunta2asi=(RadioButton) findViewById(R.id.sipregunta2a);
		pregunta2ano=(RadioButton) findViewById(R.id.nopregunta2a);
		pregunta3asi=(RadioButton) findViewById(R.id.sipregunta3a);
		pregunta3ano=(RadioButton) findViewById(R.id.nopregunta3a);
		hombre=(RadioButton) findViewById(R.id.hombre);
		mujer=(RadioButton) findViewById(R.id.mujer);
		ano=(EditText) findViewById(R.id.anonacimiento);

		Intent i=getIntent();
		// A non-null "configuracion" string selects editing mode.
		String aux=i.getStringExtra("configuracion");
		// Without the extra the first-launch layer stays as laid out and no database object is
		// created here.
		if(aux!=null)
		{
			LinearLayout capaconfiguracioninicial=(LinearLayout) findViewById(R.id.capaconfiguracioninicial);
			LinearLayout capaconfiguracion=(LinearLayout) findViewById(R.id.capaconfiguracion);
			capaconfiguracioninicial.setVisibility(View.INVISIBLE);
			capaconfiguracion.setVisibility(View.VISIBLE);
			TextView titulo=(TextView)findViewById(R.id.titulo1); 
			titulo.setText("Configuraci\u00f3n");
			// Created without an open() call here, unlike the other save path, which opens its own
			// instance.
			gbd=new GestionBD(this);
			Cursor c=gbd.informacionAplicacionCogerDatos();
			if(c.moveToFirst())
			{
				int col=c.getColumnIndex("actividades");
				if(c.getInt(col)==1)
					pregunta1asi.setChecked(true);
				else
					pregunta1ano.setChecked(true);
				col=c.getColumnIndex("esquelas");
				if(c.getInt(col)==1)
					pregunta2asi.setChecked(true);
				else
					pregunta2ano.setChecked(true);
				// Question 3 is set twice from the same row; the later favoritosalerta24 read
				// overrides, so the shown answer follows that column, e.g. esquelasinmediato=1
				// with favoritosalerta24=0 shows "no".
				col=c.getColumnIndex("esquelasinmediato");
				if(c.getInt(col)==1)
					pregunta3asi.setChecked(true);
				else
					pregunta3ano.setChecked(true);
				col=c.getColumnIndex("favoritosalerta24");
				if(c.getInt(col)==1)
					pregunta3asi.setChecked(true);
				else
					pregunta3ano.setChecked(true);
				
				// Any value other than 1, including a row with both sex columns 0, preselects
				// mujer.
				col=c.getColumnIndex("hombre");
				if(c.getInt(col)==1)
					hombre.setChecked(true);
				else
					mujer.setChecked(true);
				
				col=c.getColumnIndex("anonacimiento");
				int anonacimiento=c.getInt(col);
				ano.setText(String.valueOf(anonacimiento));
			}
			c.close();
		}
	}

	/**
	 * Guardar todos los valores en base de datos
	 * */
	public void guardarConfiguracionInicial(View v)
	{
		// Every check is computed first, then only the earliest failure, in question order, is
		// reported with a single toast.
		int error1a=0;
		int error2a=0;
		int error3a=0;
		int errorsexo=0;
		int errorano=0;
		int todook=0;
		if((pregunta1asi.isChecked()==false) && (pregunta1ano.isChecked()==false))
			error1a=1;
		if((pregunta2asi.isChecked()==false) && (pregunta2ano.isChecked()==false))
			error2a=1;
		if((pregunta3asi.isChecked()==false) && (pregunta3ano.isChecked()==false))
			error3a=1;
		if((hombre.isChecked()==false) && (mujer.isChecked()==false))
			errorsexo=1;
		String cadenaano=ano.getText().toString();
		if(cadenaano.length()==0)
			errorano=1;
		else
		{
			// A year typed as 0 is treated like an empty field, e.g. "0" or "000" both fail.
			if(Integer.valueOf(cadenaano)==0)
				errorano=1;
		}
		if(error1a==1)
			Toast.makeText(this, "Se debe de contestar a la primera pregunta", Toast.LENGTH_LONG).show();
		else if(error2a==1)
			Toast.makeText(this, "Se debe de contestar a la segunda pregunta", Toast.LENGTH_LONG).show();
		else if(error3a==1)
			Toast.makeText(this, "Se debe de contestar a la tercera pregunta", Toast.LENGTH_LONG).show();
		else if(errorsexo==1)
			Toast.makeText(this, "Se debe de contestar a la pregunta del sexo", Toast.LENGTH_LONG).show();
		else if(errorano==1)
			Toast.makeText(this, "Se debe de rellenar el a\u00f1o de nacimiento", Toast.LENGTH_LONG).show();
		else
			todook=1;
		// Si se han contestado bien las preguntas se guarda todo en la base de datos
		if(todook==1)
		{
			// A local instance opened just for this write; it shadows the field, which is null in
			// this mode.
			GestionBD gbd=new GestionBD(this);
			gbd.open();
			int actividades=0;
			int actividadesinmediato=0;
			int actividadessonido=0;
			int informacion=0;
			int informacioninmediato=0;
			int informacionsonido=0;
			int esquelas=0;
			int esquelasinmediato=0;
			int esquelassonido=0;
			int interesa=0;
			int interesainmediato=0;
			int interesasonido=0;
			int favoritosalerta24=0;
			int favoritosalerta24sonido=0;
			int favoritosalerta1=0;
			int favoritosalerta1sonido=0;
			int valorhombre=0;
			int valormujer=0;
			/********************** preguntas **************/
			if(pregunta1asi.isChecked())
			{
				// Coge todas las configuraciones
				actividades=1;
				// A "yes" to question 1 switches on all three flags of actividades, informacion
				// and interesa, so nine columns become 1.
				actividadesinmediato=1;
				actividadessonido=1;

				informacion=1;
				informacioninmediato=1;
				informacionsonido=1;

				interesa=1;
				interesainmediato=1;
				interesasonido=1;

			}
			// Question 2 drives only the three esquelas columns.
			if(pregunta2asi.isChecked())
			{
				esquelas=1;
				esquelasinmediato=1;
				esquelassonido=1;
			}
			// Question 3 enables both favourite alerts together with their sound flags.
			if(pregunta3asi.isChecked())
			{
				favoritosalerta24=1;
				favoritosalerta1=1;
				favoritosalerta24sonido=1;
				favoritosalerta1sonido=1;
			}

			/********************* coger sexo del usuario *************************/
			if(hombre.isChecked())
				valorhombre=1;
			else
				valormujer=1;

			// Validation above already rejected an empty field, so this parse sees digits the user
			// typed.
			int anonacimiento=Integer.valueOf(ano.getText().toString());
			// datos cogidos, llamar a la base de datos para actualizarla
			gbd.actualizarConfiguracion(0, actividades, actividadesinmediato, actividadessonido, informacion, informacioninmediato, informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, interesainmediato, interesasonido, favoritosalerta24, favoritosalerta24sonido, favoritosalerta1, favoritosalerta1sonido, valorhombre, valormujer, anonacimiento);

			// Signals the calling activity that the questionnaire was completed; cancelling leaves
			// the default result.
			setResult(RESULT_OK,null);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_configuracion_inicial, menu);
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
	 * Evento para cerrar la ventana
	 * */
	public void cancelarconfiguracion(View v)
	{
		finish();
	}
	/**
	 * Guardar la configuracion en la base de datos
	 * v->view
	 * */
	public void guardarconfiguracion (View v)
	{
		// mirar si el ano es mayor que cero
		int errorano=0;
		// Editing mode validates only the year; unanswered questions simply count as "no".
		String cadenaano=ano.getText().toString();
		if(cadenaano.length()==0)
			errorano=1;
		else
		{
			// Same zero rule as the first-launch save, e.g. "0" shows the toast and nothing is
			// written.
			if(Integer.valueOf(cadenaano)==0)
				errorano=1;
		}
		if(errorano==1)
			Toast.makeText(this, "Se debe de rellenar el a\u00f1o de nacimeinto", Toast.LENGTH_LONG).show();
		else
		{
			// All flags start at 0 so every column is rewritten, not merged with the stored row;
			// e.g. yes, no, yes gives nine ones, esquelas zeros and four favoritos ones.
			int actividades=0;
			int actividadesinmediato=0;
			int actividadessonido=0;
			int informacion=0;
			int informacioninmediato=0;
			int informacionsonido=0;
			int interesa=0;
			int interesainmediato=0;
			int interesasonido=0;
			int favoritosalerta24=0;
			int favoritosalerta24sonido=0;
			int favoritosalerta1=0;
			int favoritosalerta1sonido=0;
			int valorhombre=0;
			int valormujer=0;
			/********************** preguntas **************/
			if(pregunta1asi.isChecked())
			{
				// Coge todas las configuraciones
				actividades=1;
				informacion=1;
				interesa=1;

				actividadesinmediato=1;
				actividadessonido=1;
				informacioninmediato=1;
				informacionsonido=1;
				interesainmediato=1;
				interesasonido=1;
			}
			int esquelas=0;
			int esquelasinmediato=0;
			int esquelassonido=0;
			// The esquelas flags are declared here rather than with the others but follow the same
			// all-or-nothing rule from question 2.
			if(pregunta2asi.isChecked())
			{
				esquelas=1;
				esquelasinmediato=1;
				esquelassonido=1;
			}
			if(pregunta3asi.isChecked())
			{
				favoritosalerta24=1;
				favoritosalerta1=1;
				favoritosalerta24sonido=1;
				favoritosalerta1sonido=1;
			}
			/********************* coger sexo del usuario *************************/
			if(hombre.isChecked())
				valorhombre=1;
			else
				valormujer=1;

			// A year passed the check above, so this parse repeats the same text read.
			int anonacimiento=Integer.valueOf(ano.getText().toString());

			// Uses the field gbd from onCreate and the version field, whereas the first-launch
			// save passes a literal 0.
			gbd.actualizarConfiguracion(version, actividades, actividadesinmediato, actividadessonido, informacion, informacioninmediato, informacionsonido, esquelas, esquelasinmediato, esquelassonido, interesa, interesainmediato, interesasonido, favoritosalerta24, favoritosalerta24sonido, favoritosalerta1, favoritosalerta1sonido, valorhombre, valormujer, anonacimiento);

			setResult(RESULT_OK,null);
			finish();
		}
	}

}
