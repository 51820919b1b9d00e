package com.lorlavio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the apps under Robolectric: grants INTERNET as the installer does,
 * starts each activity that the app starts, hands activity results back, and prints each screen.
 */
public class Anfitrion {

	private final List<ActivityController<Activity>> pila = new ArrayList<>();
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

	@SuppressWarnings("unchecked")
	public <T extends Activity> T lanzar(Class<T> clase, Intent intent) {
		Intent i = intent == null ? new Intent() : intent;
		i.setClass(RuntimeEnvironment.getApplication(), clase);
		ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) (Class<?>) clase, i);
		pila.add(c);
		c.setup();
		mostrar(c.get());
		return (T) c.get();
	}

	public Activity arriba() {
		return pila.isEmpty() ? null : pila.get(pila.size() - 1).get();
	}

	/** One step of the host: returns true when it started, closed or returned to an activity. */
	public boolean paso() {
		shadowOf(Looper.getMainLooper()).idle();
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
					try {
						lanzar(Class.forName(ifr.intent.getComponent().getClassName()).asSubclass(Activity.class), ifr.intent);
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
				return true;
			}
		}
		for (int k = pila.size() - 1; k >= 0; k--) {
			ActivityController<Activity> c = pila.get(k);
			if (c.get().isFinishing()) {
				pila.remove(k);
				if (k > 0) {
					Activity padre = pila.get(k - 1).get();
					shadowOf(padre).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				c.pause().stop().destroy();
				if (k > 0 && k == pila.size()) {
					pila.get(k - 1).resume();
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
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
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
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
		}
	}

	private void mostrar(Activity a) {
		if (imprimir && a != null && !a.isFinishing())
			System.out.println("== " + a.getClass().getName() + " ==\n" + textos(a));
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
