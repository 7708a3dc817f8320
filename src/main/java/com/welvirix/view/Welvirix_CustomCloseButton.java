package com.welvirix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

//======================================================================================================================

/**
 * Custom button to interface the touch event in the target mobile device.
 * 
 */
public class Welvirix_CustomCloseButton extends View{
	
	/**
	 * Radii are in raw pixels, not density-scaled; the stroke circle is one pixel larger than the
	 * fill so its edge sits just outside the filled disc.
	 */
	private static int FILL_CIRCLE_RADIO = 18;
	private static int STROKE_CIRCLE_RADIO = 19;
	private static int STROKE_WITH = 3;
	private static int TEXT_SIZE = 18;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int width;
	private int height;
	private boolean closeAction;

	/**
	 * Button constructor.
	 * 
	 * @param context Button context.
	 * @param width Width of the button.
	 * @param height Button height.
	 */
	public Welvirix_CustomCloseButton(Context context, int width, int height) {
		super(context);
		
		this.width = width;
		this.height = height;
		
		closeAction = false;
	}
	
	@Override
	 protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  
	  //Semi-transparent black filling if action mode is activated, otherwise white filling 
	  paint.setStyle(Paint.Style.FILL);
	  // closeAction only ever turns true, so once pressed the button stays in its dark state for
	  // the life of this view.
	  if(!closeAction){
		  paint.setColor(Color.WHITE);
	  }
	  else{
		  paint.setColor(0x80000000);
	  }
	  // Centre comes from the width and height passed to the constructor, not from the measured
	  // view size, so they must match the layout params used for this view.
	  canvas.drawCircle(width/2,  height/2, FILL_CIRCLE_RADIO, paint);
	  
	  //dark blue stroke
	  paint.setColor(0xFF002B40);
	  paint.setStrokeWidth(STROKE_WITH);
	  paint.setStyle(Paint.Style.STROKE);
	  canvas.drawCircle(width/2, height/2, STROKE_CIRCLE_RADIO, paint);
	  
	  paint.setColor(0xFF002B40);
	  paint.setTextAlign(Paint.Align.CENTER);
	  paint.setTextSize(TEXT_SIZE);
	  // Text is centred horizontally; adding height/8 to the baseline pulls the glyph down roughly
	  // to the circle centre, e.g. height 50 gives a baseline at 25+6=31.
	  canvas.drawText("X", width/2, height/2+(height/8), paint);
	    
	 }
	
	/**
	 * Set action mode.
	 */
	public void setCloseActionMode(){
		closeAction = true;
	}
}
