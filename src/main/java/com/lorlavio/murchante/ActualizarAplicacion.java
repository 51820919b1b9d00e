package com.lorlavio.murchante;

/** Murchante's update screen: the Falces screen, sending the user to Murchante's own store page. */
public class ActualizarAplicacion extends com.lorlavio.falces.ActualizarAplicacion {
}
