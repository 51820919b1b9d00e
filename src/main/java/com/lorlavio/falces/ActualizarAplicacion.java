package com.lorlavio.falces;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Update screen: a newer version is on the server, and the button takes the user to the app's
 * store page to install it: the page of the town whose package holds the screen's class.
 */
public class ActualizarAplicacion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualizar_aplicacion);
	}

	public void actualizar(View v){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getClass().getPackage().getName()));
		startActivity(i);
		finish();
	}
}
