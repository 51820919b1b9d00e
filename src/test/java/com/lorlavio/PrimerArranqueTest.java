package com.lorlavio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrimerArranqueTest {

	@Test
	public void falcesAbreElCuestionarioTrasLaCarga() {
		Anfitrion host = new Anfitrion(false);
		host.lanzar(com.lorlavio.falces.ProgramaPrincipal.class, null);
		host.esperarPantalla(com.lorlavio.falces.ConfiguracionInicial.class);
		assertTrue(Anfitrion.textos(host.arriba()).contains("Año de nacimiento"));
	}

	@Test
	public void murchanteAbreElCuestionarioTrasLaCarga() {
		Anfitrion host = new Anfitrion(false);
		host.lanzar(com.lorlavio.murchante.ProgramaPrincipal.class, null);
		host.esperarPantalla(com.lorlavio.murchante.ConfiguracionInicial.class);
	}
}
