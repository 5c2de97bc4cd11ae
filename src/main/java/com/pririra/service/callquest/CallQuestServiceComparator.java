package com.pririra.service.callquest;

import java.util.Comparator;

public class CallQuestServiceComparator implements Comparator{
    /** 
    * 두개의 콜퀘스트 정보를 비교 하는 함수.
    * 
    *  callId 값을 비교한다.
    * 
    * @param first 첫번째 콜퀘스트 인포
    * @param second 두번째 콜퀘스트 인포
    * @return callId 의 compareTo 결과를 리턴.
    */
    public int compareServices(CallQuestServiceData first, CallQuestServiceData second) {

        return first.getCallId().compareTo(second.getCallId());
    }


    /** (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Object object1, Object object2) {
        return compareServices((CallQuestServiceData)object1, (CallQuestServiceData)object2);
    }
}
