/*
 * Builds a row of five 15dp star icons inside a RelativeLayout from a numeric rating string
 * between 0 and 5. Whole stars come first, then one partial star if the rating has a fraction,
 * then empty stars fill the row. The constructor does all the work: it picks a density scale,
 * decodes each icon from an embedded Base64 string through setBase64Bitmap, and places each
 * ImageView by its left margin in 30dp steps. dameVista then returns the finished layout.
 */
package com.telrotec.MVP;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Stars extends Activity
{

  /**
   * Base64 image data for the single partial-rating icon; all three strings are decoded by
   * setBase64Bitmap each time an ImageView is made.
   */
  private String estrellaMedia = "iVBORw0KGgoAAAANSUhEUgAAAA8AAAAPCAYAAAA71pVKAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAANJJREFUeNpiYKAV+L+aQR+I1+OSZyKgfwIQBwANiCdJM1CDPZBygHIbSLUZpmEBECtgs50Rags/kDKAYgGojci2KoCcD8QbgPgBEF8A4g8sSAoK8LiiAKrJAGoo2FXImh2gkhiAMZThI5BqhLoyHqp2AROSpAPUOfiiLh4aBguAehKZ0EwnZABcI0ZoQw14QCDuN+CLKnR/B0DjnAHqKrg8CxbNCljEDgANOIBuOBOWVIXsPwWgVwyR4hyWDrDafAEabaBAeYgUFgeBlCN6KgMIMACUIDuAS52UVwAAAABJRU5ErkJggg==";
  private String estrellaVacia = "iVBORw0KGgoAAAANSUhEUgAAAA8AAAAPCAYAAAA71pVKAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAOxJREFUeNq0UcsNgkAUXIh36UCsQDqADuTCGTqADrQEOiCevVCCViB0QAdiBTiPzJp1BcLFTSaP8N68z4xS/3rDVZ2AdC7vLBB3CB3QA76TqJdd4y4MPpMsr1g92ZiayVSSf6Y7LD4geEDEGI/JRO2R27KR4MbYSNTkgc0a3ihFNcgt80c2DriJz9oxmUoDoFrhQAU8ua1a1UDWBx4m8aM2VrxQoAzJcIJfcN1In2NbVS9s3HNIq39srIKABXfapb0uKZAn62vL3Alyz7s7KlzwOzYHzJG135n4zDtL6vFFthUNgXxB7dy06C3AAMz1ZYeSk9/jAAAAAElFTkSuQmCC";
  private String estrellaEntera = "iVBORw0KGgoAAAANSUhEUgAAAA8AAAAPCAYAAAA71pVKAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAKhJREFUeNpiYKAV+L+agR+fPBMB/ROABsTjkmTEY6s8kHoAwoyhDIqk2twApRVw2c6Iw58OQLwBSRjkggSgCw5iaIaanADVRAh8AOILIPVgZwNNXAg1nRggAMQLgHoeMqI5eT7UBfhAAtQyrH5eD6QCcGgsAGqciC+0P+Cx9QGhqFLAo9mAkGZYiB+AsguQXOOALy3LA/F99EQBinsgrgfi81TLOAABBgCCaDJKMb6LEAAAAABJRU5ErkJggg==";
  /**
   * Matches ViewGroup.LayoutParams.WRAP_CONTENT (-2), so the row layout sizes itself to its star
   * children.
   */
  private static final int WRAP_CONTENT = -2;
  
  RelativeLayout stars;
  float numero;

  public Stars(String num, Context ctx, int tipo)
  {
    WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    // Multiplies every dp size: on a high-density screen scale is 1.5, so each 15dp icon becomes
    // (int)22.5 = 22px and the 30dp step becomes 45px.
    float scale = 1.0F;

    // Maps density buckets to a dp scale; any density not listed keeps 1.0.
    switch (metrics.densityDpi)
    {
    case DisplayMetrics.DENSITY_LOW:
      scale = 0.75F;
      break;
    case DisplayMetrics.DENSITY_MEDIUM:
      scale = 1.0F;
      break;
    case DisplayMetrics.DENSITY_HIGH:
      scale = 1.5F;
      break;
    case DisplayMetrics.DENSITY_XHIGH:
      scale = 2.0F;
      break;
    case DisplayMetrics.DENSITY_TV:
      scale = 1.33F;
      break;
    case DisplayMetrics.DENSITY_XXHIGH:
      scale = 3.0F;
    }

    // Float.parseFloat throws NumberFormatException for text that is not a number, so the rating
    // string must be numeric.
    numero = Float.parseFloat(num);
    stars = new RelativeLayout(ctx);

    RelativeLayout.LayoutParams starsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    stars.setLayoutParams(starsParams);

    // Empty slots are the whole part of 5 minus the rating: 3.5 gives (int)1.5 = 1, 3 gives 2.
    int grises = (int)(5.0F - numero);

    // For a fractional rating the count drops by one so the loop below stops before the partial
    // slot: 3.5 becomes 2.5, the loop runs for i = 0, 1, 2 and draws three full stars at 0, 30 and
    // 60dp.
    if (numero % 1.0F != 0.0F) {
      numero -= 1.0F;
    }
    for (int i = 0; i < numero; i++)
    {
    ImageView estrella = new ImageView(ctx);
    estrella.setImageBitmap(setBase64Bitmap(estrellaEntera));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(15.0F * scale), (int)(15.0F * scale));

    int margin = (int)(i * 30 * scale);
    params.setMargins(margin, 0, 0, 0);
    estrella.setLayoutParams(params);
    stars.addView(estrella);
    }
    if (numero % 1.0F != 0.0F) {
      ImageView estrella = new ImageView(ctx);
      estrella.setImageBitmap(setBase64Bitmap(estrellaMedia));
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(15.0F * scale), (int)(15.0F * scale));

      // With numero at 2.5 the partial star goes at (2.5 + 0.5) * 30 = 90dp, right after the three
      // full ones.
      int margin = (int)((numero + 0.5D) * 30.0D * scale);
      params.setMargins(margin, 0, 0, 0);
      estrella.setLayoutParams(params);
      stars.addView(estrella);
    }
    for (int i = 0; i < grises; i++)
    {
      ImageView estrella = new ImageView(ctx);
      estrella.setImageBitmap(setBase64Bitmap(estrellaVacia));
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(15.0F * scale), (int)(15.0F * scale));

      // Empty stars are placed from the right end inward: i = 0 lands at 120dp and i = 1 at 90dp,
      // filling the slots the earlier loops left.
      int margin = (int)((4 - i) * 30 * scale);
      params.setMargins(margin, 0, 0, 0);
      estrella.setLayoutParams(params);
      stars.addView(estrella);
    }
  }

  protected Bitmap setBase64Bitmap(String encodedImage) {
    // decodeByteArray returns null if the bytes are not a valid image.
    byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); }

  public RelativeLayout dameVista()
  {
    return stars;
  }
}
