package com.valtavo.BeALegendFootball.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Clase que almacena diversas funciones utilizadas en la totalidad de la aplicacion.
 */
public final class Functions {

	/**
	 * Dice si la wifi está encendida.
	 * @param cxt
	 * @return true: está encendida.<br/>
	 * false: está apagada.
	 */
	public static boolean isWifiOn(Context cxt){
		ConnectivityManager connManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi != null && mWifi.isConnected();
	}
	
	/**
	 * Mira si el dispositivo disponde de una conexión por wifi o por datos de 3G.
	 * @param cxt
	 * @return true: podemos conectar con el servidor.<br/>
	 * false: No podemos conectar con el servidor.
	 */
	public static boolean isThereInet(Context cxt) {
		ConnectivityManager conMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
	    return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	/**
	 * Dice si un servicio está siendo ejecutado o no.
	 * @param cxt
	 * @param serviceName El nombre del servicio con su package completo. Nombre de ejemplo: "com.example.services.MiServicioFake"
	 * @return true: el servicion está siendo ejecutado.<br/>
	 * false: el servicion no está siendo ejecutado.
	 */
	public static boolean isServiceRunning(Context cxt, String serviceName) {
	    ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    	if (serviceName.equals(service.service.getClassName())) {
	    		return true;
	    	}
	    }
	    return false;
	}
	
	/**
	 * Dice si la aplicación está siendo ejecutada en una activity visible o en segundo plano.<br/>
	 * Requiere permiso: android.permission.GET_TASKS<br/>
	 * @param cxt
	 * @return true: la aplicación está siendo ejecutada en una activity visible.<br/>
	 * false: la aplicación está siendo ejecutada en segundo plano.
	 */
	public static boolean isAppRunning(Context cxt) {
		return isAppRunning(cxt, true);
	}

	/**
	 * Existen dos formas de mirar si la aplicación está en ejecución. Depende del <b>parámetro bStrongCheck</b>.<br/>
	 * <br/>
	 * Requiere permiso: android.permission.GET_TASKS<br/>
	 * @param cxt
	 * @param bStrongCheck True: comprueba si ese package es el que está actualmente en primer plano.<br/>
	 * False: mira si ese package es la activity superior de alguna de las tareas en ejecución.
	 * @return true: se ha encontrado el package.<br/>
	 * false: no se ha encontrado el package.
	 */
	public static boolean isAppRunning(Context cxt, boolean bStrongCheck) {
		boolean encontrado = false;
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		
		if(bStrongCheck){
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (!taskInfo.isEmpty()) {
			    ComponentName componentInfo = taskInfo.get(0).topActivity;
			    encontrado = componentInfo.getPackageName().equalsIgnoreCase(cxt.getPackageName());
			}
		} else {
		    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
		    encontrado = false;
	        for (int i = 0; i < taskInfo.size(); i++) {
	            if (!encontrado){
		            ComponentName componentInfo = taskInfo.get(i).topActivity;
		            if(componentInfo.getPackageName().equalsIgnoreCase(cxt.getPackageName())){
		            	encontrado = true;
		            }
	            }
	        }			
		}
	    return encontrado;
	}	
	
