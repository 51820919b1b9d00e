package com.lorlavio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs one town's app under Robolectric against the stand-in server on the sample
 * data, printing each screen that opens until the app waits for the user; then does each of the
 * user's actions given in -Dacciones (separated by ";", see Anfitrion.hacer) the same way.
 * mvn -q test -Dtest=Arrancar -Dpoblacion=Falces   (or Murchante)
 */
@RunWith(RobolectricTestRunner.class)
public class Arrancar {

	@Test
	public void arrancar() {
		Pueblo pueblo = new Pueblo(System.getProperty("poblacion", "Falces"));
		ServidorPrueba.arrancar();
		Anfitrion host = new Anfitrion(true);
		host.lanzar(pueblo.clase("ProgramaPrincipal"), null);
		host.hastaQueEspere(2000);
		for (String accion : System.getProperty("acciones", "").split(";")) {
			if (accion.trim().isEmpty())
				continue;
			System.out.println("> " + accion.trim());
			CharSequence aviso = ShadowToast.getTextOfLatestToast();
			host.hacer(accion.trim());
			host.hastaQueEspere(2000);
			host.mostrar(host.arriba());
			if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != aviso)
				System.out.println("(aviso en pantalla) " + ShadowToast.getTextOfLatestToast());
			host.mostrarAvisos();
		}
		System.out.println("(la app espera al usuario)");
	}
}
