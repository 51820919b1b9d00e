/*
 * Short questionnaire that turns three yes/no answers, a sex choice and a birth year into the full
 * set of alert flags and saves them with GestionBD.actualizarConfiguracion. Without a
 * configuracion extra it shows the questionnaire layer, and guardarConfiguracionInicial validates
 * every answer before saving. With that extra it swaps to the configuration layer, preloads
 * answers from the stored row, and guardarconfiguracion saves after checking only the year. Both
 * save paths finish with RESULT_OK, and each yes answer turns on a whole group of flags together
 * with its immediate and sound options.
 */
package com.lorlavio.murchante;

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

public class ConfiguracionInicial extends Activity
{
	/**
	 * Yes/no button pairs for the three questions plus the sex pair; both save methods read these
	 * fields.
	 */
	private RadioButton pregunta1asi,pregunta1ano,pregunta2asi,pregunta2ano,pregunta3asi,pregunta3ano,hombre,mujer;
	private EditText ano;
	/**
	 * Created in onCreate only in configuration mode and used by guardarconfiguracion;
	 * guardarConfiguracionInicial creates its own helper.
	 */
	private GestionBD gbd=null;
	/**
	 * Passed as the first argument by guardarconfiguracion; nothing in this class changes it from
	 * 0.
	 */
	private int version=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion_inicial);
		
		pregunta1asi=(RadioButton)findViewById(R.id.sipregunta1a);
		pregunta1ano=(RadioButton)findViewById(R.id.nopregunta1a);
		pregunta2asi=(RadioButton)findViewById(R.id.sipregunta2a);
		pregunta2ano=(RadioButton)findViewById(R.id.nopregunta2a);
		pregunta3asi=(RadioButton)findViewById(R.id.sipregunta3a);
		pregunta3ano=(RadioButton)findViewById(R.id.nopregunta3a);
		hombre=(RadioButton)findViewById(R.id.hombre);
		mujer=(RadioButton)findViewById(R.id.mujer);
		ano=(EditText)findViewById(R.id.anonacimiento);
		
		// When opened from the settings, show the current configuration
		Intent i = getIntent();
		String configuracion = i.getStringExtra("configuracion");

		// Any non-null extra selects configuration mode; its content is not otherwise read.
		if(configuracion!=null)
		{
			LinearLayout capaconfiguracioninicial=(LinearLayout)findViewById(R.id.capaconfiguracioninicial);
			LinearLayout capaconfiguracion=(LinearLayout)findViewById(R.id.capaconfiguracion);

			// The initial layer is made invisible rather than gone, so it still takes up its
			// layout space.
			capaconfiguracioninicial.setVisibility(View.INVISIBLE);
			capaconfiguracion.setVisibility(View.VISIBLE);
			TextView titulo1=(TextView)findViewById(R.id.titulo1);
			titulo1.setText("Configuraci\u00f3n");
			gbd=new GestionBD(this);
			Cursor c=gbd.informacionAplicacionCogerDatos(); 
			if(c.moveToFirst())
			{
				int col;
				int valor;
				
				// Question 1 is preloaded from actividades alone, although a yes on save sets the
				// actividades, informacion and interesa groups together.
				col=c.getColumnIndex("actividades");
				valor=c.getInt(col);
				if(valor==1)
					pregunta1asi.setChecked(true);
				else
					pregunta1ano.setChecked(true);

				// Question 2 mirrors the stored esquelas flag.
				col=c.getColumnIndex("esquelas");
				valor=c.getInt(col);
				if(valor==1)
					pregunta2asi.setChecked(true);
				else
					pregunta2ano.setChecked(true);

				col=c.getColumnIndex("esquelasinmediato");
				valor=c.getInt(col);
				if(valor==1)
					pregunta3asi.setChecked(true);
				else
					pregunta3ano.setChecked(true);

				col=c.getColumnIndex("favoritosalerta24");
				valor=c.getInt(col);
				if(valor==1)
					pregunta3asi.setChecked(true);
				else
					pregunta3ano.setChecked(true);

				// Any value other than 1 selects mujer, so a row with both flags 0 shows mujer
				// selected.
				col=c.getColumnIndex("hombre");
				valor=c.getInt(col);
				if(valor==1)
				{
					hombre.setChecked(true);
				}
				else
				{
					mujer.setChecked(true);
				}
				col=c.getColumnIndex("anonacimiento");
				valor=c.getInt(col);
				// The stored year is shown as text; a stored 0 appears as 0 and is refused when
				// saving.
				ano.setText(String.valueOf(valor));
			}
			c.close();
		}
	}

	/**
	 * Checks all five inputs, reports only the first problem in order (question 1, 2, 3, sex,
	 * year), and saves only when none is found. For example, with question 2 and the year both
	 * empty, only the second-question message appears.
	 */
	public void guardarConfiguracionInicial(View v)
	{
		int error1a=0;
		int error2a=0;
		int error3a=0;
		int errorsexo=0;
		int errorano=0;
		int todook=0;

		if(pregunta1asi.isChecked()==false && pregunta1ano.isChecked()==false)
			error1a=1;		
		if(pregunta2asi.isChecked()==false && pregunta2ano.isChecked()==false)
			error2a=1;		
		if(pregunta3asi.isChecked()==false && pregunta3ano.isChecked()==false)
			error3a=1;		
		if(hombre.isChecked()==false && mujer.isChecked()==false)
			errorsexo=1;		
		String cadenaano=ano.getText().toString();
		if(cadenaano.length()==0)
			errorano=1;
		else
		{
			// A year that parses to 0, such as 0 or 000, counts as missing.
			int auxno=Integer.valueOf(cadenaano);
			if(auxno==0)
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
		if(todook==1)
		{
			// A local helper is opened here; the gbd field is not used on this path.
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
			
			// Answers map to groups: yes to question 1 sets the actividades, informacion and
			// interesa flags with their immediate and sound options, yes to question 2 sets the
			// esquelas group, and yes to question 3 sets both favoritos alerts and their sounds. A
			// no leaves that group at 0.
			if(pregunta1asi.isChecked()==true)
			{
				actividades=1;
				actividadesinmediato=1;
				actividadessonido=1;
				informacion=1;
				informacioninmediato=1;
				informacionsonido=1;
				interesa=1;
				interesainmediato=1;
				interesasonido=1;
			}
			if(pregunta2asi.isChecked()==true)
			{
				esquelas=1;
				esquelasinmediato=1;
				esquelassonido=1;
			}
			if(pregunta3asi.isChecked()==true)
			{
				favoritosalerta24=1;
				favoritosalerta24sonido=1;
				favoritosalerta1=1;
				favoritosalerta1sonido=1;
			}
			// Validation guarantees that one sex button is selected, so not hombre means mujer.
			if(hombre.isChecked()==true)
				valorhombre=1;
			else
				valormujer=1;
			int anonacimiento=Integer.valueOf(ano.getText().toString());
			gbd.actualizarConfiguracion(0,actividades,actividadesinmediato,actividadessonido,informacion,informacioninmediato,informacionsonido,esquelas,esquelasinmediato,esquelassonido,interesa,interesainmediato,interesasonido,favoritosalerta24,favoritosalerta24sonido,favoritosalerta1,favoritosalerta1sonido,valorhombre,valormujer,anonacimiento);
			// Success is reported to the caller with no data intent before the screen closes.
			setResult(RESULT_OK,null);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_configuracion_inicial, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings) 
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	public void cancelarconfiguracion(View v)
	{
		finish();
	}
	
	/**
	 * Configuration-mode save. Only the year is validated, so an unanswered question is saved as
	 * no, and sex falls back to mujer whenever hombre is not selected.
	 */
	public void guardarconfiguracion(View v)
	{
		int errorano=0;

		String cadenaano=ano.getText().toString();
		if(cadenaano.length()==0)
			errorano=1;
		else
		{
			int auxno=Integer.valueOf(cadenaano);
			if(auxno==0)
				errorano=1;
		}
		
		if(errorano==1)
			Toast.makeText(this, "Se debe de rellenar el a\u00f1o de nacimeinto", Toast.LENGTH_LONG).show();
		else
		{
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
			
			// Same answer-to-group mapping as guardarConfiguracionInicial. For example, yes, no,
			// yes gives 1 for the actividades, informacion and interesa groups and both favoritos
			// alerts, and 0 for the esquelas group.
			if(pregunta1asi.isChecked()==true)
			{
				actividades=1;
				actividadesinmediato=1;
				actividadessonido=1;
				informacion=1;
				informacioninmediato=1;
				informacionsonido=1;
				interesa=1;
				interesainmediato=1;
				interesasonido=1;
			}
			else
			{
				actividades=0;
				actividadesinmediato=0;
				actividadessonido=0;
				informacion=0;
				informacioninmediato=0;
				informacionsonido=0;
				interesa=0;
				interesainmediato=0;
				interesasonido=0;				
			}
			if(pregunta2asi.isChecked()==true)
			{
				esquelas=1;
				esquelasinmediato=1;
				esquelassonido=1;
			}
			else
			{
				esquelas=0;
				esquelasinmediato=0;
				esquelassonido=0;				
			}
			if(pregunta3asi.isChecked()==true)
			{
				favoritosalerta24=1;
				favoritosalerta24sonido=1;
				favoritosalerta1=1;
				favoritosalerta1sonido=1;
			}
			if(hombre.isChecked()==true)
				valorhombre=1;
			else
				valormujer=1;
			int anonacimiento=Integer.valueOf(ano.getText().toString());
			// Writes with the version field, which is 0, then reports RESULT_OK and closes the
			// screen.
			gbd.actualizarConfiguracion(version,actividades,actividadesinmediato,actividadessonido,informacion,informacioninmediato,informacionsonido,esquelas,esquelasinmediato,esquelassonido,interesa,interesainmediato,interesasonido,favoritosalerta24,favoritosalerta24sonido,favoritosalerta1,favoritosalerta1sonido,valorhombre,valormujer,anonacimiento);
			setResult(RESULT_OK,null);
			finish();
		}
	}
}
