/*
 * Downloads a list of offers in a background task and shows them as a full-screen overlay placed
 * on top of the host Activity's content view. request starts BackProcess, which parses the offer
 * feed into data off the UI thread; its onPostExecute calls dataLoaded, which builds a header, a
 * row of page dots and a horizontal list whose pages each hold up to two offers. Before use, offer
 * image and click URLs get their placeholders replaced with the publisher id, device identifiers
 * and a random token. Taps arrive in onClick: the close button slides the overlay away and then
 * detaches it, and each install button, whose id is its offer's index, loads that offer's click
 * URL in a WebView. The delegate is told once the overlay is attached, so it and an Activity
 * context must be in place before the load finishes.
 */
package com.telrotec.MVP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Although it extends Activity, the class is built with new and draws into the window of the
 * Activity passed as context; it also serves as the click listener for the close and install
 * buttons.
 */
public class TelroTec extends Activity implements OnClickListener{
	
	/**
	 * Offers in feed order; BackProcess replaces this list, and every offer index used by the
	 * pages, icons and install button ids points into it.
	 */
	private ArrayList<Offer> data = new ArrayList<Offer>();
	/**
	 * Pager of offer pages; its adapter builds all pages on the first getView call.
	 */
	private HorizontalListView listview;
	private OnClickListener clickListener = this;
	/**
	 * Index of the page last returned by the adapter.
	 */
	int posicion = 0;
	/**
	 * Number of pages, set both by getCount and by dataLoaded, for example 3 for 5 offers.
	 */
	private int count = 0;
	/**
	 * One slot per offer, filled with null in dataLoaded; a null slot makes the page builder
	 * download that offer's icon.
	 */
	private ArrayList<Bitmap> imagenes = new ArrayList<Bitmap>();
	/**
	 * One dot per page, added in dataLoaded; the adapter shows the active bitmap on the dot of the
	 * current page and the plain one on all others.
	 */
	private ArrayList<ImageView> puntosArray = new ArrayList<ImageView>();
	/**
	 * Cached pages, one ScrollView per page, built once on the first getView call and then reused
	 * by position.
	 */
	private ArrayList<ScrollView> itemsLista = new ArrayList<ScrollView>();
	public String publisherID;
	private RelativeLayout marcadores;
	private RelativeLayout fanxpView;
	/**
	 * Offer icon views, added top then bottom for each page in page order, so iconos.get(k) is the
	 * icon of offer k.
	 */
	private ArrayList<ImageView> iconos = new ArrayList<ImageView>();
	/**
	 * The device identifiers and token are read once in dataLoaded and reused by both the image
	 * URL and click URL substitutions.
	 */
	private String mac;
	private String androidID;
	private String imei;
	private String md5;
	/**
	 * Install buttons in offer order, collected as pages are built.
	 */
	private ArrayList<ImageButton> installs = new ArrayList<ImageButton>();
	private Context context;
	/**
	 * Receives the finished overlay from dataLoaded; it is read without a null check, so it must
	 * be set before the load finishes.
	 */
	public TelroTecDelegate delegate;
	/**
	 * Display metrics of the context's resources, taken at the start of dataLoaded.
	 */
	protected DisplayMetrics metrics;
	/**
	 * Random source for rmd5.
	 */
	private SecureRandom random = new SecureRandom();
	/**
	 * Base64 PNG art, plain placeholders: wall and offer backgrounds, credits badge, header logo,
	 * close and install buttons, and the page dots (contadorimg1 marks the active page).
	 */
	private String fnd = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAwCAIAAAD/zu84AAAAMUlEQVR42u3NQQkAAAgEsOthA5vYv5ApfAiD/ZfqORWBQCAQCAQCgUAgEAgEAsGnYAGkLFQubio+FQAAAABJRU5ErkJggg==";
	private String fndItem = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAASCAIAAADDkPmOAAAAG0lEQVR42mP4RDPAMGr0qNGjRo8aPWr0SDcaAHM6+7TH32jDAAAAAElFTkSuQmCC";
	private String fndCredits = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAUCAIAAABwJOjsAAAAJElEQVR42mP4PEdoQBDDqMWjFo9aPGrxqMWjFo9aPGrxyLEYAH7xF2zCaVNXAAAAAElFTkSuQmCC";
	private String iconoFans = "iVBORw0KGgoAAAANSUhEUgAAACMAAAANCAIAAACsHUBIAAAAPklEQVR42mP4f4mBPohh1CYa2SSt5QlBcC5WBpoyMm1CYyMbjSZIBT9h+g/TPhr6CZcC2tpEBT+N5qfBYxMAjJ0G6n7fdkQAAAAASUVORK5CYII=";
	private String imgClose = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAL0lEQVR42mM4YKlNEmKgo4b/YICpAk2cAg2Y0liNoFgDfudRQwMt/UCveBgEiQ8AnWdmlPes3pMAAAAASUVORK5CYII=";
	private String botonInstall = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAWklEQVR42mNQX5dAU8QwasGoBaMWjFoweCz4DwMQNlwQUwrOxlSJyUbxAbJqZJvQNGBaT44FaNbgcjWmp0mwAJc2Mn1AZBzgsQCXj0fzwagFoxaMWjBqATUQAMpeRISQyVRaAAAAAElFTkSuQmCC";
	private String contadorimg = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOo7+nFihiGlgQA15FmAVYxrp8AAAAASUVORK5CYII=";
	private String contadorimg1 = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mP4jwMwDC0JALoev0GJ6La7AAAAAElFTkSuQmCC";

	/**
	 * Stores the context and publisher id only; nothing is loaded until request is called.
	 */
	public TelroTec(Context context, String publisherID)
	{
		this.context = context;
		this.publisherID = publisherID;
	}

	// Loads the offers in the background; dataLoaded then shows them
	public void request()
	{
		// AsyncTask runs getData off the UI thread and then dataLoaded on the UI thread, which is
		// where views must be created.
		new BackProcess().execute();
	}
	
