/*
 * Response that reports whether a session exists, carries the session object if any, and lets the
 * sender mark it as a login event after construction.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseRespDto;

public class SessionResp extends BaseRespDto {
    private boolean hasSession;
    private SessionMagento session;

    /**
     * Keeps its own copy of the tag that is also passed to super; toString prints this copy.
     */
    private final String tag;
    /**
     * Starts false and changes only through setIsLogInEvent.
     */
    private boolean isLogInEvent;

    public SessionResp(boolean hasSession, SessionMagento session, String tag) {
        super(tag);
        this.hasSession = hasSession;
        this.session = session;
        this.tag = tag;
    }

    public SessionMagento getSession() {
        return session;
    }

    public boolean hasSession() {
        return hasSession;
    }

    public boolean isLogInEvent() {
        return isLogInEvent;
    }

    public void setIsLogInEvent(boolean logInEvent) {
        isLogInEvent = logInEvent;
    }

    @Override public String toString() {
        return "SessionResp{" +
                "hasSession=" + hasSession +
                ", session=" + session +
                ", isLogInEvent=" + isLogInEvent +
                ", tag='" + tag + '\'' +
                '}';
    }
}
