package app.mdm2;

/**
 * MdmReplyHandler 가 MDM 에이전트의 응답을 전달하는 리스너.
 */
public interface MdmEventListener {

    /**
     * A login (1000) or init (1001) reply reported a logout.
     */
    void onLogout();

    /**
     * The login reply (1000) reported no MDM login; the agent app is opened so the user can log in.
     */
    void launchMdmApp();

    /**
     * The init reply (1001) arrived without a logout; MdmState holds its values.
     */
    void onInit();
}