	// Builds the offers view (header, page markers, paged offer list) and attaches it to the screen.
	private void dataLoaded(){

		// A fresh token is drawn on every load, so each displayed wall sends its own [MD5] value.
		this.metrics = this.context.getResources().getDisplayMetrics();
		this.md5= this.rmd5();
		
		// The local metrics below hide the field and come from the default display, so sizes
		// follow the real screen in pixels.
		WindowManager w = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		
		// Maps the density bucket to a scale factor for the fixed sizes below; an unlisted bucket
		// keeps 1, for example a 30-unit header becomes 45 pixels at high density.
		float densityMultiplier = 1;
		switch(metrics.densityDpi)
		{
		    case DisplayMetrics.DENSITY_HIGH:
		        densityMultiplier= 1.5f;
		        break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		        densityMultiplier= 1.0f;
		        break;
		    case DisplayMetrics.DENSITY_LOW:
		        densityMultiplier= 0.75f;
		        break;
		    case  DisplayMetrics.DENSITY_XHIGH:
		    	densityMultiplier= 2.0f;
		    	break;
		    case  DisplayMetrics.DENSITY_TV:
		    	densityMultiplier= 1.33f;
	    	break;
	        case  DisplayMetrics.DENSITY_XXHIGH:
	        	densityMultiplier= 3.0f;
	        	break;
	        default:
	        	break;
		}
		 // Root of the overlay; everything built below is added to it and it is attached to the
		 // content view at the end.
		 this.fanxpView = new RelativeLayout(this.context);
		 RelativeLayout.LayoutParams paramsfansview = new RelativeLayout.LayoutParams(
                 metrics.widthPixels, metrics.heightPixels);
		 paramsfansview.setMargins(0, 0, 0, 0);
		 this.fanxpView.setLayoutParams(paramsfansview);
		 
		 // Scale factors that stretch the background bitmap to the screen; for a 720-pixel-wide
		 // screen the width factor is 720 divided by the bitmap's width.
		 float scaleWidth = ((float)metrics.widthPixels)/this.setBase64Bitmap(this.fnd).getWidth();
		 float scaleHeight = ((float)metrics.heightPixels)/this.setBase64Bitmap(this.fnd).getHeight();
		 Matrix matrix = new Matrix();
		 matrix.postScale(scaleWidth , scaleHeight);
		 ImageView fondo = new ImageView(this.context);
		 fondo.setImageBitmap(Bitmap.createBitmap(this.setBase64Bitmap(this.fnd), 0, 0,this.setBase64Bitmap(this.fnd).getWidth(),this.setBase64Bitmap(this.fnd).getHeight(),matrix,false));
		 RelativeLayout.LayoutParams paramsfondo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	     paramsfondo.setMargins(0, 0, 0, 0);
	     fondo.setScaleType(ScaleType.FIT_XY);
	     // These params replace the screen-size params set above, so the root ends up matching its
	     // parent.
	     this.fanxpView.setLayoutParams(paramsfondo);
		 this.fanxpView.addView(fondo);

		 
		 RelativeLayout header = new RelativeLayout(this.context);
		 // Ids 1000 and 1001 let later views be placed BELOW the header and the dot row.
		 header.setId(1000);
		 this.fanxpView.addView(header);
		 RelativeLayout.LayoutParams paramsheader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(30f * densityMultiplier));
	     paramsheader.setMargins(0, 0, 0, 0);
	     header.setBackgroundColor(Color.parseColor("#CC0000"));
	     header.setLayoutParams(paramsheader);

	     ImageView icono = new ImageView(this.context);
	     icono.setId(80);
	     
	     // The logo box is 70 by 26 units, scaled by density.
	     RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams((int)(70f * densityMultiplier), (int)(26f * densityMultiplier));
	     paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     paramsIcon.addRule(RelativeLayout.CENTER_VERTICAL);
	     icono.setBackgroundColor(Color.parseColor("#00000000"));
	     paramsIcon.setMargins((int)(0f * densityMultiplier), (int)(2f* densityMultiplier), 0, 0);
	     icono.setLayoutParams(paramsIcon);
	     
	     
	     
	     // Width and height of the decoded logo, used both as the crop size and as the base of the
	     // scale to the 70 by 26 box.
	     int wif = this.setBase64Bitmap(this.iconoFans).getWidth();
	     int hif = this.setBase64Bitmap(this.iconoFans).getHeight();
	     float scaleWidthI = (float)paramsIcon.width/this.setBase64Bitmap(this.iconoFans).getWidth();
		 float scaleHeightI = (float)paramsIcon.height/this.setBase64Bitmap(this.iconoFans).getHeight();
		 Matrix matrixI = new Matrix();
		 matrixI.postScale(scaleWidthI, scaleHeightI);
		 
		 // On low-density screens the logo uses a fixed 52 by 19 pixel box and the unscaled bitmap
		 // instead of the scaled copy.
		 if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
		 {
		     RelativeLayout.LayoutParams paramsIcon1 = new RelativeLayout.LayoutParams(52,19);
		     paramsIcon1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		     paramsIcon1.addRule(RelativeLayout.CENTER_VERTICAL);
		     icono.setBackgroundColor(Color.parseColor("#00000000"));
		     paramsIcon1.setMargins((int)(0f * densityMultiplier), (int)(2f* densityMultiplier), 0, 0);
		     icono.setLayoutParams(paramsIcon1);
		     icono.setImageBitmap(this.setBase64Bitmap(this.iconoFans));
		 }
		 else
		 {
			 icono.setImageBitmap(Bitmap.createBitmap(this.setBase64Bitmap(this.iconoFans), 0, 0,wif,hif,matrixI,false));
	     }
	     
