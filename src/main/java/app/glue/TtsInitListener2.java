/*
 * After a successful text-to-speech init, sets Korean on the shared engine and marks it ready only
 * when the result is exactly LANG_AVAILABLE, so country- or variant-level availability leaves it
 * not ready.
 */
package app.glue;

import android.speech.tts.TextToSpeech;

import com.pririra.service.visualars.webview.WVClient;

import java.util.Locale;

public class TtsInitListener2 implements TextToSpeech.OnInitListener{
    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            if (WVClient.getTts().setLanguage(Locale.KOREAN) == TextToSpeech.LANG_AVAILABLE) {
                WVClient.setTtsReady(true);
            }
        }
    }
}
