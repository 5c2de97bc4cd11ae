package app.glue;

import android.annotation.SuppressLint;

import com.pririra.util.ExecutorManager;

@SuppressLint("StaticFieldLeak")
public class Singletons {
    private static final ExecutorManager instance = new ExecutorManager();

    private Singletons() {
    }

    public static ExecutorManager getExecutorManager() {
        return instance;
    }
}