	/**
	 * devuelve el tiempo en formato hh:mm:sec a partir de un valor de tipo segundos.
	 * @param secs
	 * @return
	 */
	public static String getFormattedTextFromSecsChrono(long secs) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.add(Calendar.SECOND, (int)secs);
		return sdf.format(c.getTime());
	}
	
	/**
	 * Generador de TouchDelegate para elementos pequeños en los cuales se hace más inhábil el hecho de clickearlos.
	 * @param parent Elemento padre del elemento clickable pero pequeño.
	 * @param delegate Elemento con el click.
	 * @param leftPadding pixeles habilitados para clickear de izquierda a derecha
	 * @param topPadding pixeles habilitados para clickear de arriba a abajo
	 * @param rightPadding pixeles habilitados para clickear de derecha a izquierda
	 * @param bottomPadding pixeles habilitados para clickear de abajo a arriba
	 */
	public static Runnable getTouchDelegateRun(final View parent, final View delegate, final int leftPadding, final int topPadding, final int rightPadding,final int bottomPadding){
		return new Runnable() {
		    @Override
		    public void run() {
		        // Post in the parent's message queue to make sure the parent lays out its children before you call getHitRect()
		        final Rect touchRect = new Rect();		        
		        delegate.getHitRect(touchRect);
		        
		        touchRect.top-=Math.max(0, topPadding);		        
		        touchRect.bottom+=Math.max(0, bottomPadding);		        
		        touchRect.left-=Math.max(0, leftPadding);		        
		        touchRect.right+=Math.max(0, rightPadding);

		        final TouchDelegate touchDelegate = new TouchDelegate(touchRect, delegate);
		        
		        // Sets the TouchDelegate on the parent view, such that touches within the touch delegate Rect are routed to the child view.
		        parent.setTouchDelegate(touchDelegate);
		    }
		};
	}
	
	/**
	 * Desencripta un chorizo codificado en Base64 restando a cada carácter el de la clave.
	 * @param encripted Chorizo encriptado
	 * @param key El código con el que se encriptó el chorizo
	 * @return El chorizo desencriptado
	 */
	public static String desencriptarChorizo(String encripted, final String key){
		String res = "";
		
		try {
			CharSequence chorizo = new String(Base64.decode(encripted.getBytes("ISO-8859-1")),"ISO-8859-1");
			char[] resultado = new char[chorizo.length()];			
			for (int i=0;i<chorizo.length();i++){
			    char auxchar = substr(chorizo,i,1).charAt(0);
			    char auxkey = substr(key,(i%(key.length()))-1,1).charAt(0);	    
			    
			    char fchar = (char)((int)auxchar-(int)auxkey);
			    resultado[i] = fchar;
			}
			
			res = new String(resultado);
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		LogTrace.d("chorizo", "Chorizo encriptado -> "+encripted);
		LogTrace.d("chorizo", "Chorizo desencriptado -> "+res);

		return res;
	}
	
	private static CharSequence substr(CharSequence str,int start,int length){
		if (str.length()>0){
		    if (str.length()<= start) return "";
		    // Un inicio negativo se cuenta desde el final de la cadena
		    if (start<0){
		        start = str.length()+start;
		    }
		    if (length==0){
		        return "";
		    } else {
		        if (length<0) {
		        	return "";
		        } else {
		            return str.subSequence(start,start+length);				        
		        }
		    }
		}
		return str;
	}
	
	/**
	 * Encripta un chorizo sumando a cada carácter el de la clave y codificando el resultado en Base64.
	 * @param txt El chorizo del cual se deasea obtener su versión encriptada
	 * @param secretKey El código con el que se vaa a encriptar
	 * @return Chorizo encriptado
	 */
	public static String encriptar_chorizo(final String txt, final String secretKey){
		char[] resultado = new char[txt.length()];
		
		for (int i=0;i<txt.length();i++){
		    char auxchar = substr(txt,i,1).charAt(0);
		    char auxkey = substr(secretKey,(i%(secretKey.length()))-1,1).charAt(0);
		    
		    char fchar = (char)((int)auxchar+(int)auxkey);
		    resultado[i] = fchar;
		}
		
		String res = new String(resultado);
		String chorizo = "";

		try {
			chorizo = new String(Base64.encode(res.getBytes("ISO-8859-1")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		LogTrace.d("chorizo", "Desencriptado: "+txt);
		LogTrace.d("chorizo", "Encriptado: "+chorizo);
		
		return chorizo;
	}
	
	/**
	 * Formatea un número, por ejemplo un balance, añadiendo separadores de miles
	 */
	public static String formatearNumero(final int num){
		final DecimalFormat myFormatter = new DecimalFormat("###,###.###");
		return myFormatter.format(num);
	}
	
	/**
	 * Muestra el teclado para el usuario se pueda poner a escribir.
	 */
	public static void showKeyboard(Context cxt, View v){
		InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Reemplaza el contenido de un String.<br/>
	 * Ejemplo segun parametros:<br/>
	 * "hola &PARAM1& el prefix es &PARAM2&", "codepodp", "094"<br/>
	 * @param txt
	 * @param params
	 * @return el String con los replaces hechos
	 */
	public static String replaceText(String txt, String...params){
		if(txt == null || txt.length() == 0 || params.length == 0){
			return txt;
		}
		
		String out = txt;
		for(int i=0; i< params.length;i++){
			String parametro = "&PARAM#&".replace("#", ""+(i+1));
			out = out.replace(parametro,params[i]);
		}
		
		return out;
	}
	
	public static String byteArrayToHexString(final byte[] b) {
		String result = "";
		for (int i=0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
	
	/**
	 * Convierte esa cadena en sha1
	 * @param convertme
	 * @return
	 */
	public static String toSHA1(final byte[] convertme) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byteArrayToHexString(md.digest(convertme));
	}
	
	/**
	 * Obtiene el IMSI del dispositivo
	 * @param context
	 * @return IMSI del dispositivo
	 */
	public static String getUserIMSI(Context context){
		String id = null;
		try{
			TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tMgr.getSubscriberId();
		} catch(Exception e) {
			LogTrace.e(e.getStackTrace().toString());
		}
		
		if(id==null || id.length() < 14)
			id = getDeviceAndroID(context);
		
		return (id==null)?"":id;
	}
	
	/**
	 * Obtiene el IMEI del dispositivo
	 * @param context
	 * @return IMEI del dispositivo
	 */
	public static String getDeviceIMEI(Context context){
		String id = null;
		try{
			TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tMgr.getDeviceId();
		}
		catch(Exception e) {
			LogTrace.e(e.getStackTrace().toString());
		}
		
		return (id==null) ? "" : id;
	}
	
	/**
	 * Obtiene la MAC del dispositivo
	 * @param context
	 * @return MAC del dispositivo
	 */
	public static String getDeviceMac(Context context) {
		String mac = null;
		try {
			WifiManager mngr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = mngr.getConnectionInfo();
		
			if(info != null){
				mac = info.getMacAddress();
			}
			else{
				mac = "";
			}
		} catch(Exception e) {
			LogTrace.e(e.getStackTrace().toString());
		}
	
		return (mac==null) ? "" : mac;
	}
	
	/**
	 * Obtiene el ANDROID ID del dispositivo
	 * @param context
	 * @return ANDROID ID del dispositivo
	 */
	public static String getDeviceAndroID(Context context) {
		return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Obtiene una ID única a partir del IMSI, Android ID e IMEI
	 * @param context
	 * @return Concatenación de IMSI, AndroidID e IMEI separados por #
	 */
	public static String getUniqueUserID(Context context) {
		return getUserIMSI(context)+"#"+getDeviceAndroID(context)+"#"+getDeviceIMEI(context);
	}
}
