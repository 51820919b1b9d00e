/*
 * Checks the app's repeating alarm and boot receiver, once per town. Each test launches the app
 * against ServidorPrueba's files through an Anfitrion host, edits those files or the app's "aldia"
 * database, fires the alarm with disparar, and reads what Robolectric's NotificationManager shadow
 * holds. Notifications pile up across firings within one test, so counts after a later firing
 * include the earlier ones.
 */
package com.lorlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorlavio.falces.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** J11 the two-hour alarm and J12 boot, with the stand-in server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlarmaTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> pueblos() {
		// Each Object[] row is passed to the constructor, so every test here runs once per row.
		return Pueblo.ambos();
	}

	private final Pueblo pueblo;
	/**
	 * Printing is off, and the constructor grants INTERNET before any launch.
	 */
	private final Anfitrion host = new Anfitrion(false);
	private final Context app = RuntimeEnvironment.getApplication();

	public AlarmaTest(Pueblo pueblo) {
		this.pueblo = pueblo;
	}

	/**
	 * Finds the alarm whose PendingIntent targets this town's AlarmaReceiver, or null until the
	 * app has scheduled one.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarma() {
		return Anfitrion.alarma(pueblo.paquete);
	}

	private List<String> avisos() {
		return Anfitrion.avisos();
	}

	private long subidas() {
		try {
			// Counts newline characters, that is complete lines, in the town's estadisticas.tsv on
			// the server. The IOException is rethrown unchecked so the lambda in disparar needs no
			// try.
			return ServidorPrueba.leer(pueblo.nombre + "/estadisticas.tsv").chars().filter(ch -> ch == '\n').count();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fires the scheduled alarm and waits for the update search it starts to be answered. */
	private void disparar() throws Exception {
		// Taken before firing, so the wait below looks for a line added by this firing and not by
		// earlier ones.
		long antes = subidas();
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarma());
		host.esperar(() -> subidas() > antes);
		// The new line can appear before the alarm's notifications are posted. This sleep and 300
		// ms of host quiet give that work time before the caller counts.
		Thread.sleep(300);
		host.hastaQueEspere(300);
	}

	/**
	 * Builds one actividades.tsv row dated milisDesdeAhora after now. For example, 9000000 ms from
	 * 10:00 gives today and "12:30"; the columns after the title are fixed.
	 */
	private static String fila(long milisDesdeAhora, String id, String titulo) {
		Date d = new Date(System.currentTimeMillis() + milisDesdeAhora);
		return id + "\t2\t" + new SimpleDateFormat("yyyy-MM-dd").format(d) + "\t" + new SimpleDateFormat("HH:mm").format(d) + "\t" + titulo
				+ "\tTexto\tPlaza\tAyuntamiento\t\t\t\t\t\n";
	}

	/** First launch with two favourites: one in about a day, one in a few hours. */
	private Activity conFavoritosProximos() throws Exception {
		ServidorPrueba.arrancar();
		String fichero = pueblo.nombre + "/actividades.tsv";
		// With 3600000 ms as one hour, the first row lands 88200000 ms (24.5 h) ahead and the
		// second 9000000 ms (2.5 h) ahead.
		long hora = 3600000L;
		ServidorPrueba.escribir(fichero, ServidorPrueba.leer(fichero) + fila(24 * hora + hora / 2, "901", "Manana") + fila(2 * hora + hora / 2, "902", "Pronto"));
		Activity listado = pueblo.arrancarApp(host, true, true);
		ListView lv = (ListView) listado.findViewById(R.id.listado1);
		// Each row is built afresh with getView, and its favourite button is clicked only for the
		// two added titles, which the list shows in upper case.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View v = lv.getAdapter().getView(i, null, lv);
			String t = ((TextView) v.findViewById(R.id.titulo)).getText().toString();
			if (t.equals("MANANA") || t.equals("PRONTO"))
				v.findViewById(R.id.agregarfavorito).performClick();
		}
		assertEquals(2, PantallasTest.entero(listado, "select count(*) from DatosFavoritos"));
		return listado;
	}

	@Test
	public void laAlarmaAvisaDeFavoritosUnaVezYDeCadaCategoriaCambiada() throws Exception {
		Activity listado = conFavoritosProximos();
		// 7200000 ms is a two-hour repeat.
		assertEquals(7200000L, alarma().interval);
		disparar();
		List<String> avisos = avisos();
		assertTrue(avisos.toString(), avisos.contains("Manana: Falta 1 día para su evento"));
		assertTrue(avisos.toString(), avisos.contains("Pronto: En breve comenzará su evento"));
		assertEquals(avisos.toString(), 2, avisos.size());
		// A second firing adds nothing, because each favourite is announced once.
		disparar();
		assertEquals(2, avisos().size());

		String fichero = pueblo.nombre + "/actividades.tsv";
		// The tabs on both sides make the match touch only the title column.
		String datos = ServidorPrueba.leer(fichero).replace("\tManana\t", "\tManana cambiada\t");
		// Adds two rows with 3 in the second column. The firing must post one notification for
		// them and one for the changed row, not one per row, taking the total from 2 to 4.
		ServidorPrueba.escribir(fichero, datos + "903\t3\t2031-07-02\t10:00\tAviso nuevo\tTexto\t\tAyuntamiento\t\t\t\t\t\n"
				+ "904\t3\t2031-07-03\t10:00\tOtro aviso\tTexto\t\tAyuntamiento\t\t\t\t\t\n");
		disparar();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification info = shadowOf(nm).getNotification(60002);
		assertEquals("Se han cargado 2 nuevas informaciones", info.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Se ha modificado una actividad", shadowOf(nm).getNotification(60001).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(4, avisos().size());

		// tapping it opens the app on that tab and takes the notification away
		Intent abrir = shadowOf(info.contentIntent).getSavedIntent();
		assertEquals(pueblo.paquete + ".ProgramaPrincipal", abrir.getComponent().getClassName());
		listado.finish();
		host.lanzar(pueblo.clase("ProgramaPrincipal"), abrir);
		Activity nuevo = host.esperarPantalla(pueblo.clase("ListadoActividades"));
		// Child 2 is the tab this notification leads to, and opening it removes notification
		// 60002.
		assertEquals(2, ((ViewFlipper) nuevo.findViewById(R.id.paginacion)).getDisplayedChild());
		assertNull(shadowOf(nm).getNotification(60002));
	}

	@Test
	public void cadaAvisoDeFavoritoSigueSuPropioAjuste() throws Exception {
		Activity listado = conFavoritosProximos();
		// Writes the two favourite-alert switches straight into the app's database: day-ahead on
		// and short-notice off, so only Manana's notice appears.
		listado.openOrCreateDatabase("aldia", 0, null).execSQL("update InformacionAplicacion set favoritosalerta24 = ?, favoritosalerta1 = ?", new Object[] { 1, 0 });
		disparar();
		assertEquals(avisos().toString(), 1, avisos().size());
		assertTrue(avisos().get(0).startsWith("Manana: "));
		// After the swap, the firing adds only Pronto; Manana, already announced, is not repeated,
		// so the total is 2.
		listado.openOrCreateDatabase("aldia", 0, null).execSQL("update InformacionAplicacion set favoritosalerta24 = ?, favoritosalerta1 = ?", new Object[] { 0, 1 });
		disparar();
		assertEquals(avisos().toString(), 2, avisos().size());
		assertTrue(avisos().toString(), avisos().contains("Pronto: En breve comenzará su evento"));
	}

	@Test
	public void sinEsquelasUnAvisoAbreSuPestanaQueSigueSiendoLaUltima() {
		pueblo.primerArranque(host, false, true).finish();
		// Starts the app the way a notification does, with tipodeactividad set to Informacion.
		host.lanzar(pueblo.clase("ProgramaPrincipal"), new Intent().putExtra("tipodeactividad", "Informacion"));
		Activity listado = host.esperarPantalla(pueblo.clase("ListadoActividades"));
		ViewFlipper paginas = (ViewFlipper) listado.findViewById(R.id.paginacion);
		assertEquals(2, paginas.getDisplayedChild());
		Anfitrion.pulsar(listado, "Siguiente");
		// Child 2 is the last tab here, so Siguiente leaves it in place.
		assertEquals(2, paginas.getDisplayedChild());
	}

	@Test
	public void unAvisoDeFavoritoAbreFavoritos() throws Exception {
		conFavoritosProximos();
		disparar();
		// The first posted notification here is a favourite's, and its saved intent must lead to
		// Favoritos.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		host.lanzar(pueblo.clase("ProgramaPrincipal"), shadowOf(n.contentIntent).getSavedIntent());
		host.esperarPantalla(pueblo.clase("Favoritos"));
	}

	@Test
	public void alArrancarElTelefonoSeProgramaLaAlarma() {
		assertNull(alarma());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Lets the boot receiver run before the alarm is read.
		host.hastaQueEspere(100);
		assertNotNull(alarma());
		assertEquals(AlarmManager.RTC_WAKEUP, alarma().type);
		assertEquals(7200000L, alarma().interval);
	}
}
