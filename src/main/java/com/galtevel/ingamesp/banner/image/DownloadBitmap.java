/*
 * Loads a banner image for one URL in the background. doInBackground first asks ImageHardCache for
 * a stored copy and otherwise downloads the image over HTTP, optionally scaling it to a given
 * width. New downloads are handed to the cache on a separate thread. onPostExecute then delivers
 * the result into an ImageView, through a Handler message, or both, depending on which constructor
 * set those fields. A null bitmap means the download or decode failed or the task was cancelled.
 */
package com.galtevel.ingamesp.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.network.HttpRequest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadBitmap extends AsyncTask<Void, Void, Bitmap> {

    private ImageView iv = null;
    private String url = null;
    private Handler handler = null;
    private Context context;
    private boolean mScaleFlag = false;

    private int mPhoneWidth;

    public DownloadBitmap(Context context, String url){
        this.url = url;
        this.context = context;
    }

    public DownloadBitmap(Context context, String url, Handler handler){
        this.url = url;
        this.handler = handler;
        this.context = context;
    }

    public DownloadBitmap(Context context, String url, ImageView iv){
        this.url = url;
        this.iv = iv;
        this.context = context;
    }

    public DownloadBitmap(Context context, String url, Handler handler, ImageView iv){
        this.url = url;
        this.handler = handler;
        this.context = context;
        this.iv = iv;
    }

    /**
     * Only this constructor enables scaling, and the width is the target pixel width for the
     * decoded image.
     */
    public DownloadBitmap(Context context, String url, Handler handler, boolean scaleFlag, int width){
        this.url = url;
        this.handler = handler;
        this.context = context;
        mScaleFlag = scaleFlag;
        mPhoneWidth = width;
    }

    /**
     * 이미지를 내려받아 캐시에 저장하기 위한 함수
     */
    private synchronized Bitmap downloadBitmap(String url) {
        CLog.i("ABanner", "start download");

        // A decoded bitmap is returned only for an HTTP 200 response. Other codes, IOException and
        // OutOfMemoryError give null, and the finally block closes the stream and disconnects on
        // every path.
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;

        int response_code = 0;
        InputStream in = null;

        try {


            try {

                urlConnection = HttpRequest.doGetAsHttpURLConnection(url , null);

                response_code = urlConnection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    in = urlConnection.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inDither = true;

                    if (!mScaleFlag) {
                        Bitmap stream = BitmapFactory.decodeStream(new FlushedInputStream(in), null, options);
                        bitmap = stream;
                    } else {
                        // 이미지 사이즈를 줄이기 위한 작업
                        mScaleFlag = false;
                        // The flag is cleared before decoding, so a later call on the same
                        // instance decodes without scaling.
                        Bitmap orginbitmap = BitmapFactory.decodeStream(
                                new FlushedInputStream(in), null, options);
                        if (orginbitmap == null) {
                            return null;
                        }
                        int phoneWidth = this.mPhoneWidth;
                        int phoneHeight = orginbitmap.getHeight();
                        // The height keeps the aspect ratio. For example, a 1080x540 image with a
                        // width of 720 becomes 720 by 540*720/1080 = 360, using integer division.
                        bitmap = Bitmap.createScaledBitmap(orginbitmap, phoneWidth,
                                (phoneHeight * phoneWidth) / orginbitmap.getWidth(), true);

                        // createScaledBitmap can return the source itself when the size is
                        // unchanged, so the original is recycled only when a new bitmap was made.
                        if (orginbitmap != bitmap) {
                            orginbitmap.recycle();
                        }
                    }

                    final Bitmap imgBitmap = bitmap;

                    // Saving runs on its own thread, so JPEG compression and the file write do not
                    // delay the return. The same bitmap object is shared with that thread.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            ImageHardCache.getInstance(context).saveCacheFile(url, imgBitmap);
                        }
                    };

                    Thread t = new Thread(r);
                    t.start();

                } else {
                    return null;
                }

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        CLog.i("ABanner","");
        Bitmap bitmap =null;

        // If the map has an entry but its file no longer decodes, the entry and file are removed
        // and the image is downloaded again.
        if (ImageHardCache.getInstance(this.context).isExisting(this.url)) {
            bitmap = ImageHardCache.getInstance(this.context).getCacheFile(this.url);
            if(bitmap == null){
                CLog.i("ABanner", "Image delete and downloading..");
                ImageHardCache.getInstance(this.context).deleteCacheFile(this.url);
                bitmap = downloadBitmap(this.url);
            }else{
                CLog.i("ABanner", "Image Caching..");
            }
        } else {
            CLog.i("ABanner", "Image Downloading..");
            bitmap = downloadBitmap(this.url);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // A cancelled task is handled exactly like a failed download.
        if (isCancelled()) {
            bitmap = null;
        }

        // With no handler, the result is shown only when an ImageView exists and the bitmap is
        // present and not recycled; otherwise nothing happens.
        if (null == handler) {
            if (null != bitmap) {
                if (!bitmap.isRecycled() && iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        } else {
            if (bitmap == null) {
                if (handler != null) {
                    Message m = new Message();
                    // -100 tells the handler that no image was obtained.
                    m.what = -100;
                    handler.sendMessage(m);
                }
            } else {
                // Without an ImageView, the bitmap travels in the message obj. With one, the
                // bitmap is set on the view and an empty message only reports completion.
                if (iv == null) {
                    Message m = new Message();
                    m.obj = bitmap;
                    handler.sendMessage(m);
                } else {
                    if (!bitmap.isRecycled()) {
                        iv.setImageBitmap(bitmap);
                    }
                    Message m = new Message();
                    handler.sendMessage(m);
                }
            }
        }
    }

    /*
     *  InputStream의 skip 메소드를 override 하여
     *  강제로 n 바이트만큼 스킵할 수 있도록 한다.
     *
     *  따라서, 이미지로부터 bitmap 이미지를 생성해 내는 과정에서
     *  자료 이상에 의해서 인풋스트림의 스킵이 한번에 n 바이트만큼 읽혀지지 않아
     *  bitmap 이미지가 생성되지 않는 문제를 해결할 수 있다.
     */
    static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);

        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            // Repeats the underlying skip until n bytes are passed. When it skips nothing, reading
            // one byte tells a stalled stream apart from the end of the stream.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int availableByte = read();

                    if (availableByte < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                // For n = 100, a skip of 60 and then a skip of 0 followed by one byte read gives
                // 61 so far, and the loop continues for the remaining 39.
                totalBytesSkipped += bytesSkipped;
            }
            // The result is less than n only when the end of the stream was reached.
            return totalBytesSkipped;
        }
    }
}
