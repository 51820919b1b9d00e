package com.lorlavio;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorlavio.falces.R;

import java.util.Arrays;
import java.util.Collection;

/** One of the two towns: its classes, and the first launch as a new user goes through it. */
public class Pueblo {

	public final String nombre;
	public final String paquete;

	public Pueblo(String nombre) {
		this.nombre = nombre;
		this.paquete = "com.lorlavio." + nombre.toLowerCase();
	}

	public static Collection<Object[]> ambos() {
		return Arrays.asList(new Object[][] { { new Pueblo("Falces") }, { new Pueblo("Murchante") } });
	}

	public Class<? extends Activity> clase(String nombreSimple) {
		try {
			return Class.forName(paquete + "." + nombreSimple).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers the open questionnaire: question 1 yes, esquelas as given, question 3 as given. */
	public static void contestar(Activity cuestionario, boolean esquelas, boolean favoritos) {
		((RadioButton) cuestionario.findViewById(R.id.sipregunta1a)).setChecked(true);
		((RadioButton) cuestionario.findViewById(esquelas ? R.id.sipregunta2a : R.id.nopregunta2a)).setChecked(true);
		((RadioButton) cuestionario.findViewById(favoritos ? R.id.sipregunta3a : R.id.nopregunta3a)).setChecked(true);
		((RadioButton) cuestionario.findViewById(R.id.mujer)).setChecked(true);
		((EditText) cuestionario.findViewById(R.id.anonacimiento)).setText("1980");
	}

	/** J1 on a fresh copy of the sample data. */
	public Activity primerArranque(Anfitrion host, boolean esquelas, boolean favoritos) {
		ServidorPrueba.arrancar();
		return arrancarApp(host, esquelas, favoritos);
	}

	/** J1: launch, answer the questionnaire, save, and wait for the listing. */
	public Activity arrancarApp(Anfitrion host, boolean esquelas, boolean favoritos) {
		host.lanzar(clase("ProgramaPrincipal"), null);
		Activity cuestionario = host.esperarPantalla(clase("ConfiguracionInicial"));
		contestar(cuestionario, esquelas, favoritos);
		Anfitrion.pulsar(cuestionario, "Guardar");
		return host.esperarPantalla(clase("ListadoActividades"));
	}

	@Override
	public String toString() {
		return nombre;
	}
}
