package app.mdm2;

/**
 * MDM 초기화, 로그인 여부값 보관용
 */
public abstract class MdmState {
    /**
     * Static fields are written by MdmReplyHandler and MdmServiceClient and read across them.
     */
    public static boolean initialized; //초기화 결과
    public static boolean loggedIn; //로그인 결과
    public static boolean loggingOut; //로그아웃 진행중
    public static boolean mdmRunning; //MDM 구동 결과
}
