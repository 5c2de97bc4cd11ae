/*
 * Keeps one ServiceManager created when the class loads and returns that same instance from every
 * get call; the holder itself cannot be instantiated.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.service.ServiceManager;

/**
 * 서비스 싱글톤 클래스
 */
public class ServiceHolder {
    @SuppressLint("StaticFieldLeak")
    private final static ServiceManager serviceManager = new ServiceManager();
    private ServiceHolder() {
        /* 생성자 */
    }
    public static ServiceManager get() {
        return serviceManager;
    }
}
