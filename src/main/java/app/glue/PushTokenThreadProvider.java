/*
 * Holds one PushTokenThread, created when the class loads, and returns that same instance from
 * getPushTokenThread; the private constructor keeps the provider from being instantiated.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.launcher.PushTokenThread;

@SuppressLint("StaticFieldLeak")
public class PushTokenThreadProvider  {
    private static final PushTokenThread pushTokenThread = new PushTokenThread();

    private PushTokenThreadProvider() {
    }

    public static PushTokenThread getPushTokenThread(){
        return pushTokenThread;
    }
}
