/*
 * Forwards each seek bar change to the TVTopLayout as message 40002, with the progress divided by
 * 100 as a float; progress 150 sends 1.5. Programmatic changes are forwarded just like user drags,
 * and touch start and stop are ignored.
 */
package app.glue;

import android.widget.SeekBar;

import com.pririra.service.visualars.textview.TVTopLayout;

public class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    // 외부클래스 참조 변수
    public final TVTopLayout layout;

    public TextSizeSeekListener(TVTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TVTopLayout.accessSendMessage(layout, 40002, ((float) progress) / 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 할일 없음
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 할일 없음
    }
}
