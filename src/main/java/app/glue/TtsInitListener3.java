package app.glue;

import android.speech.tts.TextToSpeech;

import com.pririra.service.tappay.view.TapPayActivity;

import java.util.Locale;

// tts(text to speach) 인스턴스 초기화 루틴
public class TtsInitListener3 implements TextToSpeech.OnInitListener {

    // 외부 클래스 참조 변수
    public final TapPayActivity activity;

    public TtsInitListener3(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // 한국어 TTS 지원 가능할 경우
            if (TapPayActivity.getTtsOf(activity).setLanguage(Locale.KOREAN) == TextToSpeech.LANG_AVAILABLE) {
                TapPayActivity.setTtsReady(activity, true);
            }
        }
    }
}
