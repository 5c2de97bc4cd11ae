/*
 * Dialog key listener tied to a WebView. The back key dismisses the dialog, loads a decoded URL in
 * the WebView and consumes the event; every other key passes through.
 */
package app.glue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVWebChromeClient;

public class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final WVWebChromeClient chromeClient;
    public final WebView webView;

    public DialogKeyListener(WVWebChromeClient client, WebView view) {
        this.chromeClient = client;
        this.webView = view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            webView.loadUrl(StringDecoder.decode(""));
            // Returning true keeps the back key from also reaching the dialog's default handling.
            return true;
        }
        return false;
    }
}
