package com.lorlavio.falces;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Waits the given milliseconds, then sends the handler one message whose Bundle holds "numero".
 */
public class Retardos implements Runnable {

	private Handler gestor=null;
	private int milisegundos=0;
	private int numero=0;

	public Retardos(Handler gestor,int milisegundos,int numero){
		this.gestor=gestor;
		this.milisegundos=milisegundos;
		this.numero=numero;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(milisegundos);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message m=new Message();
		Bundle b=new Bundle();
		b.putInt("numero", numero);
		m.setData(b);
		gestor.sendMessage(m);
	}

}
