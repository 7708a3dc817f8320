package com.telrotec.MVP;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads an image off the UI thread and sets it on an ImageView on the UI thread; the view keeps
 * the placeholder when the download fails. Downloaded images are kept by URL, so a page that comes
 * into view again gets its icons at once.
 */
public class DrawableBackgroundDownloader
{
	private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String url, final ImageView imageView, Drawable placeholder)
	{
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), cached));
			return;
		}
		imageView.setImageDrawable(placeholder);
		new Thread(new Runnable()
		{
			public void run()
			{
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					}
					finally {
						in.close();
					}
				}
				catch (Exception e) {
					return;
				}
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				uiHandler.post(new Runnable()
				{
					public void run()
					{
						imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
					}
				});
			}
		}).start();
	}
}
