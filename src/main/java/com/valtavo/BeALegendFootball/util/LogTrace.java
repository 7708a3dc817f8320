package com.valtavo.BeALegendFootball.util;

import android.util.Log;

/**
 * Clase de debug que haremos servir en toda la app. Podemos ponerla on /off con la var bEnabledMaster
 * Sirve para monitorizar cada paso que se dé en la vida de la aplicación.
 */
public class LogTrace {	
    private static final String DEFAULT_TAG = "UnityAndroidPlugin";
    private static boolean bEnabledMaster = false;   // Si lo ponemos a false anularemos todos los mensajes
    private static boolean bEnabledD = true;
    private static boolean bEnabledE = true;
    
    /**
     * Muestra un mensaje en la consola.
     * @param tag Etiqueta del mensaje
     * @param message El mensaje
     */
    public static void d(String tag, String message) {
        if(bEnabledMaster && bEnabledD)
            Log.d(tag, message);
    }
    
    /**
     * Muestra un mensaje en la consola cuando ocurre algún error.
     * @param tag Etiqueta del mensaje
     * @param message El mensaje
     */
    public static void e(String tag, String message) {
        if(bEnabledMaster && bEnabledE)
            Log.e(tag, message);
    }
    
    /**
     * Muestra un mensaje en la consola.
     * Esta es la funcion genérica, ante otros tipos de problemas
     * @param message El mensaje
     */
    public static void d(String message) {
        if(bEnabledMaster && bEnabledD)
            Log.d(DEFAULT_TAG, message);
    }
    
    /**
     * Muestra un mensaje de error en la consola.
     * Esta es la funcion genérica, ante otros tipos de problemas
     * @param message El mensaje
     */
    public static void e(String message) {
        if(bEnabledMaster && bEnabledE)
            Log.e(DEFAULT_TAG, message);
    }
    
    public static boolean IsEnabledD(){
    	return (bEnabledMaster && bEnabledD);
    }
}