	     TextView title = new TextView(this.context);
	     RelativeLayout.LayoutParams paramstitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     paramstitle.addRule(RelativeLayout.CENTER_IN_PARENT);
	     paramstitle.setMargins(0, (int)(10f * densityMultiplier), 0, 0);
	     title.setTextColor(Color.parseColor("#FFFFFF"));
	     title.setTypeface(null,Typeface.BOLD);
	     title.setText("FANS REWARDS & OFFERS");
	     title.setTextSize(14); 
	     title.setLayoutParams(paramstitle);
	     
	     
	     ImageButton close = new ImageButton(this.context);
	     // Id 6000 is the one onClick treats as the close button.
	     close.setId(6000);
	     RelativeLayout.LayoutParams paramsclose = new RelativeLayout.LayoutParams((int)(32 * densityMultiplier), (int)(32 * densityMultiplier));
	     paramsclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	     paramsclose.addRule(RelativeLayout.CENTER_VERTICAL);
	     paramsclose.setMargins(0, 0, (int)(10 * densityMultiplier), 0);
	     // The close bitmap is scaled to fill a 32-unit square, for example 48 pixels at density
	     // 1.5.
	     float scaleWidthC = (int)(32 * densityMultiplier) /(float)this.setBase64Bitmap(this.imgClose).getWidth();
		 float scaleHeightC = (int)(32 * densityMultiplier) /(float)this.setBase64Bitmap(this.imgClose).getHeight();
		 Matrix matrixC = new Matrix();
		 matrixC.postScale(scaleWidthC, scaleHeightC);
		 close.setImageBitmap(Bitmap.createBitmap(this.setBase64Bitmap(this.imgClose), 0, 0,this.setBase64Bitmap(this.imgClose).getWidth(),this.setBase64Bitmap(this.imgClose).getHeight(),matrixC,false));
	     close.setScaleType(ScaleType.FIT_CENTER);
	     close.setBackgroundColor(Color.parseColor("#00000000"));
	     close.setLayoutParams(paramsclose);
	     
	     // Taps on close reach onClick through this object.
	     close.setOnClickListener(clickListener);

	     header.addView(icono);
	     header.addView(title);
	     header.addView(close);

		 this.marcadores = new RelativeLayout(this.context);
		 marcadores.setId(1001);
		 this.fanxpView.addView(marcadores);
		 
		 // Initial dot-row params; they are replaced once the dots exist, near the end of this
		 // method.
		 RelativeLayout.LayoutParams paramsmarks = new RelativeLayout.LayoutParams((int)(50 * densityMultiplier), (int)(8 * densityMultiplier));
		 
	     paramsmarks.addRule(RelativeLayout.BELOW, header.getId());
	     paramsmarks.setMargins(0, (int)(35 * densityMultiplier), 0, 0);
	     paramsmarks.addRule(RelativeLayout.CENTER_HORIZONTAL);
	     marcadores.setLayoutParams(paramsmarks);
		 
	     // The list sits below the dot row through id 1001 and holds the offer pages.
	     this.listview = new HorizontalListView(this.context, null);
	     RelativeLayout.LayoutParams paramsLista = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     paramsLista.setMargins(0, 0, 0, 0);
	     paramsLista.addRule(RelativeLayout.CENTER_HORIZONTAL);
	     paramsLista.addRule(RelativeLayout.BELOW,1001);
	     listview.setLayoutParams(paramsLista);
	 	 this.fanxpView.addView(listview);
	 	 
	 	 
		
		// The identifiers are read before the adapter runs because every URL substitution uses
		// them; each getter returns an empty string rather than null, which keeps String.replace
		// from throwing.
		this.mac = this.getMAC();
		this.androidID = this.getAndroidID();
		this.imei = this.getIMEI();
	 	 
		
		
		if(data == null){
			this.finish();
		}
		
		  // Gives imagenes one slot per offer, so imagenes.get(k) can be called for any offer
		  // index.
		  for(int e=0; e < this.data.size(); e++)
		  {
			  this.imagenes.add(null);
		  }
		  
		
		   
