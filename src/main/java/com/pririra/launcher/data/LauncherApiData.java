package com.pririra.launcher.data;

import android.content.Context;

import com.pririra.launcher.LauncherServiceType;
import com.pririra.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;


/**
 * 설정의 CallQuestAPIInfo 배열에서 요청 종류별 서버 주소와 API 경로를 꺼낸다.
 * 배열의 각 항목은 [요청 종류 이름, 서버 주소, API 경로] 이다.
 */
public class LauncherApiData {

    private static final LauncherApiData instance = new LauncherApiData();

    private final Map<String, String[]> entries = new HashMap<>();

    public static LauncherApiData getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String apiData) {
        entries.clear();
        try {
            JSONArray array = new JSONArray(apiData);
            for (int i = 0; i < array.length(); i++) {
                JSONArray item = array.optJSONArray(i);
                if (item != null && item.length() >= 3) {
                    entries.put(item.optString(0), new String[]{item.optString(1), item.optString(2)});
                }
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    public synchronized String getCallQuestServerUrl(LauncherServiceType serviceType) {
        String[] entry = entries.get(serviceType.name());
        return entry == null ? null : entry[0];
    }

    public synchronized String getCallQuestAPIUrl(LauncherServiceType serviceType) {
        String[] entry = entries.get(serviceType.name());
        return entry == null ? null : entry[1];
    }
}
