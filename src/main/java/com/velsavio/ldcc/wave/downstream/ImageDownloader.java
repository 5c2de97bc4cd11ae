/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap, returning
 * null on failure.
 */
package com.velsavio.ldcc.wave.downstream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
    public static final String TAG = ImageDownloader.class.getSimpleName();

    @Override
    protected Bitmap doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            // Only the first argument is used, as the URL.
            URL url = new URL(strings[0]);
            urlConnection = (HttpURLConnection) url.openConnection();

            // For HTTPS, host names are checked by a verifier that rejects an empty name and
            // otherwise defers to the platform's default verifier.
            if (urlConnection instanceof HttpsURLConnection) {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        if (s.isEmpty()) {
                            return false;
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                };
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
            }

            InputStream inputStream = urlConnection.getInputStream();

            // decodeStream yields null when the data is not a decodable image. The finally block
            // disconnects after this return value is computed.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;

        } catch (IOException ie) {
            // Network errors, and running out of memory while decoding, are logged and end in the
            // null return.
            Log.e(TAG, "doInBackGround error ", ie);
        } catch (OutOfMemoryError outEx) {
            Log.e(TAG, "OutOfMemory error", outEx);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }
}
