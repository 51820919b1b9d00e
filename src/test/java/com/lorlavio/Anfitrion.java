package com.lorlavio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the apps under Robolectric: grants INTERNET as the installer does,
 * starts each activity that the app starts, hands activity results back, and prints each screen.
 */
public class Anfitrion {

	private final List<ActivityController<Activity>> pila = new ArrayList<>();
	/** For each activity in pila, the one that started it for a result, or null. */
	private final List<Activity> esperanResultado = new ArrayList<>();
	/** Intents the app sent out of itself (store page, share, video, advertiser). */
	public final List<Intent> externos = new ArrayList<>();
	private final boolean imprimir;

	public Anfitrion(boolean imprimir) {
		this.imprimir = imprimir;
		// The apps leave cursors open; their leak reports would bury what the host prints.
		dalvik.system.CloseGuard.setEnabled(false);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
	}

	public <T extends Activity> T lanzar(Class<T> clase, Intent intent) {
		return lanzar(clase, intent, null);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T lanzar(Class<T> clase, Intent intent, Activity padre) {
		Intent i = intent == null ? new Intent() : intent;
		i.setClass(RuntimeEnvironment.getApplication(), clase);
		ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) (Class<?>) clase, i);
		ActivityController<Activity> anterior = pila.isEmpty() ? null : pila.get(pila.size() - 1);
		if (anterior != null)
			anterior.pause();
		pila.add(c);
		esperanResultado.add(padre);
		c.setup();
		if (anterior != null)
			anterior.stop();
		mostrar(c.get());
		return (T) c.get();
	}

	public Activity arriba() {
		return pila.isEmpty() ? null : pila.get(pila.size() - 1).get();
	}

	/** One step of the host: returns true when it started, closed or returned to an activity. */
	public boolean paso() {
		// The clock moves on with the host, so delayed work (Picasso's batches) comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		for (int k = pila.size() - 1; k >= 0; k--) {
			Activity a = pila.get(k).get();
			ShadowActivity.IntentForResult ifr = shadowOf(a).getNextStartedActivityForResult();
			if (ifr != null) {
				if (ifr.intent.getComponent() == null) {
					externos.add(ifr.intent);
					if (imprimir)
						System.out.println("-> fuera de la app: " + ifr.intent.getAction() + " " + ifr.intent.getDataString()
								+ (ifr.intent.hasExtra(Intent.EXTRA_TEXT) ? " " + ifr.intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
				} else {
					lanzar(actividad(ifr.intent.getComponent().getClassName()), ifr.intent, ifr.requestCode >= 0 ? a : null);
				}
				return true;
			}
		}
		for (int k = pila.size() - 1; k >= 0; k--) {
			ActivityController<Activity> c = pila.get(k);
			if (c.get().isFinishing()) {
				pila.remove(k);
				Activity padre = esperanResultado.remove(k);
				if (padre != null && !padre.isFinishing())
					shadowOf(padre).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				if (k == pila.size())
					c.pause().stop();
				c.destroy();
				if (k > 0 && k == pila.size()) {
					pila.get(k - 1).restart().resume();
					mostrar(arriba());
				}
				return true;
			}
		}
		return false;
	}

	/** Runs the host until the condition holds; fails after 30 s. */
	public void esperar(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 30000;
		while (!condicion.getAsBoolean()) {
			if (!paso()) {
				if (System.currentTimeMillis() > limite)
					fail("la app no llegó al estado esperado; pantalla: " + textos(arriba()));
				dormir();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T esperarPantalla(Class<T> clase) {
		esperar(() -> arriba() != null && arriba().getClass() == clase && !arriba().isFinishing());
		return (T) arriba();
	}

	/** Runs the host until nothing has happened for the given time: the app waits for the user. */
	public void hastaQueEspere(long quietoMs) {
		long ultimo = System.currentTimeMillis();
		while (System.currentTimeMillis() - ultimo < quietoMs) {
			if (paso())
				ultimo = System.currentTimeMillis();
			else
				dormir();
		}
	}

	private static void dormir() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Class<? extends Activity> actividad(String nombre) {
		try {
			return Class.forName(nombre).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does what a user does on the top screen: "pulsar:X" taps the view with id name or text X,
	 * "escribir:id=texto" types into a field, "fila:id=n" taps row n of a list, "volver" goes back,
	 * "alarma" fires the alarm the app scheduled, "aviso:n" taps the n-th notification, "abrir"
	 * launches the app again, "arranque" sends BOOT_COMPLETED, "esperar:s" waits s seconds.
	 */
	public void hacer(String accion) {
		Activity a = arriba();
		String verbo = accion.contains(":") ? accion.substring(0, accion.indexOf(':')) : accion;
		String arg = accion.substring(verbo.length() + (accion.contains(":") ? 1 : 0));
		String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
		int idNum = a.getResources().getIdentifier(id, "id", a.getPackageName());
		View v = idNum == 0 ? null : a.findViewById(idNum);
		switch (verbo) {
		case "pulsar":
			if (v != null)
				v.performClick();
			else
				pulsar(a, arg);
			break;
		case "escribir":
			((TextView) v).setText(arg.substring(arg.indexOf('=') + 1));
			break;
		case "fila":
			ListView lv = (ListView) v;
			int n = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
			lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, n);
			break;
		case "volver":
			a.finish();
			break;
		case "alarma":
			shadowOf(a.getSystemService(AlarmManager.class)).fireAlarm(alarma(a.getClass().getPackage().getName()));
			break;
		case "abrir":
			lanzar(actividad(a.getClass().getPackage().getName() + ".ProgramaPrincipal"), null);
			break;
		case "arranque":
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			break;
		case "esperar":
			hastaQueEspere(Long.parseLong(arg) * 1000);
			break;
		case "aviso":
			List<Notification> avisos = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications();
			if (Integer.parseInt(arg) >= avisos.size())
				fail("no hay aviso " + arg + "; la app tiene " + avisos.size());
			Notification aviso = avisos.get(Integer.parseInt(arg));
			Intent abrir = shadowOf(aviso.contentIntent).getSavedIntent();
			lanzar(actividad(abrir.getComponent().getClassName()), abrir);
			break;
		default:
			fail("acción desconocida: " + accion);
		}
	}

	/** Clicks the first shown view whose text is the given one, as a user's tap does. */
	public static void pulsar(Activity a, String texto) {
		View v = buscar(a.getWindow().getDecorView(), texto);
		if (v == null)
			fail("no hay \"" + texto + "\" en la pantalla: " + textos(a));
		v.performClick();
	}

	private static View buscar(View v, String texto) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && texto.contentEquals(((TextView) v).getText()) || texto.equals(v.getContentDescription()))
			return v;
		if (v instanceof ViewFlipper)
			return buscar(((ViewFlipper) v).getCurrentView(), texto);
		if (v instanceof ViewGroup && !(v instanceof ListView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = buscar(g.getChildAt(i), texto);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	private String mostrado = "";

	/** Prints the screen when it shows something other than what was printed last. */
	public void mostrar(Activity a) {
		if (!imprimir || a == null || a.isFinishing())
			return;
		String pantalla = "== " + a.getClass().getName() + " ==\n" + textos(a);
		if (!pantalla.equals(mostrado))
			System.out.println(pantalla);
		mostrado = pantalla;
	}

	/** The repeating alarm that the town of the given package scheduled, or null. */
	public static ShadowAlarmManager.ScheduledAlarm alarma(String paquete) {
		AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(paquete + ".AlarmaReceiver"))
				return a;
		return null;
	}

	/** The notifications the app has posted, as "title: text", in the order "aviso:n" takes them. */
	public static List<String> avisos() {
		List<String> l = new ArrayList<>();
		for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications())
			l.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		return l;
	}

	/** Prints the notifications the app has posted, numbered as "aviso:n" takes them. */
	public void mostrarAvisos() {
		List<String> avisos = avisos();
		for (int i = 0; imprimir && i < avisos.size(); i++)
			System.out.println("[aviso " + i + "] " + avisos.get(i));
	}

	/** The texts the screen shows, one per line, list rows included. */
	public static String textos(Activity a) {
		StringBuilder sb = new StringBuilder();
		if (a != null)
			recoger(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void recoger(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
		} else if (v instanceof ListView) {
			Adapter ad = ((ListView) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				sb.append("  * ");
				recoger(ad.getView(i, null, (ViewGroup) v), sb);
			}
		} else if (v instanceof ViewFlipper) {
			recoger(((ViewFlipper) v).getCurrentView(), sb);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				recoger(g.getChildAt(i), sb);
		}
	}
}
