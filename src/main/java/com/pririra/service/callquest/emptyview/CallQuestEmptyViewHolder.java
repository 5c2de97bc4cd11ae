package com.pririra.service.callquest.emptyview;

/**
 * 떠 있는 빈 화면 하나를 보관한다.
 */
public class CallQuestEmptyViewHolder {

    private static CallQuestEmptyView instance = null;

    public static CallQuestEmptyView getInstance() {
        return instance;
    }

    public static void setInstance(CallQuestEmptyView emptyView) {
        instance = emptyView;
    }
}
