package com.lorlavio.murchante;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Compares the installed version name with the published one and posts a single Message to the
 * Handler.
 */
public class BuscarNuevaVersion implements Runnable
{
    private Context contexto;
    private Handler gestor;


    public BuscarNuevaVersion(Context contexto, Handler gestor)
    {
        this.contexto=contexto;
        this.gestor=gestor;
    }

    /**
     * Compara la version instalada con la publicada y envia
     * al gestor "resultado": 1 si hay una version distinta, 0 si no.
     */
    @Override
    public void run()
    {
        String datos=new Conexiones(contexto).cogerVersion("Pruebas");
        String versionactual="";

        try
        {
            // If the package is not found, versionactual stays empty, so any non-empty published
            // version gives 1.
            versionactual=contexto.getPackageManager().getPackageInfo(contexto.getPackageName(),0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // ownText takes only the element's direct text, not the text of its children. A page
        // without the element gives an empty version.
        Element elementoversion=Jsoup.parse(datos).select("div[itemprop=softwareVersion]").first();
        String nuevaversion=elementoversion!=null ? elementoversion.ownText() : "";

        int resultado=0;

        if(nuevaversion.length()==0)
        {
            resultado=0;
        }
        else
        {
            // Exact string comparison, not a numeric one: "1.10" against "1.9", or an older
            // published version, still counts as different and gives 1.
            if(versionactual.compareTo(nuevaversion)==0)
            {
                resultado=0;
            }
            else
            {
                resultado=1;
            }
        }

        Message m=new Message();
        Bundle b=new Bundle();

        b.putInt("resultado",resultado);
        m.setData(b);

        gestor.sendMessage(m);


    }
}
