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

/**
 * Downloads an image off the UI thread and sets it on an ImageView on the UI thread; the view keeps
 * the placeholder when the download fails.
 */
public class DrawableBackgroundDownloader
{
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String url, final ImageView imageView, Drawable placeholder)
	{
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