		   // The adapter does not recycle views: the first getView call builds every page into
		   // itemsLista and later calls return cached pages and refresh their icons and dots.
		   listview.setAdapter(new BaseAdapter() {
			    @Override
			    public View getView(final int position,final View convertView, ViewGroup parent) {
			    	
			    	// Each page shows two offers; an odd last offer gets a page of its own.
			    	float num = (data.size()) / ((float) 2) ;
			    	
			    	// A fractional half means an odd count, for example 5 offers give 2.5, which
			    	// becomes 5/2 + 1 = 3 pages, while 4 offers give 2 pages.
			    	if(num % 1 != 0)
			    	{
			    		num = (data.size() / 2) + 1;
			    	}
			    	
			    	
			    	// An empty cache means this is the first call, so every page is built now;
			    	// afterwards only the else branch runs.
			    	if(itemsLista.size()==0){
			    		
			    	for (int i = 0; i < num; i++) {
			    		
			    	  // Metrics and the density factor are worked out again for each page, with
			    	  // the same mapping as in dataLoaded.
			    	  WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
					  Display d = w.getDefaultDisplay();
					  DisplayMetrics metrics = new DisplayMetrics();
					  d.getMetrics(metrics);
					
					  float densityMultiplier = 1;
					   switch(metrics.densityDpi)
					    {
					        case DisplayMetrics.DENSITY_HIGH:
					            densityMultiplier= 1.5f;
					            break;
					        case DisplayMetrics.DENSITY_MEDIUM:
					            densityMultiplier= 1.0f;
					            break;
					        case DisplayMetrics.DENSITY_LOW:
					            densityMultiplier= 0.75f;
					            break;
					        case  DisplayMetrics.DENSITY_XHIGH:
					        	densityMultiplier= 2.0f;
					        	break;
					        case  DisplayMetrics.DENSITY_TV:
					        	densityMultiplier= 1.33f;
				        	    break;
				            case  DisplayMetrics.DENSITY_XXHIGH:
				        	    densityMultiplier= 3.0f;
				        	    break;
				            default:
				            	break;
					    }
					   
					   
					   // A new downloader per page; in this loop it fetches the bottom offer's
					   // icon.
					   DrawableBackgroundDownloader drawableDownloader = new DrawableBackgroundDownloader();
					   
						
					   // Each page is a ScrollView holding one RelativeLayout with a top and a
					   // bottom slot.
					   ScrollView scroll = new ScrollView(context);
					   RelativeLayout.LayoutParams paramscroll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				       paramscroll.setMargins(0, 0, 0, 0);
				       scroll.setVerticalScrollBarEnabled(false);
				       scroll.setLayoutParams(paramscroll);
				       
					   RelativeLayout item = new RelativeLayout(context);
					   RelativeLayout.LayoutParams paramsitem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				       paramsitem.setMargins(0, 0, 0, 0);
				       item.setLayoutParams(paramsitem);
				       scroll.addView(item);
				       
					    
				    // Page i holds offers 2i and 2i+1, for example page 2 holds offers 4 and 5.
				    int posTop = (i * 2);
					int posBottom = posTop + 1;
				    
					// posBottom 0 marks a page without a second offer
					if(posTop+1 ==data.size()){
					
				    	// With 5 offers, page 2 has posTop 4 and 4+1 equals the size, so there is
				    	// no offer 5 and the bottom slot stays empty.
				    	posBottom = 0;
				    }
					
				   
					RelativeLayout topitem = new RelativeLayout(context);
					// Id 5000 lets the bottom slot sit BELOW the top slot.
					topitem.setId(5000);
					RelativeLayout.LayoutParams paramstopitem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				    paramstopitem.setMargins(0, 0, 0, 0);
				    topitem.setLayoutParams(paramstopitem);
				    item.addView(topitem);
				    
				    float scaleWidth; 
				    float scaleHeight;

				    // Whatever this first branch sets, the if/else below decides the result: full
				    // screen height when the factor is under 1.5 and three quarters of it
				    // otherwise, then five sixths at exactly 1.5. Width is always the screen width
				    // minus 40 pixels.
				    if(densityMultiplier >= 1.5)
				    {
					    scaleWidth = ((float)metrics.widthPixels - 20 - 20 )/setBase64Bitmap(fnd).getWidth();
					    scaleHeight = (((float)metrics.heightPixels + 300))/setBase64Bitmap(fnd).getHeight();
				    }
				    
				    if(densityMultiplier < 1.5)
				    {
					    scaleWidth = ((float)metrics.widthPixels - 20 - 20 )/setBase64Bitmap(fnd).getWidth();
					    scaleHeight = ((float)metrics.heightPixels)/setBase64Bitmap(fnd).getHeight();
				    }
				    else
				    {
				    	scaleWidth =  ((float)metrics.widthPixels - 20 - 20 )/setBase64Bitmap(fnd).getWidth();
					    scaleHeight = ((float)metrics.heightPixels * 3f/4f)/setBase64Bitmap(fnd).getHeight();
				    }
				    
				    if(densityMultiplier == 1.5)
				    {
				      scaleWidth = ((float)metrics.widthPixels - 20 - 20 )/setBase64Bitmap(fnd).getWidth();
				      scaleHeight = ((float)metrics.heightPixels * 5f/6f)/setBase64Bitmap(fnd).getHeight();
				    }
				    
				    // Built from the scale factors of the wall background bitmap and applied to
				    // the item background, and reused for the bottom slot's background.
				    Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth , scaleHeight);
					
					
					ImageView fondo = new ImageView(context);
					fondo.setImageBitmap(Bitmap.createBitmap(setBase64Bitmap(fndItem), 0, 0,setBase64Bitmap(fndItem).getWidth(),setBase64Bitmap(fndItem).getHeight(),matrix,false));
					RelativeLayout.LayoutParams paramsfondo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				    paramsfondo.setMargins((int)(7f * densityMultiplier), 0, (int)(7f * densityMultiplier), 0);
				    fondo.setScaleType(ScaleType.FIT_XY);
				    fondo.setLayoutParams(paramsfondo);
				    
				    ImageView topIcon = new ImageView(context);
				    // Ids 2001 to 2004 anchor the top offer's views to each other; the bottom slot
				    // uses 3001 to 3004 the same way.
				    topIcon.setId(2002);
				    RelativeLayout.LayoutParams paramstopimage = new RelativeLayout.LayoutParams((int)(100 * densityMultiplier), (int)(100 * densityMultiplier));
					paramstopimage.setMargins((int)(15 * densityMultiplier),(int)(15 * densityMultiplier), 0, 0);
				    topIcon.setLayoutParams(paramstopimage);
				    // Added before the bottom icon, which keeps the index in iconos equal to the
				    // offer index.
				    iconos.add(topIcon);
				    
				    
				    ImageView topCredits = new ImageView(context);
				    topCredits.setImageBitmap(setBase64Bitmap(fndCredits));
				    topCredits.setId(2001);
				    RelativeLayout.LayoutParams paramstopcredits = new RelativeLayout.LayoutParams((int)(77 * densityMultiplier), (int)(38 *densityMultiplier));
					// The negative right margin pushes the credits badge a few units past the
					// right edge of the item.
					paramstopcredits.setMargins(0, (int)(10 * densityMultiplier), -(int)(7 * densityMultiplier), 0);
					paramstopcredits.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				    topCredits.setLayoutParams(paramstopcredits);
				    
				    TextView topName = new TextView(context); 
				    topName.setId(2003);
				    topName.setText(data.get(posTop).getName().trim()); 
				    RelativeLayout.LayoutParams paramstopname = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 
				     // The name is placed between the icon and the credits badge, so a long name
				     // wraps instead of running under the badge.
				     paramstopname.addRule(RelativeLayout.LEFT_OF,2001);
				     paramstopname.addRule(RelativeLayout.RIGHT_OF,2002);
				     paramstopname.setMargins((int)(10 * densityMultiplier), (int)(8 * densityMultiplier), (int)(10 * densityMultiplier), 0);
				     topName.setTextColor(Color.parseColor("#1D539D"));
				     topName.setTextSize(15f);
				     topName.setTypeface(null,Typeface.BOLD);
				     topName.setLayoutParams(paramstopname);
				     
				     
				     TextView topDeveloper = new TextView(context);
				     RelativeLayout.LayoutParams paramstopdeveloper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 paramstopdeveloper.addRule(RelativeLayout.BELOW,2003);
					 paramstopdeveloper.addRule(RelativeLayout.RIGHT_OF,2002);
				     paramstopdeveloper.setMargins((int)(10 * densityMultiplier), (int)(3 * densityMultiplier), 0, 0);
				     topDeveloper.setLayoutParams(paramstopdeveloper);
				     topDeveloper.setId(2004);
				     topDeveloper.setTextColor(Color.parseColor("#4E4E4E"));
				     topDeveloper.setTypeface(null,Typeface.ITALIC);
				     topDeveloper.setTextSize(12f);
				     topDeveloper.setText(data.get(posTop).getDeveloper().trim());
				     
				     TextView topCreditsNum = new TextView(context);
				     topCreditsNum.setId(2004);
				     RelativeLayout.LayoutParams paramstopcreditsnum = new RelativeLayout.LayoutParams((int)(65 * densityMultiplier), (int)(38 *densityMultiplier));
					 paramstopcreditsnum.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					 paramstopcreditsnum.setMargins(0, (int)(17 * densityMultiplier), -(int)(6 * densityMultiplier), 0);
					 topCreditsNum.setTextColor(Color.parseColor("#FFFFFF"));
					 topCreditsNum.setTextSize(14f);
					 topCreditsNum.setTypeface(null,Typeface.BOLD);
					 topCreditsNum.setLayoutParams(paramstopcreditsnum);
					 
					 ImageButton topInstallbutton = new ImageButton(context);
					 // The button's id is the offer index, which onClick uses to pick the offer.
					 topInstallbutton.setId(posTop);
					 topInstallbutton.setBackgroundColor(Color.parseColor("#00000000"));
					 
					 TextView topDescription = new TextView(context);
					 topDescription.setId(2004);
			         topDescription.setText(data.get(posTop).getDescription().trim());
			         RelativeLayout.LayoutParams paramstopdescription = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(59 * densityMultiplier));
					 paramstopdescription.addRule(RelativeLayout.BELOW,2002);
					 
					 // For the first offer the id is 0, which names no anchor, so the description
					 // instead leaves an 80-unit right margin for the install button; other offers
					 // sit LEFT_OF their own button.
					 if(posTop == 0)
					 {
						 paramstopdescription.setMargins((int)(15 * densityMultiplier), (int)(10 * densityMultiplier), (int)(80 * densityMultiplier), 0);
					 }
					 else
					 {
						 paramstopdescription.addRule(RelativeLayout.LEFT_OF, posTop);
						 paramstopdescription.setMargins((int)(15 * densityMultiplier), (int)(10 * densityMultiplier), (int)(15 * densityMultiplier), 0);
					 }
			         topDescription.setTextColor(Color.parseColor("#4E4E4E"));
			         topDescription.setTextSize(12f);
					 topDescription.setLayoutParams(paramstopdescription);
					 
					 // The install button is 63 by 65 units at the right edge, and its bitmap is
					 // scaled to exactly that size.
					 RelativeLayout.LayoutParams paramstopinstall = new RelativeLayout.LayoutParams((int)(63 * densityMultiplier), (int)(65 * densityMultiplier));
					 paramstopinstall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					 paramstopinstall.addRule(RelativeLayout.ALIGN_BOTTOM,2004);
			         paramstopinstall.setMargins(0, 0, (int)(15 * densityMultiplier), 0);
			         topInstallbutton.setBackgroundColor(Color.parseColor("#00000000"));
			         
			         float scaleWidthTOPI = (63 * densityMultiplier)/setBase64Bitmap(botonInstall).getWidth();
			         float scaleHeightTOPI = (65 * densityMultiplier)/setBase64Bitmap(botonInstall).getHeight();
			         
			         Matrix matrixTOPI = new Matrix();
			         matrixTOPI.postScale(scaleWidthTOPI, scaleHeightTOPI);
			         topInstallbutton.setImageBitmap(Bitmap.createBitmap(setBase64Bitmap(botonInstall), 0, 0,setBase64Bitmap(botonInstall).getWidth(),setBase64Bitmap(botonInstall).getHeight(),matrixTOPI,false));
					 topInstallbutton.setLayoutParams(paramstopinstall);
					 // Install taps reach onClick with the offer index as the view id.
					 topInstallbutton.setOnClickListener(clickListener);
					 installs.add(topInstallbutton);
					 
						 // A credit value of "0" hides the badge and leaves the credits text
						 // empty; any other value is shown with " credits" added.
						 if(data.get(posTop).getCredits().trim().equals("0"))
						 {
							 topCredits.setVisibility(View.GONE);
						 }
						 else
						 {
							 topCreditsNum.setText(data.get(posTop).getCredits().trim()+" credits");
						 }
					 
					 
					 RelativeLayout starView = new RelativeLayout(context);
					 // The star view for the offer's rating comes from Stars and is placed right
					 // of the icon, level with its bottom.
					 Stars stars = new Stars(data.get(posTop).getStars(),context,0);
					 starView.addView(stars.dameVista());
					 RelativeLayout.LayoutParams paramsstarview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 paramsstarview.addRule(RelativeLayout.ALIGN_BOTTOM,2002);
					 paramsstarview.addRule(RelativeLayout.RIGHT_OF,2002);
					 paramsstarview.setMargins((int)(10 * densityMultiplier), 0, 0, 0);
					 starView.setLayoutParams(paramsstarview);
					 
					 // Placeholders in the icon URL are filled and stored back on the offer, so
					 // later getView calls load the filled URL from data.
					 String imageUrl = data.get(posTop).getImagen().trim();
					 imageUrl = imageUrl.replace("[PUBLISHERID]", publisherID);
					 imageUrl = imageUrl.replace("[MAC]", mac);
					 imageUrl = imageUrl.replace("[IMEI]", imei);
					 imageUrl = imageUrl.replace("[ANDROIDID]", androidID);
					 imageUrl = imageUrl.replace("[MD5]", md5);
					 data.get(posTop).setImagen(imageUrl);
					 
					 
					 // Order of adding sets drawing order: the background first, so the other
					 // views sit on top of it.
					 topitem.addView(fondo);
					 topitem.addView(topIcon);
					 topitem.addView(topCredits);
					 topitem.addView(topName);
					 
					 topitem.addView(topDeveloper);
					 topitem.addView(topCreditsNum);
					 topitem.addView(starView);
					 topitem.addView(topDescription);
					 topitem.addView(topInstallbutton);
					   
			          

					 RelativeLayout bottomitem = new RelativeLayout(context);
					 RelativeLayout.LayoutParams paramsbottomitem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				     // The bottom slot is placed under the top slot and gets a 10-unit gap.
				     paramsbottomitem.addRule(RelativeLayout.BELOW,5000);
				     paramsbottomitem.setMargins(0, (int)(10 * densityMultiplier), 0, 0);
				     bottomitem.setLayoutParams(paramsbottomitem);
				     item.addView(bottomitem);
				     
					 
				     // Runs only when the page has a second offer; posBottom can't be 0 here
				     // because offer 0 is always a top offer.
				     if(posBottom !=  0){
					    	
				    	 ImageView fondoBottom = new ImageView(context);
						 fondoBottom.setImageBitmap(Bitmap.createBitmap(setBase64Bitmap(fndItem), 0, 0,setBase64Bitmap(fndItem).getWidth(),setBase64Bitmap(fndItem).getHeight(),matrix,false));
						 RelativeLayout.LayoutParams paramsfondoBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					     paramsfondoBottom.setMargins((int)(7f * densityMultiplier), 0, (int)(7f * densityMultiplier), 0);
					     fondoBottom.setScaleType(ScaleType.FIT_XY);
					     fondoBottom.setLayoutParams(paramsfondoBottom);
					    
					     ImageView BottomIcon = new ImageView(context);
					     BottomIcon.setId(3002);
					     RelativeLayout.LayoutParams paramsbottomimage = new RelativeLayout.LayoutParams((int)(100 * densityMultiplier), (int)(100 * densityMultiplier));
						 paramsbottomimage.setMargins((int)(15 * densityMultiplier), (int)(15 * densityMultiplier), 0, 0);
					     BottomIcon.setLayoutParams(paramsbottomimage);
					     // Added right after this page's top icon, so its index in iconos is
					     // posBottom.
					     iconos.add(BottomIcon);
					    
					     ImageView bottomCredits = new ImageView(context);
					     bottomCredits.setImageBitmap(setBase64Bitmap(fndCredits));
					     bottomCredits.setId(3001);
					     RelativeLayout.LayoutParams paramsbcredits = new RelativeLayout.LayoutParams((int)(77 * densityMultiplier), (int)(38 *densityMultiplier));
						 paramsbcredits.setMargins(0, (int)(10 * densityMultiplier), -(int)(7 * densityMultiplier), 0);
						 paramsbcredits.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					     bottomCredits.setLayoutParams(paramsbcredits);
					    
					     TextView bottomName = new TextView(context); 
					     bottomName.setId(3003);
					     bottomName.setText(data.get(posBottom).getName().trim()); 
						 RelativeLayout.LayoutParams paramsbname = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						 
						 paramsbname.addRule(RelativeLayout.LEFT_OF,3001);
						 paramsbname.addRule(RelativeLayout.RIGHT_OF,3002);
						 paramsbname.setMargins((int)(10 * densityMultiplier), (int)(8 * densityMultiplier), (int)(10 * densityMultiplier), 0);
						 bottomName.setTextColor(Color.parseColor("#1D539D"));
						 bottomName.setTextSize(15f);
						 bottomName.setTypeface(null,Typeface.BOLD);
						 bottomName.setLayoutParams(paramsbname);
					    
					   
					     
					     TextView bDeveloper = new TextView(context);
					     RelativeLayout.LayoutParams paramsbdeveloper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						 paramsbdeveloper.addRule(RelativeLayout.BELOW,3003);
						 paramsbdeveloper.addRule(RelativeLayout.RIGHT_OF,3002);
					     paramsbdeveloper.setMargins((int)(10 * densityMultiplier), (int)(3 * densityMultiplier), 0, 0);
					     bDeveloper.setLayoutParams(paramsbdeveloper);
					     bDeveloper.setId(3004);
					     bDeveloper.setTextColor(Color.parseColor("#4E4E4E"));
					     bDeveloper.setTypeface(null,Typeface.ITALIC);
					     bDeveloper.setTextSize(12f);
					     bDeveloper.setText(data.get(posBottom).getDeveloper().trim());
					     
					     TextView bottomCreditsNum = new TextView(context);
					     topCreditsNum.setId(3004);
					     RelativeLayout.LayoutParams paramsbcreditsnum = new RelativeLayout.LayoutParams((int)(65 * densityMultiplier), (int)(38 *densityMultiplier));
						 paramsbcreditsnum.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						 paramsbcreditsnum.setMargins(0, (int)(17 * densityMultiplier), -(int)(6 * densityMultiplier), 0);
						 bottomCreditsNum.setTextColor(Color.parseColor("#FFFFFF"));
						 bottomCreditsNum.setTextSize(14f);
						 bottomCreditsNum.setTypeface(null,Typeface.BOLD);
						 bottomCreditsNum.setLayoutParams(paramsbcreditsnum);
						 
						 ImageButton bInstallbutton = new ImageButton(context);
						 bInstallbutton.setId(posBottom);
						 bInstallbutton.setBackgroundColor(Color.parseColor("#00000000"));
						 
						 TextView bottomDescription = new TextView(context);
						 bottomDescription.setId(3004);
				         bottomDescription.setText(data.get(posBottom).getDescription().trim());
				         RelativeLayout.LayoutParams paramsbdescription = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(59 * densityMultiplier));
						 paramsbdescription.addRule(RelativeLayout.BELOW,3002);
						 // Unlike the top slot, posBottom is at least 1 here, so the description
						 // can always anchor LEFT_OF the install button.
						 paramsbdescription.addRule(RelativeLayout.LEFT_OF, posBottom);
				         paramsbdescription.setMargins((int)(15 * densityMultiplier), (int)(10 * densityMultiplier), (int)(15 * densityMultiplier), 0);
				         bottomDescription.setTextColor(Color.parseColor("#4E4E4E"));
				         bottomDescription.setTextSize(12f);
						 bottomDescription.setLayoutParams(paramsbdescription);
						 
						 RelativeLayout.LayoutParams paramsbinstall = new RelativeLayout.LayoutParams((int)(63 * densityMultiplier), (int)(65 * densityMultiplier));
						 paramsbinstall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						 paramsbinstall.addRule(RelativeLayout.ALIGN_BOTTOM,3004);
				         paramsbinstall.setMargins(0, 0, (int)(15 * densityMultiplier), 0);
				         bInstallbutton.setBackgroundColor(Color.parseColor("#00000000"));
				         // Reuses the top button's scale matrix, since both buttons share the same
				         // 63 by 65 size.
				         bInstallbutton.setImageBitmap(Bitmap.createBitmap(setBase64Bitmap(botonInstall), 0, 0,setBase64Bitmap(botonInstall).getWidth(),setBase64Bitmap(botonInstall).getHeight(),matrixTOPI,false));
						 bInstallbutton.setLayoutParams(paramsbinstall);
						 bInstallbutton.setOnClickListener(clickListener);
						 installs.add(bInstallbutton);
						 
							 if(data.get(posBottom).getCredits().trim().equals("0"))
							 {
								 bottomCredits.setVisibility(View.GONE);
							 }
							 else
							 {
								 bottomCreditsNum.setText(data.get(posBottom).getCredits().trim()+" credits");
							 }
						 
						 
						 RelativeLayout starViewB = new RelativeLayout(context);
						 Stars starsb = new Stars(data.get(posBottom).getStars(),context,0);
						 starViewB.addView(starsb.dameVista());
						 RelativeLayout.LayoutParams paramsstarviewB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						 paramsstarviewB.addRule(RelativeLayout.ALIGN_BOTTOM,3002);
						 paramsstarviewB.addRule(RelativeLayout.RIGHT_OF,3002);
						 paramsstarviewB.setMargins((int)(10 * densityMultiplier), 0, 0, 0);
						 starViewB.setLayoutParams(paramsstarviewB);
						 
						 // Same placeholder filling as the top offer, stored back on the offer for
						 // later loads.
						 String imageUrlB = data.get(posBottom).getImagen().trim();
						 imageUrlB = imageUrlB.replace("[PUBLISHERID]", publisherID);
						 imageUrlB = imageUrlB.replace("[MAC]", mac);
						 imageUrlB = imageUrlB.replace("[IMEI]", imei);
						 imageUrlB = imageUrlB.replace("[ANDROIDID]", androidID);
						 imageUrlB = imageUrlB.replace("[MD5]", md5);
						 data.get(posBottom).setImagen(imageUrlB);
						 
						 // The slots are null from dataLoaded, so the bottom icon is downloaded
						 // into iconos.get(posBottom) while the page is built.
						 if(imagenes.get(posBottom) == null){
					    	drawableDownloader.loadDrawable(imageUrlB, iconos.get(posBottom), null); 
					     }
					     else{
					    	BottomIcon.setImageBitmap(imagenes.get(posBottom));
					    }
						
		
						bottomitem.addView(fondoBottom);
				     
						bottomitem.addView(BottomIcon);
						bottomitem.addView(bottomCredits);
					    bottomitem.addView(bottomName);
					     
					    bottomitem.addView(bDeveloper);
					    bottomitem.addView(bottomCreditsNum);
					    bottomitem.addView(starViewB);
					    bottomitem.addView(bottomDescription);
					    bottomitem.addView(bInstallbutton);
				    }
				    // Pages are cached in order, so itemsLista.get(i) is page i.
				    itemsLista.add(scroll);
				    
			    }  
			    	// First display: dot 0 gets the active bitmap. The dots exist by now because
			    	// dataLoaded adds them right after setting the adapter, before the list is
			    	// laid out.
			    	for(int o= 0; o < puntosArray.size(); o++)
				    {
			    		if(o == 0)
			    			puntosArray.get(o).setImageBitmap(setBase64Bitmap(contadorimg1));
			    		else
			    			puntosArray.get(o).setImageBitmap(setBase64Bitmap(contadorimg));
			    		
				    }
			    	
			    	posicion = 0;
			    	
				  DrawableBackgroundDownloader drawableDownloader = new DrawableBackgroundDownloader();
		    	
				    int posTop =  0;
					int posBottom = posTop + 1;

				    
					// With a single offer the first page has no bottom slot.
					if(1 ==data.size()){
						
				    	posBottom = 0;
				    }
					
						
					// The top icon of page 0 is loaded here rather than in the build loop;
					// data.get(0) is only reached when there is at least one offer, since getCount
					// is 0 for an empty list.
					drawableDownloader.loadDrawable(data.get(0).getImagen(), iconos.get(0), null);	
					
					if(posBottom !=  0){	
							
						drawableDownloader.loadDrawable(data.get(posBottom).getImagen(), iconos.get(posBottom), null);		
			     }
			    	
					posicion = position;
			    	
			    	// The first call always returns page 0 after building the cache.
			    	return itemsLista.get(0);	
			    	
		        
			    	}else{
			    		
			    		// Marks the dot of the page being shown, for example dot 1 for position 1,
			    		// and clears the others.
			    		for(int o= 0; o < puntosArray.size(); o++)
					    {
				    		if(o == position)
				    			puntosArray.get(o).setImageBitmap(setBase64Bitmap(contadorimg1));
				    		else
				    			puntosArray.get(o).setImageBitmap(setBase64Bitmap(contadorimg));
					    }
					    
					   DrawableBackgroundDownloader drawableDownloader = new DrawableBackgroundDownloader();
					    
			    	
					// Same pairing as when building: position 1 shows offers 2 and 3.
					int posTop =  position * 2;
					int posBottom = posTop + 1;
					
					
					
					if(posTop +1 ==data.size()){
				    	posBottom = 0;
				    }
					
					// Both icons of the page are requested again each time it is shown, using the
					// URLs filled in during building.
					drawableDownloader.loadDrawable(data.get(posTop).getImagen(), iconos.get(posTop), null);	
					
					if(posBottom !=  0){	
							
						drawableDownloader.loadDrawable(data.get(posBottom).getImagen(), iconos.get(posBottom), null);		
			     }
				     
			    	posicion = position;
			    	// Returns the cached page for this position.
			    	return itemsLista.get(position);

	            }
	            
	        }

		@Override
		public int getCount() {
			
			// Same page count rule as in getView; the result is also kept in the count field.
			float num = (data.size()) / ((float) 2) ;
	    	
			if(num % 1 != 0)
	    	{
				num = (data.size() / 2) + 1;
	    	}
			count = (int)num;
			return (int)num;
		}

		@Override
		public Object getItem(int position) {
			// The pager gets its pages from getView only, so items and ids are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	    });
	   
	   
	
		
		// Recomputes the page count so there is one dot per page before the list asks for views.
		float num = (data.size()) / ((float) 2) ;
    	
		if(num % 1 != 0)
    	{
			num = (data.size() / 2) + 1;
    	}
		
		count = (int)num;
	    
	      for (int i = 0; i < count; i++) {
	    	   ImageView boton = new ImageView(context);
	    	   boton.setImageBitmap(this.setBase64Bitmap(this.contadorimg));
	    	   RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(10 * densityMultiplier), (int)(10 *densityMultiplier));
			   // Dots are 10 units wide and spaced 20 units apart, for example the third dot
			   // starts 60 pixels in at density 1.5.
			   params2.setMargins((int)(i*20 * densityMultiplier), 0, 0, 0);
			   puntosArray.add(boton);
			   boton.setLayoutParams(params2);

			   marcadores.addView(boton);
		  }
	      // Replaces the initial dot-row params: the row now wraps its dots, is centered and sits
	      // 10 units below the header.
	      RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	      params2.setMargins(0, (int)(10f * densityMultiplier), 0, 0);
	      params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
	      params2.addRule(RelativeLayout.BELOW,1000);
	      marcadores.setLayoutParams(params2);
	      
	      // Slides the overlay up from 2000 pixels below over one second; fillAfter keeps it in
	      // its final place.
	      TranslateAnimation anim = new TranslateAnimation(0, 0, 2000, 0);
		  anim.setDuration(1000);  
		  anim.setFillAfter( true ); 
		  fanxpView.startAnimation(anim);
		 
		  // The context is cast to Activity to reach its content view, so a non-Activity context
		  // fails here.
		  ViewGroup parent = ((ViewGroup)((Activity) this.context).getWindow().getDecorView().findViewById(android.R.id.content));
		  parent.addView(fanxpView);
		  // The delegate gets the overlay only after it has been attached.
		  delegate.fanXPIsReady(this.fanxpView);
	}

	/*
	 * This Activity shows offers; it fills the offer click URLs with device
	 * identifiers and animates the layout out when it is closed.
	 */
	@Override
	public void onClick(View v) {
		// The view id chooses the action: 6000 for close, small ids for an offer index.
		int buttonId = v.getId();

		switch (buttonId){
		// Exit animation
		case 6000:
			// Reverses the entrance animation: a one-second slide down by 2000 pixels.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 2000);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			fanxpView.startAnimation(animation);
			// The slide moves only the drawing: once it is over, the wall leaves the content view
			// so that the game gets its touches again.
			fanxpView.postDelayed(new Runnable() {
				public void run() {
					// The parent check lets the removal run without error when the overlay has
					// already been detached.
					if (fanxpView.getParent() != null)
						((ViewGroup) fanxpView.getParent()).removeView(fanxpView);
				}
			}, 1000);
			break;
		default:
			break;
		}

		// Ids below 1990 are offer indexes: open the offer's click URL
		if(buttonId<1990){
			String click = data.get(buttonId).getClick().trim();
			// Same placeholder filling as for icon URLs, done on each tap; the filled click URL is
			// not stored back on the offer.
			click = click.replace("[PUBLISHERID]", publisherID);
			click = click.replace("[MAC]", mac);
			click = click.replace("[IMEI]", imei);
			click = click.replace("[ANDROIDID]", androidID);
			click = click.replace("[MD5]", md5);

			WebView web1 = new WebView(context);

			final class MyWebViewClient extends WebViewClient {

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// On a load error the page is stopped and the view hidden.
					view.stopLoading();
					view.setVisibility(View.INVISIBLE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
					// Links containing these store, market, dial or video markers are handed to
					// the system as an ACTION_VIEW intent; any other URL keeps loading in the same
					// view, and returning true tells the WebView the load was handled here.
					if (urlNewString.contains("play.google")|urlNewString.contains("market")|urlNewString.contains("tel:")|urlNewString.contains("youtube")) {
						Uri uri = Uri.parse(urlNewString);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}
					else view.loadUrl(urlNewString);
					return true;
				}
			}

			// Configures webview 
			web1.getSettings().setGeolocationEnabled(true);
			web1.getSettings().setLoadWithOverviewMode(true);
			web1.getSettings().setUseWideViewPort(true);
			web1.getSettings().setBuiltInZoomControls(true);
			web1.setVerticalScrollBarEnabled(false);
			web1.setHorizontalScrollBarEnabled(false);
			web1.setWebViewClient(new MyWebViewClient());
			// Loading starts with the filled click URL, and any redirects pass through
			// shouldOverrideUrlLoading.
			web1.loadUrl(click);

		}
	}

	// MAC address for the [MAC] placeholder, empty if unavailable
	private String getMAC(){
		String stMacAddress = ""; 
		try {
			// Any exception from the Wi-Fi service, like a null result, leaves the empty string,
			// so callers always get a non-null value.
			stMacAddress  = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			if(stMacAddress == null) stMacAddress = "";
		} catch (Exception e) {}
		return stMacAddress;
	}

	// Android ID for the [ANDROIDID] placeholder, empty if unavailable
	private String getAndroidID(){
		String stAndroidID = ""; 
		try {
			// A failure or null result leaves the empty string.
			stAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(stAndroidID == null) stAndroidID = "";
		} catch (Exception e) {}
		return stAndroidID;
	}

	// IMEI for the [IMEI] placeholder, empty if unavailable
	private String getIMEI(){
		String stIMEI = ""; 
		try {
			// A failure, such as a missing telephony service, or a null id leaves the empty
			// string.
			stIMEI = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(stIMEI == null) stIMEI = "";
		} catch (Exception e) {}
		return stIMEI;
	}

	// Random token for the [MD5] placeholder (not an actual MD5 hash)
	private String rmd5() {
		// 130 random bits written in base 32 give at most 26 characters, since 130 divided by 5
		// bits per digit is 26; leading zeros make it shorter.
		return new BigInteger(130, random).toString(32);
	} 

	// Decode a Base64 string into a bitmap
	protected Bitmap setBase64Bitmap(String imageDataBytes){ 
		// Each call decodes the string anew, so every caller gets a new bitmap; BitmapFactory
		// returns null when the bytes are not an image.
		byte[] decodedString = Base64.decode(imageDataBytes, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

	}  

	// Loads the offer list in the background
	private class BackProcess extends AsyncTask<Void,Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {

			// If parsing throws, the trace is printed and data keeps its previous value, the empty
			// list on a first load, so dataLoaded still runs and shows no pages.
			try { data = getData();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			// Runs on the UI thread after doInBackground, which is where dataLoaded has to create
			// and attach views.
			dataLoaded();
		}

		private ArrayList<Offer> getData() throws Exception{
			// The feed address comes from the telrotec.feed.url system property, falling back to
			// the built-in address when the property is unset.
			RssParserSax parser = new RssParserSax(System.getProperty("telrotec.feed.url", "https://offers.example/fanXP/getOfferList.php?so=android"));
			return parser.parse();
		}
	} 

}
