/*
 * Dialog button listener that dismisses the dialog it was clicked on, whichever button fired; it
 * keeps the VLWebView it was built with as a public field.
 */
package app.glue;

import android.content.DialogInterface;

import com.pririra.service.callquest.visualLink.VLWebView;

public class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * 외부 클래스 참조 변수
     */
    public final VLWebView view;

    public DismissClickListener(VLWebView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
