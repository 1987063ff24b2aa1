/*
 * Loads one image URL into a Bitmap off the main thread. It uses ImageHardCache when a readable
 * cached copy exists; otherwise it fetches the image over HTTP and hands the result to the cache
 * on a separate thread. doInBackground picks the source, downloadBitmap does the network work, and
 * onPostExecute delivers the bitmap on the main thread. Delivery goes to the ImageView, the
 * Handler, or both, depending on which of them the chosen constructor set; fields a constructor
 * leaves unset stay null, and that null selects the delivery path.
 */
package com.galtevel.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.galtevel.core.network.HttpRequest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadBitmap extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private Handler handler;
	private ImageView iv;
	private Context context;

	public DownloadBitmap(Context context, String url, Handler handler, ImageView iv) {
		this.url = url;
		this.handler = handler;
		this.context = context;
		this.iv = iv;
	}

	public DownloadBitmap(Context context, String url, ImageView iv) {
		this.url = url;
		this.iv = iv;
		this.context = context;
	}

	public DownloadBitmap(Context context, String url) {
		this.url = url;
		this.context = context;
	}
	
	public DownloadBitmap(Context context, String url, Handler handler) {
		this.url = url;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Makes skip keep going until n bytes are skipped or the stream ends. When the underlying skip
	 * returns 0, it reads one byte to tell a stall from end of stream. For example, n=10 with a
	 * skip of 4 and then 0 followed by a successful read gives a total of 5, and the loop
	 * continues until it reaches 10 or read returns -1.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					
					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Returns null for any status other than 200, on an IOException, or on OutOfMemoryError. The
	 * finally block closes the stream and disconnects on every path, including the early return
	 * for a non-200 status.
	 */
	private synchronized Bitmap downloadBitmap(String url) {
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		try {
			urlConnection = HttpRequest.doGetAsHttpURLConnection(url, null);

			if(urlConnection.getResponseCode() != 200) {
				return null;
			}
			in = urlConnection.getInputStream();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inDither = true;
			final Bitmap imgBitmap = BitmapFactory.decodeStream(new FlushedInputStream(in), null, options);

			// Saving runs on its own thread so the task returns without waiting for compression
			// and disk writes. The cache key is the task's url field, which is the same value
			// doInBackground passes in.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ImageHardCache.getInstance().saveCacheFile(DownloadBitmap.this.url, imgBitmap);
				}
			}).start();

			return imgBitmap;
		} catch(OutOfMemoryError e) {
			System.gc();
			return null;
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException e1) {
				}
			}
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap img = null;
		// An index entry whose file no longer decodes makes getCacheFile return null. In that case
		// the file and entry are removed and the image is downloaded again.
		if (ImageHardCache.getInstance().isExisting(url)) {
			img = ImageHardCache.getInstance().getCacheFile(url);
			if ( img == null ) {
				Log.i("ABanner", "Image delete and downloading..");
				ImageHardCache.getInstance().deleteCacheFile(url);
				img = downloadBitmap(url);
			}else {
				Log.i("ABanner", "Image Caching..");
			}
		}else {
			Log.i("ABanner", "Image Downloading..");
			img = downloadBitmap(url);
		}

		return img;
	}

	@Override
	protected void onPostExecute(Bitmap img) {
		// A cancelled task is delivered as a failure, so with a handler it sends the failure
		// message.
		if(isCancelled()) {
			img = null;
		}

		// Without a handler only the ImageView is updated, and a failure does nothing.
		if (handler == null) {
			if (img != null && !img.isRecycled()) {
				if(iv!=null) {
					iv.setImageBitmap(img);
				}
			}
		}else {
			// Failure messages carry what = -100. Success messages keep the default what of 0, and
			// obj is set to the bitmap only when no ImageView was given.
			if(img==null) {
				//Image Loading Fail
				if(handler!=null) {
					Message rm = new Message();
					rm.what = -100;
					handler.sendMessage(rm);
				}
			}else {
				//Image Loading Success
				if(iv==null) {
					Message rm = new Message();
					rm.obj =img;
					handler.sendMessage(rm);
				}else {
					if (!img.isRecycled()) {
						iv.setImageBitmap(img);
					}
					Message rm = new Message();
					handler.sendMessage(rm);

				}
			}
		}


	}
}
