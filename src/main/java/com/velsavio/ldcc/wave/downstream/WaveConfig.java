package com.velsavio.ldcc.wave.downstream;

/**
 * wave 메시지 수신 callback 인터페이스입니다.
 * */
public interface WaveConfig
{

    /**
     * 새로운 wave 메시지를 수신했을 때 호출됩니다.
     */
    void onWaveMessage(MessageEntity waveMessage);

}
