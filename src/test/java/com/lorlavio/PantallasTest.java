/*
 * Walks the screens reached from the activity listing, once per town. These are tab paging, the
 * detail, photo and advert screens, favourites, the two settings screens and the information
 * screen, plus the reload after a long absence. Each test starts from a launch through an
 * Anfitrion host and acts by clicking views, or row views built from list adapters. Results come
 * from view state, the intents the host records and rows of the app's "aldia" database read
 * through entero.
 */
package com.lorlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorlavio.falces.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collection;

/** The screens reached from the listing (J4-J10), fed by the stand-in server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PantallasTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> pueblos() {
		return Pueblo.ambos();
	}

	private final Pueblo pueblo;
	private final Anfitrion host = new Anfitrion(false);

	public PantallasTest(Pueblo pueblo) {
		this.pueblo = pueblo;
	}

	/**
	 * Runs sql with the given string arguments on the app's "aldia" database. It returns column 0
	 * of the first row, or -1 when no row comes back; the cursor is closed and the database is
	 * left open.
	 */
	static int entero(Activity a, String sql, String... valores) {
		SQLiteDatabase db = a.openOrCreateDatabase("aldia", 0, null);
		try (Cursor c = db.rawQuery(sql, valores)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/**
	 * Builds row n afresh from the adapter, so tests can click its children, such as the favourite
	 * button, directly.
	 */
	private static View fila(Activity a, int lista, int n) {
		ListView lv = (ListView) a.findViewById(lista);
		return lv.getAdapter().getView(n, null, lv);
	}

	private static void abrirFila(Activity a, int lista, int n) {
		ListView lv = (ListView) a.findViewById(lista);
		// Position and id are both n, as for a tap on row n.
		lv.performItemClick(fila(a, lista, n), n, n);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listadoPasaPorLasPestanasYAbreCadaPantalla() {
		Activity listado = pueblo.primerArranque(host, true, true);
		ViewFlipper paginas = (ViewFlipper) listado.findViewById(R.id.paginacion);
		// Waits for the banner image to load before paging and before the banner tap further down.
		host.esperar(() -> ((ImageView) listado.findViewById(R.id.bannerlistadoactividades)).getDrawable() != null);
		assertEquals(0, paginas.getDisplayedChild());
		// Siguiente from child 0 visits children 3, 2 and 1 in that order, so the tab order
		// differs from the child order. Anterior from 1 then returns to 2.
		int[] orden = { 3, 2, 1 };
		for (int hijo : orden) {
			Anfitrion.pulsar(listado, "Siguiente");
			assertEquals(hijo, paginas.getDisplayedChild());
		}
		Anfitrion.pulsar(listado, "Anterior");
		assertEquals(2, paginas.getDisplayedChild());

		abrirFila(listado, R.id.listado3, 0);
		Activity detalle = host.esperarPantalla(pueblo.clase("AmpliarInformacion"));
		assertEquals(pueblo.nombre.equals("Falces") ? "HORARIO DE VERANO DE LAS PISCINAS" : "INSCRIPCIONES EN LA ESCUELA DE MÚSICA",
				texto(detalle, R.id.tituloampliado));
		detalle.finish();
		// Each pair is a button text on the listing and the screen it opens. Each screen is
		// closed, and the listing must come back on top before the next tap.
		String[][] botones = { { "Favoritos", "Favoritos" }, { "Configuración", "ConfiguracionInicial" }, { "Información", "Informacion" } };
		for (String[] b : botones) {
			Anfitrion.pulsar(host.esperarPantalla(pueblo.clase("ListadoActividades")), b[0]);
			host.esperarPantalla(pueblo.clase(b[1])).finish();
		}
		host.esperarPantalla(pueblo.clase("ListadoActividades")).findViewById(R.id.bannerlistadoactividades).performClick();
		host.esperarPantalla(pueblo.clase("AmpliarAnuncio"));
	}

	@Test
	public void sinEsquelasLaPestanaInformacionEsLaUltima() {
		Activity listado = pueblo.primerArranque(host, false, true);
		ViewFlipper paginas = (ViewFlipper) listado.findViewById(R.id.paginacion);
		// In this run two taps of Siguiente reach child 2, and a third leaves it there.
		Anfitrion.pulsar(listado, "Siguiente");
		Anfitrion.pulsar(listado, "Siguiente");
		assertEquals(2, paginas.getDisplayedChild());
		Anfitrion.pulsar(listado, "Siguiente");
		assertEquals(2, paginas.getDisplayedChild());
		ImageView flecha = (ImageView) listado.findViewById(R.id.flechaderechamodulo3);
		// The module 3 right arrow shows flechavacia because no tab follows.
		assertEquals(R.drawable.flechavacia, shadowOf(flecha.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void trasMasDeMediaHoraFueraRecargaAlVolver() throws Exception {
		Activity listado = pueblo.primerArranque(host, true, true);
		String fichero = pueblo.nombre + "/actividades.tsv";
		ServidorPrueba.escribir(fichero, ServidorPrueba.leer(fichero) + "998\t2\t2031-11-20\t18:00\tActividad de otoño\tTexto\tPlaza\tAyuntamiento\t\t\t\t\t\n");
		// DatosBackground.tiempo holds seconds, hence /1000. For example, at 1000000000 s it
		// stores 999996400, an hour back.
		long haceUnaHora = System.currentTimeMillis() / 1000 - 3600;
		listado.openOrCreateDatabase("aldia", 0, null).execSQL("update DatosBackground set tiempo = ?", new Object[] { haceUnaHora });
		// The round trip through Informacion is the return that must reload. The toast marks the
		// reload, and the row added on the server must then be listed.
		Anfitrion.pulsar(listado, "Información");
		host.esperarPantalla(pueblo.clase("Informacion")).finish();
		host.esperar(() -> "Se han cargado nuevos datos".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(LanzamientosTest.filas(listado, R.id.listado1).contains("ACTIVIDAD DE OTOÑO"));
	}

	@Test
	public void detalleMuestraLaActividadSusFotosFavoritoCompartirYVideo() {
		Activity listado = pueblo.primerArranque(host, true, true);
		abrirFila(listado, R.id.listado1, 0);
		Activity detalle = host.esperarPantalla(pueblo.clase("AmpliarInformacion"));
		boolean falces = pueblo.nombre.equals("Falces");
		// The expected texts are those of row 0 in each town's sample data.
		assertEquals(falces ? "22:00 h." : "20:00 h.", texto(detalle, R.id.horaampliada));
		assertEquals(falces ? "Lugar : Plaza de los Fueros" : "Lugar : Plaza del Ayuntamiento", texto(detalle, R.id.lugarampliado));
		assertEquals(falces ? "Organiza : Ayuntamiento de Falces" : "Organiza : Comisión de fiestas", texto(detalle, R.id.organizaampliado));
		assertTrue(texto(detalle, R.id.fechaampliada).contains("2031"));
		ImageView grande = (ImageView) detalle.findViewById(R.id.imagengrandeampliada);
		ImageView peque2 = (ImageView) detalle.findViewById(R.id.imagenpeque2);
		// The photos load later; each host step moves the clock 20 ms until both drawables are
		// set.
		host.esperar(() -> grande.getDrawable() != null && peque2.getDrawable() != null);

		ImageView favorito = (ImageView) detalle.findViewById(R.id.agregarfavorito);
		// The first click stores the favourite and swaps the icon to quitarfavorito, and the
		// second click removes it again.
		favorito.performClick();
		assertEquals(1, entero(detalle, "select count(*) from DatosFavoritos"));
		assertEquals(R.drawable.quitarfavorito, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		favorito.performClick();
		assertEquals(0, entero(detalle, "select count(*) from DatosFavoritos"));

		// Share and video both leave the app, so both land in externos in either order. The
		// ACTION_SEND one is picked out, and the other is taken as the video.
		Anfitrion.pulsar(detalle, "Compartir");
		detalle.findViewById(R.id.vervideo).performClick();
		host.esperar(() -> host.externos.size() == 2);
		Intent compartir = host.externos.get(0).getAction().equals(Intent.ACTION_SEND) ? host.externos.get(0) : host.externos.get(1);
		Intent video = host.externos.get(compartir == host.externos.get(0) ? 1 : 0);
		assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains(falces ? "CONCIERTO DE LA BANDA MUNICIPAL" : "VERBENA DE LAS FIESTAS"));
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getDataString().startsWith("https://www.videos-fiestas.example/"));
	}

	@Test
	public void fotoAmpliadaCargaLaImagenPulsadaConSuTitulo() {
		Activity listado = pueblo.primerArranque(host, true, true);
		abrirFila(listado, R.id.listado1, 0);
		Activity detalle = host.esperarPantalla(pueblo.clase("AmpliarInformacion"));
		// Tapping the first small photo puts it in the large view. Tapping that opens AmpliarFoto,
		// whose WebView must load the muygrandes file of that photo.
		detalle.findViewById(R.id.imagenpeque1).performClick();
		detalle.findViewById(R.id.imagengrandeampliada).performClick();
		Activity foto = host.esperarPantalla(pueblo.clase("AmpliarFoto"));
		assertEquals("Actividades", texto(foto, R.id.tituloampliarfoto));
		String url = shadowOf((WebView) foto.findViewById(R.id.webView)).getLastLoadedUrl();
		String primera = pueblo.nombre.equals("Falces") ? "foto_plaza.png" : "foto_fiestas.png";
		assertTrue(url, url.endsWith("/gestion/actividades/muygrandes/" + primera));
	}

	@Test
	public void anuncioMuestraSuImagenYLlevaAlAnunciante() {
		Activity listado = pueblo.primerArranque(host, true, true);
		listado.findViewById(R.id.bannerlistadoactividades).performClick();
		Activity anuncio = host.esperarPantalla(pueblo.clase("AmpliarAnuncio"));
		// The advert image must be loaded before the web button is pressed, and the advertiser
		// page arrives as an outside intent.
		host.esperar(() -> ((ImageView) anuncio.findViewById(R.id.anuncio)).getDrawable() != null);
		anuncio.findViewById(R.id.visitarweb).performClick();
		host.esperar(() -> !host.externos.isEmpty());
		assertEquals("http://www.comercio-" + pueblo.nombre.toLowerCase() + ".example/", host.externos.get(0).getDataString());
	}

	@Test
	public void favoritosListaQuitaYAbreConElOrganizadorBajoInforma() {
		Activity listado = pueblo.primerArranque(host, true, true);
		// Marks one row of listado4 and one of listado1 as favourites, and Favoritos must then
		// list both.
		fila(listado, R.id.listado4, 0).findViewById(R.id.agregarfavorito).performClick();
		fila(listado, R.id.listado1, 1).findViewById(R.id.agregarfavorito).performClick();
		Anfitrion.pulsar(listado, "Favoritos");
		Activity favoritos = host.esperarPantalla(pueblo.clase("Favoritos"));
		ListView lv = (ListView) favoritos.findViewById(R.id.listadofavoritos);
		assertEquals(2, lv.getAdapter().getCount());
		String textos = Anfitrion.textos(favoritos);
		// One of the two shows its organiser after "Informa" rather than "Organiza".
		assertTrue(textos, textos.contains("Informa : Oficina de turismo"));
		abrirFila(favoritos, R.id.listadofavoritos, 0);
		host.esperarPantalla(pueblo.clase("AmpliarInformacion")).finish();
		host.esperarPantalla(pueblo.clase("Favoritos"));
		// Unfavouriting from the Favoritos row drops it from the list at once and from
		// DatosFavoritos.
		fila(favoritos, R.id.listadofavoritos, 0).findViewById(R.id.agregarfavorito).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, entero(favoritos, "select count(*) from DatosFavoritos"));
	}

	@Test
	public void favoritosReutilizaUnaFilaSinSuTipoNiSuFoto() {
		Activity listado = pueblo.primerArranque(host, true, true);
		// by date: Interesante with photo, Actividades, Interesante without photo
		fila(listado, R.id.listado4, 0).findViewById(R.id.agregarfavorito).performClick();
		fila(listado, R.id.listado4, 1).findViewById(R.id.agregarfavorito).performClick();
		fila(listado, R.id.listado1, 0).findViewById(R.id.agregarfavorito).performClick();
		Anfitrion.pulsar(listado, "Favoritos");
		Activity favoritos = host.esperarPantalla(pueblo.clase("Favoritos"));
		ListView lv = (ListView) favoritos.findViewById(R.id.listadofavoritos);
		View conFoto = lv.getAdapter().getView(0, null, lv);
		host.esperar(() -> ((ImageView) conFoto.findViewById(R.id.imagenlista)).getDrawable() != null);
		// Passing conFoto as the convertView hands back row 0's view with its loaded photo. Row 2
		// has no photo, so the reused view must not keep row 0's image.
		View sinFoto = lv.getAdapter().getView(2, conFoto, lv);
		assertNull(((ImageView) sinFoto.findViewById(R.id.imagenlista)).getDrawable());

		// Row 1 is also drawn over a row 0 view. Its date must still be LetrasAzules and begin
		// with the weekday and day of that town's row.
		TextView fecha = (TextView) lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv).findViewById(R.id.fecha);
		assertEquals(favoritos.getResources().getColor(R.color.LetrasAzules), fecha.getCurrentTextColor());
		String dia = fecha.getText().toString();
		assertTrue(dia, dia.startsWith(pueblo.nombre.equals("Falces") ? "Jueves 14." : "Lunes 08."));
	}

	@Test
	public void unVideoDeUrlCortaSoloEscondeSuBoton() throws Exception {
		ServidorPrueba.arrancar();
		String fichero = pueblo.nombre + "/actividades.tsv";
		String[] lineas = ServidorPrueba.leer(fichero).split("\n");
		// Keeps row 1 up to its last tab and sets the final column to "ver". The row still opens,
		// and only its video button is hidden.
		lineas[1] = lineas[1].substring(0, lineas[1].lastIndexOf('\t') + 1) + "ver";
		ServidorPrueba.escribir(fichero, String.join("\n", lineas) + "\n");
		Activity listado = pueblo.arrancarApp(host, true, true);
		abrirFila(listado, R.id.listado1, 0);
		Activity detalle = host.esperarPantalla(pueblo.clase("AmpliarInformacion"));
		assertEquals(View.INVISIBLE, detalle.findViewById(R.id.vervideo).getVisibility());
	}

	@Test
	public void ajustesDelListadoCarganYGuardanLasRespuestas() {
		Activity listado = pueblo.primerArranque(host, true, true);
		Anfitrion.pulsar(listado, "Configuración");
		Activity ajustes = host.esperarPantalla(pueblo.clase("ConfiguracionInicial"));
		// Opened from the listing, ConfiguracionInicial shows its settings layer already holding
		// the first-launch answers: yes to 2a and 1980.
		assertEquals(View.VISIBLE, ajustes.findViewById(R.id.capaconfiguracion).getVisibility());
		assertTrue(((RadioButton) ajustes.findViewById(R.id.sipregunta2a)).isChecked());
		assertEquals("1980", texto(ajustes, R.id.anonacimiento));
		((RadioButton) ajustes.findViewById(R.id.nopregunta2a)).setChecked(true);
		// Saving "no" for 2a turns esquelas off in the database and returns to the listing.
		Anfitrion.pulsar(ajustes, "Guardar");
		host.esperarPantalla(pueblo.clase("ListadoActividades"));
		assertEquals(0, entero(listado, "select esquelas from InformacionAplicacion"));
		// esquelas now off: the Informacion tab is the last one
		ViewFlipper paginas = (ViewFlipper) listado.findViewById(R.id.paginacion);
		// From child 0 the taps go to 3 and then 2, and the third has nowhere further to go.
		for (int i = 0; i < 3; i++)
			Anfitrion.pulsar(listado, "Siguiente");
		assertEquals(2, paginas.getDisplayedChild());
	}

	@Test
	public void configuracionActivaLasCasillasDependientesGuardaYCierra() {
		Activity listado = pueblo.primerArranque(host, true, true);
		abrirFila(listado, R.id.listado1, 0);
		Anfitrion.pulsar(host.esperarPantalla(pueblo.clase("AmpliarInformacion")), "Configuración");
		Activity conf = host.esperarPantalla(pueblo.clase("Configuracion"));
		CheckBox actividades = (CheckBox) conf.findViewById(R.id.checkactividades);
		CheckBox inmediato = (CheckBox) conf.findViewById(R.id.checkactividadesavisoinmediato);
		CheckBox sonido24 = (CheckBox) conf.findViewById(R.id.checkfavoritosalerta24sonido);
		// Checking the activities box enables and checks the immediate-notice box. Unchecking it
		// clears and disables that box, and checking it again restores both.
		assertTrue(actividades.isChecked() && inmediato.isChecked() && inmediato.isEnabled());
		actividades.performClick();
		assertFalse(inmediato.isChecked() || inmediato.isEnabled());
		actividades.performClick();
		assertTrue(inmediato.isChecked() && inmediato.isEnabled());
		// Unchecking the day-ahead alert does the same to its sound box.
		conf.findViewById(R.id.checkfavoritosalerta24).performClick();
		assertFalse(sonido24.isChecked() || sonido24.isEnabled());
		// without a birth year nothing is saved
		((EditText) conf.findViewById(R.id.editanonacimiento)).setText("");
		Anfitrion.pulsar(conf, "Guardar");
		assertEquals("Se debe de rellenar el año de nacimiento", ShadowToast.getTextOfLatestToast());
		// The day-ahead columns still sum to 2, because the refused save wrote nothing.
		assertEquals(2, entero(conf, "select favoritosalerta24 + favoritosalerta24sonido from InformacionAplicacion"));
		((EditText) conf.findViewById(R.id.editanonacimiento)).setText("1980");
		Anfitrion.pulsar(conf, "Guardar");
		// After a valid save both day-ahead columns are 0, while the two one-hour columns stay at
		// 2.
		assertEquals(0, entero(conf, "select favoritosalerta24 + favoritosalerta24sonido from InformacionAplicacion"));
		assertEquals(2, entero(conf, "select favoritosalerta1 + favoritosalerta1sonido from InformacionAplicacion"));
		// Cerrar returns to the detail screen that opened Configuracion.
		Anfitrion.pulsar(conf, "Cerrar");
		host.esperarPantalla(pueblo.clase("AmpliarInformacion"));
	}

	@Test
	public void informacionMuestraLaVersion() {
		Activity listado = pueblo.primerArranque(host, true, true);
		Anfitrion.pulsar(listado, "Información");
		Activity info = host.esperarPantalla(pueblo.clase("Informacion"));
		assertNotNull(info);
		assertTrue(texto(info, R.id.versionaplicacion).endsWith("1.0"));
	}
}
