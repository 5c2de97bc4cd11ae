/*
 * Forwards any click as empty message 40001 through the layout's access helper; the clicked view
 * is not read.
 */
package app.glue;

import android.view.View;

import com.pririra.service.visualars.textview.TVTopLayout;

public class TVTopLayoutClickListener implements View.OnClickListener {
    public final TVTopLayout layout;

    public TVTopLayoutClickListener(TVTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        TVTopLayout.accessSendEmptyMessage(this.layout, 40001);
    }
}
