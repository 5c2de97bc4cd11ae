package com.velsavio.ldcc.wave.wave;

/**
 * MESSAGE_INFO.message_state 값. WaveService records 0 for a message held back by the hour rule
 * and 1 for a stored one; an open result moves it to STATE_OPENED.
 */
public abstract class WaveState {

    public static final int STATE_OPENED = 2;
}
