/*
 * Tests the start of the app, once per town. Covered cases are the first launch filling the tabs
 * from the server, the permission and questionnaire checks, and a later launch that merges server
 * changes and uploads statistics. Later launches also upgrade an older database or fall back to
 * stored data, and a newer server version leads to the update screen. Most tests drive the app
 * through an Anfitrion host and ServidorPrueba and edit the server's files between launches.
 * Results are read from list adapters, the "aldia" database and the intents the host records.
 */
package com.lorlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlavio.falces.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Collection;

/** J1 first launch, J2 later launch, J3 update offered, through the stand-in server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LanzamientosTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> pueblos() {
		return Pueblo.ambos();
	}

	private final Pueblo pueblo;

	public LanzamientosTest(Pueblo pueblo) {
		this.pueblo = pueblo;
	}

	/**
	 * Builds each row view from the adapter and collects its titulo text, one per line. It is
	 * package-private so PantallasTest can reuse it.
	 */
	static String filas(Activity listado, int idLista) {
		ListView lv = (ListView) listado.findViewById(idLista);
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			sb.append(((android.widget.TextView) ad.getView(i, null, lv).findViewById(R.id.titulo)).getText()).append('\n');
		return sb.toString();
	}

	@Test
	public void primerArranqueMuestraLasActividadesDelServidorEnSusPestanas() {
		Activity listado = pueblo.primerArranque(new Anfitrion(false), true, true);
		String actividades = filas(listado, R.id.listado1);
		// The expected title and counts come from each town's sample data; listado1 holds 3 rows
		// for Falces and 2 for Murchante.
		assertTrue(actividades, actividades.contains(pueblo.nombre.equals("Falces") ? "CONCIERTO DE LA BANDA MUNICIPAL" : "VERBENA DE LAS FIESTAS"));
		assertEquals(pueblo.nombre.equals("Falces") ? 3 : 2, ((ListView) listado.findViewById(R.id.listado1)).getAdapter().getCount());
		assertEquals(1, ((ListView) listado.findViewById(R.id.listado2)).getAdapter().getCount());
		assertEquals(2, ((ListView) listado.findViewById(R.id.listado3)).getAdapter().getCount());
		assertEquals(2, ((ListView) listado.findViewById(R.id.listado4)).getAdapter().getCount());
	}

	@Test
	public void elBotonContinuarAbreElCuestionarioSinFallar() {
		ServidorPrueba.arrancar();
		Anfitrion host = new Anfitrion(false);
		Activity principal = host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
		// Tapping Continuar on the first screen must reach ConfiguracionInicial without an
		// exception.
		Anfitrion.pulsar(principal, "Continuar");
		host.esperarPantalla(pueblo.clase("ConfiguracionInicial"));
	}

	@Test
	public void sinPermisoDeInternetLoAvisaYCierra() {
		// Built without the host or the server, and the denied result is delivered directly with
		// request code 1.
		Activity principal = Robolectric.buildActivity(pueblo.clase("ProgramaPrincipal")).setup().get();
		principal.onRequestPermissionsResult(1, new String[] { Manifest.permission.INTERNET }, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted on the main looper before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(principal.isFinishing());
	}

	@Test
	public void cadaRespuestaQueFaltaMuestraSuAviso() {
		ServidorPrueba.arrancar();
		Anfitrion host = new Anfitrion(false);
		host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
		Activity c = host.esperarPantalla(pueblo.clase("ConfiguracionInicial"));
		// Saving with nothing answered shows the first-question toast. Once the answers are
		// filled, clearing only the birth year gives the year toast instead, and the screen stays
		// open.
		Anfitrion.pulsar(c, "Guardar");
		assertEquals("Se debe de contestar a la primera pregunta", ShadowToast.getTextOfLatestToast());
		Pueblo.contestar(c, true, true);
		((android.widget.EditText) c.findViewById(R.id.anonacimiento)).setText("");
		Anfitrion.pulsar(c, "Guardar");
		assertEquals("Se debe de rellenar el año de nacimiento", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
	}

	@Test
	public void arranqueSiguienteAplicaAltasCambiosYBajasYSubeLasEstadisticas() throws Exception {
		Anfitrion host = new Anfitrion(false);
		Activity primero = pueblo.primerArranque(host, true, true);
		// one esquela opened: module 2, which must go out as vampesq
		ListView esquelas = (ListView) primero.findViewById(R.id.listado2);
		// Opening an esquela is counted and must go out at the next launch as vampesq=1.
		esquelas.performItemClick(esquelas.getAdapter().getView(0, null, esquelas), 0, 0);
		host.esperarPantalla(pueblo.clase("AmpliarInformacion")).finish();
		host.esperarPantalla(pueblo.clase("ListadoActividades"));

		String fichero = pueblo.nombre + "/actividades.tsv";
		// lineas[0] is the header and is kept. Copying from index 3 onward leaves out lineas[2].
		String[] lineas = ServidorPrueba.leer(fichero).split("\n");
		StringBuilder nuevo = new StringBuilder(lineas[0]).append('\n');
		// row 1 changed, row 2 removed, one new row of Actividades
		String[] modificada = lineas[1].split("\t", -1);
		modificada[4] = "Titulo cambiado";
		nuevo.append(String.join("\t", modificada)).append('\n');
		for (int i = 3; i < lineas.length; i++)
			nuevo.append(lineas[i]).append('\n');
		nuevo.append("999\t2\t2031-12-01\t12:00\tActividad nueva\tTexto\tPlaza\tAyuntamiento\t\t\t\t\t\n");
		ServidorPrueba.escribir(fichero, nuevo.toString());
		// Upper-cased because the list shows titles that way.
		String quitada = lineas[2].split("\t")[4].toUpperCase();
		String anuncio = pueblo.nombre + "/anuncio.tsv";
		// Renaming the banner file makes the stored advert row show whether the relaunch fetched
		// adverts again.
		ServidorPrueba.escribir(anuncio, ServidorPrueba.leer(anuncio).replace("banner_", "nuevo_banner_"));

		host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
		Activity listado = host.esperarPantalla(pueblo.clase("ListadoActividades"));
		String actividades = filas(listado, R.id.listado1);
		assertTrue(actividades, actividades.contains("ACTIVIDAD NUEVA"));
		assertTrue(actividades, actividades.contains("TITULO CAMBIADO"));
		assertFalse(actividades, actividades.contains(quitada));
		ListView lv = (ListView) listado.findViewById(R.id.listado1);
		// Rows added or changed by this launch get the light-blue background, and every other row
		// is white.
		int azul = listado.getResources().getColor(R.color.FondoAzulClaro);
		int blanco = listado.getResources().getColor(R.color.FondoBlanco);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View fila = lv.getAdapter().getView(i, null, lv);
			String titulo = ((android.widget.TextView) fila.findViewById(R.id.titulo)).getText().toString();
			boolean cambiada = titulo.equals("ACTIVIDAD NUEVA") || titulo.equals("TITULO CAMBIADO");
			assertEquals(titulo, cambiada ? azul : blanco, ((ColorDrawable) fila.getBackground()).getColor());
		}

		String estadisticas = ServidorPrueba.leer(pueblo.nombre + "/estadisticas.tsv");
		Calendar hoy = Calendar.getInstance();
		// Each field is matched with its & delimiters so a longer value cannot pass. The date is
		// year/month/day without padding, with +1 because Calendar counts months from 0.
		assertTrue(estadisticas, estadisticas.contains("&pob=" + pueblo.nombre + "&"));
		assertTrue(estadisticas, estadisticas.contains("&fecha=" + hoy.get(Calendar.YEAR) + "/" + (hoy.get(Calendar.MONTH) + 1) + "/" + hoy.get(Calendar.DAY_OF_MONTH) + "&"));
		assertTrue(estadisticas, estadisticas.contains("&vampesq=1&"));
		assertTrue(estadisticas, estadisticas.contains("&vampint=0&"));
		// The expected file is nuevo_banner_, then the lower-case town name, then .png.
		assertEquals(1, PantallasTest.entero(listado, "select count(*) from DatosAnuncio where imagenbanner = ?", "nuevo_banner_" + pueblo.nombre.toLowerCase() + ".png"));
	}

	@Test
	public void arranqueSiguienteSobreUnaBaseDeDatosDeLaVersion3LaPoneAlDia() {
		Anfitrion host = new Anfitrion(false);
		Activity primero = pueblo.primerArranque(host, true, true);
		// the schema before version 4: no NuevasAcciones, no idbanner, no urlvideo
		SQLiteDatabase db = primero.openOrCreateDatabase("aldia", 0, null);
		db.execSQL("alter table DatosActividades drop column urlvideo");
		db.execSQL("alter table DatosAnuncio drop column idbanner");
		db.execSQL("drop table NuevasAcciones");
		db.setVersion(3);
		primero.finish();

		host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
		Activity listado = host.esperarPantalla(pueblo.clase("ListadoActividades"));
		assertEquals(pueblo.nombre.equals("Falces") ? 3 : 2, ((ListView) listado.findViewById(R.id.listado1)).getAdapter().getCount());
		// The relaunch must store this town's idbanner value again.
		assertEquals(1, PantallasTest.entero(listado, "select count(*) from DatosAnuncio where idbanner = ?", pueblo.nombre.equals("Falces") ? "7" : "8"));
		// the rows kept from before have no video URL: its button opens nothing
		ListView lv = (ListView) listado.findViewById(R.id.listado1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		host.esperarPantalla(pueblo.clase("AmpliarInformacion")).findViewById(R.id.vervideo).performClick();
		// 200 ms of quiet gives any intent from the video button time to reach the host; none may
		// arrive.
		host.hastaQueEspere(200);
		assertTrue(host.externos.isEmpty());
	}

	@Test
	public void sinRespuestaDelServidorElArranqueSiguienteAbreLoGuardado() throws Exception {
		Anfitrion host = new Anfitrion(false);
		Activity primero = pueblo.primerArranque(host, true, true);
		String guardadas = filas(primero, R.id.listado1);
		primero.finish();
		String puerto = System.getProperty("http.proxyPort");
		// ServerSocket(0) takes a free port and gives it up when the try ends. Requests sent
		// through the JVM's http proxy setting then go to a port where nothing listens.
		try (ServerSocket libre = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(libre.getLocalPort()));
		}
		try {
			host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
			// With no answer, the listing must show exactly the rows saved by the first launch.
			assertEquals(guardadas, filas(host.esperarPantalla(pueblo.clase("ListadoActividades")), R.id.listado1));
		} finally {
			// Restores the previous port so later tests reach the server again.
			System.setProperty("http.proxyPort", puerto);
		}
	}

	@Test
	public void unaVersionMayorEnElServidorLlevaAActualizarEnLaTienda() throws Exception {
		Anfitrion host = new Anfitrion(false);
		Activity primero = pueblo.primerArranque(host, true, true);
		// A server version of 2, above the app's own, makes the relaunch open
		// ActualizarAplicacion.
		ServidorPrueba.escribir(pueblo.nombre + "/version.txt", "2\n");
		host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
		Activity actualizar = host.esperarPantalla(pueblo.clase("ActualizarAplicacion"));
		assertEquals(pueblo.nombre, actualizar.getTitle().toString());
		Anfitrion.pulsar(actualizar, "Actualizar");
		// The store intent has no component, so the host records it in externos instead of
		// starting it.
		host.esperar(() -> !host.externos.isEmpty());
		Intent tienda = host.externos.get(0);
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + pueblo.paquete, tienda.getDataString());
	}
}
