package mindreef.ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import mindreef.db.ConnectionPool;

/**
 * The message context of an HTTP session: which captured exchange the message pages show
 * (its session and sequence ID), and where the user navigated to.
 */
public class MessageInfo {

    private static final String SESSION_KEY = "mindreef.ui.MessageInfo";

    private String sessionId;
    private String sequenceId;
    private String navRoot;
    private String activeUrl;

    /**
     * The message context kept in the HTTP session, made on first use; the request
     * parameters sid and seqid select the message. Null when the page has no session.
     */
    public static MessageInfo getMessageContextSafe( PageContext pageContext) {
        // A JSP page that does not take part in a session gets null here.
        HttpSession session = pageContext.getSession();
        if ( session == null) {
            return null;
        }

        MessageInfo mi;
        // Locking the session keeps two concurrent first requests from each storing their own
        // MessageInfo, which would lose one request's selection.
        synchronized (session) {
            mi = (MessageInfo)session.getAttribute( SESSION_KEY);
            if ( mi == null) {
                mi = new MessageInfo();
                session.setAttribute( SESSION_KEY, mi);
            }
        }

        ServletRequest request = pageContext.getRequest();
        String sid = request.getParameter( "sid");
        String seqid = request.getParameter( "seqid");
        // The selection changes only when both parameters are present. With either missing, the
        // earlier choice kept in the session stays, so later pages can omit them.
        if ( sid != null && seqid != null) {
            mi.sessionId = sid;
            mi.sequenceId = seqid;
        }
        return mi;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    /** messages.id of the selected exchange's request, null when none is selected */
    public String getRequestId() throws SQLException {
        return getMessageId( "y");
    }

    /** messages.id of the selected exchange's response, null when none is selected */
    public String getResponseId() throws SQLException {
        return getMessageId( "n");
    }

    /**
     * isRequest is the value of messages.is_request: "y" for the request, "n" for the response.
     */
    private String getMessageId( String isRequest) throws SQLException {
        if ( sessionId == null || sequenceId == null) {
            return null;
        }

        String id = null;
        ConnectionPool cp = ConnectionPool.getUIPool();
        Connection conn = cp.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement( "SELECT id FROM messages WHERE sess_id=? AND sequence=? AND is_request=?");
            stmt.setString( 1, sessionId);
            stmt.setString( 2, sequenceId);
            stmt.setString( 3, isRequest);
            ResultSet rs = stmt.executeQuery();
            // Only the first matching row is used; with no row, the result is null.
            if ( rs.next()) {
                id = rs.getString( 1);
            }
            rs.close();
        } finally {
            if ( stmt != null) {
                stmt.close();
            }
            // The connection goes back to the pool even when the query throws.
            cp.releaseConnection( conn);
        }
        return id;
    }

    public void setNavRoot( String navRoot) {
        this.navRoot = navRoot;
    }

    public String getNavRoot() {
        return navRoot;
    }

    public void setActiveUrl( String activeUrl) {
        this.activeUrl = activeUrl;
    }
}
