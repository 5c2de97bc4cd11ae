/*
 * Keeps a static list of open activities in push order and caps its length. When a push takes the
 * list past AppConfig.MAX_ACTIVITY_STACK_SIZE, one earlier activity is finished.
 * findPreviousActivity picks it from LPCActivity WebView URLs and the isHomeActivity flag. Entries
 * leave the list only through removeActivity or through changes to the list that getActivities
 * returns.
 */
package app.ui;

import android.app.Activity;
import android.webkit.WebView;

import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.config.AppConfig;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.view.activity.LPCActivity;

import java.util.ArrayList;

/**
 * Activity의 Stack 관리 클래스
 */
public abstract class ActivityStack {
    /**
     * Raw list of Activity objects in push order, oldest at index 0; readers cast each element.
     */
    private static ArrayList activities = new ArrayList();

    /**
     * Stack에 새로운 Activty를 push한다.
     * 이때, Stack의 Activity개수가 AppConfig.MAX_ACTIVITY_STACK_SIZE를 넘어가면
     * findPreviousActivity()로 찾은 Activity를 종료 시킨다.
     * @param activity 추가할 Activity
     */
    public static void push(Activity activity) {
        if (activities == null) return;

        activities.add(activity);

        // The pushed page URL is logged only at the dev log level and only for an LPCActivity; a
        // failure there is printed and the push goes on.
        if(LPCManager.getInstance().getSetting().getLogLevel().equalsIgnoreCase("dev") && activity instanceof LPCActivity) {
            try {
                WebView webView = ((LPCActivity) activity).webView;
                if (webView != null) {
                    Logger.i("ActivityStack", "PushUrl : "+webView.getUrl());

                }


            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Example: with a maximum of 10, the 11th push makes the size 11 and finishes one
        // activity. Finishing does not take it out of this list, so the size stays 11 until
        // removeActivity runs for it.
        if (activities.size() > AppConfig.MAX_ACTIVITY_STACK_SIZE) {

            Activity previousActivity = findPreviousActivity();
            if (previousActivity != null) {
                previousActivity.finish();
            }
            System.gc();
        }
    }

    private static boolean isStartPageUrl(String url) {
        if (url == null) return false;
        try {
            // A configured START_PAGE is matched as a substring of the URL; when it is null or
            // empty, the built-in login page path is used instead.
            if(AppConfig.START_PAGE != null && AppConfig.START_PAGE.length() > 0) {
                if (url.contains(AppConfig.START_PAGE))
                    return true;

            }
            else {
                if (url.contains("login/html/login.html"))
                    return true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    private static boolean isHomePageUrl(String url) {
        if (url == null) return false;

        try {
            // Each HOME_PAGE_LIST entry is tried as a substring. A null or empty list falls back
            // to the built-in main page path, and an error while reading entries yields false.
            if(AppConfig.HOME_PAGE_LIST != null) {
                if(AppConfig.HOME_PAGE_LIST.length() > 0) {
                    for (int i = 0; i < AppConfig.HOME_PAGE_LIST.length(); i++) {
                        if (url.contains(AppConfig.HOME_PAGE_LIST.getString(i)))
                            return true;
                    }
                }
                else {
                    if (url.contains("main/html/main.html"))
                        return true;
                }
            }
            else {
                if(url.contains("main/html/main.html"))
                    return true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Runs up to four passes in priority order, each only if the earlier ones found nothing. They
     * look for the activity right after a home-page URL, then right after an isHomeActivity flag,
     * then right after a start-page URL, and finally the last LPCActivity with a non-empty URL.
     * Passes 1 to 3 keep scanning after a match, so the last match that has a successor wins.
     * Example: with URLs [login, main, A, B], main at index 1 picks index 2.
     */
    private static Activity findPreviousActivity() {
        Activity activity = null;
        try {
            if(activities != null && activities.size() > 0) {
                int count = activities.size();

                //1. isHomePageUrl()에 해당하는 URL을 가진 WebView 다음의 Activity를 찾음
                for (int i = 0; i < count; i++) {
                    Activity a = (Activity) activities.get(i);

                    if (a instanceof LPCActivity) {
                        WebView webView = ((LPCActivity) a).webView;
                        if (webView != null) {
                            String url = webView.getUrl();
                            if(isHomePageUrl(url)) {
                                int next = i + 1;
                                // A home page at the top of the stack has no successor and leaves
                                // the choice to earlier matches or later passes.
                                if (next < count) {
                                    activity = (Activity) activities.get(next);
                                }

                            }
                        }
                    }
                }

                //2. isHomeActivity 변수 값이 true인 Activity 다음의 Activity를 찾음.
                if (activity == null) {
                    for (int i = 0; i < count; i++) {
                        Activity a = (Activity) activities.get(i);

                        if(a instanceof LPCActivity) {
                            boolean isHomeActivity = ((LPCActivity) a).isHomeActivity;
                            if(isHomeActivity) {
                                int next = i + 1;
                                if (next < count) {
                                    activity = (Activity) activities.get(next);
                                }

                            }
                        }
                    }
                }

                //3. isStartPageUrl()에 해당하는 URL을 가진 WebView 다음의 Activity를 찾음
                if (activity == null) {
                    for (int i = 0; i < count; i++) {
                        Activity a = (Activity) activities.get(i);

                        if (a instanceof LPCActivity) {
                            WebView webView = ((LPCActivity) a).webView;
                            if (webView != null) {
                                String url = webView.getUrl();

                                if (isStartPageUrl(url)) {
                                    int next = i + 1;
                                    if (next < count) {
                                        activity = (Activity) activities.get(next);
                                    }
                                }
                            }
                        }
                    }
                }

                //4. URL이 로드된 마지막 LPCActivity를 찾음
                if (activity == null) {
                    // This fallback can return the activity just pushed, if it is the newest
                    // LPCActivity with a loaded URL.
                    for (int i = 0; i < count; i++) {
                        Activity a = (Activity) activities.get(i);

                        if (a instanceof LPCActivity) {
                            WebView webView = ((LPCActivity) a).webView;
                            if (webView != null) {
                                String url = webView.getUrl();

                                if (url != null && url.length() > 0) {
                                    activity = a;
                                }


                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // An exception ends the search and returns whatever was chosen before it, possibly
            // null.
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the stack itself.
     */
    public static ArrayList getActivities(){
        return activities;
    }

    public static void removeActivity(Activity activity){

        try{
            if(activities != null && activities.size() > 0){
                // Removal matches by equals; an activity not in the list leaves it unchanged.
                activities.remove(activity);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
