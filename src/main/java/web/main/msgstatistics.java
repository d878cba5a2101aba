/*
 * Renders an HTML page of timing and size statistics for one captured request/response message
 * pair. Each request first checks for a message context. It then writes a navigation bar whose
 * link styles and help link depend on the navRoot field, which is filled from that context before
 * the bar is written. Next it reads two timing headers and the capture times and bodies of both
 * messages from the database, parses the header values with parseTimingData, and derives client,
 * server, OS-overhead and wire durations from them. These durations feed a proportional bar graph
 * sized by getWindowWidth and detail tables formatted by printTime; timing sections whose data is
 * incomplete are left out, while the size and proxy-time tables are written for every message.
 */
package web.main;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import mindreef.db.ConnectionPool;
import mindreef.engine.Engine;
import mindreef.ui.Help;
import mindreef.ui.MessageInfo;
import mindreef.ui.ProductInfo;
import mindreef.ui.User;
import mindreef.util.TideLK;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspException;

/**
 * Computes proxy statistics about messages
 *
 */
public class msgstatistics extends HttpJspBase {


	//	-------------------------------------------------------------------------------------------------------
	//                   section:    Helper methods
	//	-------------------------------------------------------------------------------------------------------

	String navRoot;

	/**
	 * Picks the CSS class for a navigation link: "currentLinkLabel" when linkName occurs anywhere
	 * in navRoot, otherwise "linkLabel". The test is a substring match, so when navRoot contains
	 * "modtestp" the "modtest" link is also marked current. It takes a String argument, so it
	 * overloads rather than replaces Object.getClass(). navRoot must be set before the first call,
	 * since indexOf on a null field throws NullPointerException.
	 */
	String getClass (final String linkName)
	{
		final String styleClass;

		// indexOf returns -1 when absent, so any match position, including 0 at the very start,
		// counts as current.
		if (navRoot.indexOf(linkName) >= 0)
			styleClass = "currentLinkLabel";
		else
			styleClass = "linkLabel";

		return styleClass;
	}


	/**
	 * Returns the help link for the first of three page names found in navRoot, checked in the
	 * order message, resend, HTTP headers. It returns null when none match, and the caller then
	 * omits the help cell altogether.
	 */
	String getHelp ()
	{
    	// The order of these checks decides the result when navRoot contains more than one of the
    	// names.
    	if (navRoot.indexOf("messageraw") >= 0)
    	    return Help.getLink("msgview.message");

    	if (navRoot.indexOf("modtest") >= 0)
    	    return Help.getLink("msgview.resend");

    	if (navRoot.indexOf("msgheaders") >= 0)
    	    return Help.getLink("msgview.httpheaders");

		return null;
	}



	/**
	 *  Parses timing data in the form of  "key=val[;key2=val2[...]]".
	 *
	 *  @param data String representing the timing data
	 *
	 *  @return TreeMap mapping keys (Strings) to values (Longs) or null
	 *
	 */
	TreeMap parseTimingData (final String data)
	{
		// Stays null when data is null, so a missing header makes the caller's null check reject
		// it; non-null data always yields a map, possibly empty, which the caller's size check
		// then rejects.
		TreeMap timings = null;

		if (data != null) {
			timings = new TreeMap();

			// Both '=' and ';' are delimiters and are not returned as tokens, so "bdes=10;ades=25"
			// becomes the sequence bdes, 10, ades, 25, read back below as alternating key and
			// value.
			StringTokenizer tokenizer = new StringTokenizer(data, "=;", false);

			while (tokenizer.hasMoreTokens())
			{
				String key = tokenizer.nextToken();
				// Each value must parse as a long. A repeated key replaces its earlier value,
				// leaving fewer entries than pairs: "bdes=1;bdes=2" gives one entry, bdes mapped
				// to 2, which fails the caller's four-entry check.
				timings.put(key, Long.valueOf(tokenizer.nextToken()));
			}
		}

		return timings;
	}


	/**
	 * Prints a time in seconds with three places to the right of the decimal point
	 *
	 */
	String printTime (final long millis)
	{
		// Zero and negative durations both print as "< 0.001" instead of a number, so a derived
		// value that comes out negative, such as an OS overhead when the server stamps span more
		// than the proxy time, shows as that string.
		if (millis <= 0)
			return "< 0.001";

		// Dividing by 1000.0 rather than 1000 keeps the fraction, so 1234 ms becomes 1.234
		// seconds.
		final double sec = millis/1000.0;
		// NumberFormat.getInstance() follows the default locale for grouping and decimal separator
		// and allows at most three fraction digits by default. Raising the minimum to three
		// therefore prints 1500 ms as "1.500" rather than "1.5".
		NumberFormat format = NumberFormat.getInstance();
		// Keeps a leading zero, so 5 ms prints as "0.005" rather than ".005".
		format.setMinimumIntegerDigits(1);
		format.setMinimumFractionDigits(3);
		return format.format(sec);
	}



	/**
	 * Returns the share of numerator in total as a percent string, e.g. "42%"
	 *
	 */
	String getWindowWidth (long numerator, long total)
	{
		// A zero or negative total gives "1%" for every segment and avoids division by zero; this
		// is what each segment gets when clientTotalTime is 0.
		if (total <= 0)
			return "1%";

		// Integer division truncates: 30 of 200 gives 3000/200 = 15, so "15%". 1 of 200 gives 0,
		// which the next step raises to 1.
		long percent = (numerator * 100)/total;

		// always at least 1%
		percent = Math.max(percent, 1);

		// The result, such as "15%", is used directly as an HTML width attribute. Because each
		// segment is at least 1%, the segments of one graph can add up to more than 100%.
		return (new StringBuffer()).append(String.valueOf(percent)).append("%").toString();
	}

	//	=====================================================================================================
	//                   end: Helper methods
	//	=====================================================================================================



  public final void _jspx_init() throws JspException {
  }
  /**
   * Static, so the flag is shared by all instances of the class. _jspService checks it both
   * outside and inside a lock on this, so _jspx_init runs on first use without every later request
   * taking the lock.
   */
  private static boolean _jspx_inited = false;


  /**
   * Handles each request. After the one-time init it obtains the page context and writer, returns
   * with no output when there is no message context, and then writes navigation, queries the
   * database, computes the timings and writes the HTML in document order. Any Throwable goes to
   * the page-exception handler, and the page context is released in finally, including after the
   * early return.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;

    try {
      // The inner check repeats the outer one because another thread may have finished the init
      // while this one waited for the lock.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      // The page context is created with session support, an 8192-character buffer and autoflush.
      // The writer out comes from it, and the catch block clears its buffer on failure.
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

	//	=============================================================================
	//			Verify session context
	//	=============================================================================
	
	MessageInfo msgContext = MessageInfo.getMessageContextSafe(pageContext);
	// Without a message context the method returns before writing anything; the finally block
	// still releases the page context.
	if (msgContext == null)
		return;

	// Stores the request URI as the nav root on the context. navRoot is read back from a context
	// further down and then drives getClass and getHelp.
	msgContext.setNavRoot(request.getRequestURI());

      out.write("\r\n<!-- ***    ******************************************************************* -->\r\n<!-- *                                                                    * -->\r\n<!-- *   Copyright (c) 2002 by Example Corp.     All Rights Reserved\t  * -->\r\n<!-- *                                                                    * -->\r\n<!-- ********************************************************************** -->\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
	// The scripts in the head define mouseIn and mouseOut, which swap an element's class to
	// "tgHighlight" and later restore the saved one. The graph cells call them with the ids of the
	// detail rows; for example, the g_CSER cell passes "CSER". Hovering a bar segment therefore
	// highlights the matching table row. oldClass holds only one saved class at a time.
	out.write("\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n<html xmlns:tool>\r\n<head>\r\n<title>");
      out.print(ProductInfo.getFullName() );
      out.write(": Message Statistics</title>\r\n<style type=\"text/css\">\r\n    @import \"/misc/styles.css\";\r\n</style>\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/ua.js\"></script>\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/helpers.js\"></script>\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n\r\nvar oldClass = null;\r\n\r\nfunction mouseIn(id)\r\n{\r\n        var elem = document.getElementById(id);\r\n        if (elem)\r\n        {\r\n                oldClass = elem.className;\r\n                elem.className = \"tgHighlight\";\r\n\r\n        }\r\n}\r\n\r\nfunction mouseOut(id)\r\n{\r\n        var elem = document.getElementById(id);\r\n        if (elem && oldClass)\r\n                elem.className = oldClass;\r\n}\r\n\r\n</script>\r\n</head>\r\n<body>\r\n");

	//	=============================================================================
	//			Navigation links
	//	=============================================================================

	MessageInfo msgContext1 = MessageInfo.getMessageContextSafe(pageContext);
	// Records the current URI as the active URL and copies the context's nav root into the navRoot
	// field; this must happen before the first getClass or getHelp call below.
	msgContext1.setActiveUrl(request.getRequestURI());
	navRoot = msgContext1.getNavRoot();

	User user = User.getCurrentUser (request);
	// The license key decides below whether the Statistics and Validate links are offered.
	TideLK license = Engine.getEngine().getLicenseKey();

	// this is dual logic to set "modtestp" if currentDisplayMode is "pseudo" or if
	// currentDisplayMode is not set (i.e. at top-level) displayMode is "pseudo"
	String whichModTest = ((user.getAttribute ("ui.msgview.currentDisplayMode", user.getAttribute ("ui.msgview.displayMode", "pseudo"))).equals ("pseudo")) ? "modtestp" : "modtest";

	out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/help.js\"></script>\r\n<table align=\"center\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" width=\"98%\">\r\n    <tr>\r\n        <td nowrap=\"true\">\r\n            <a class=\"");
      // Each link's class comes from getClass, so the link whose name occurs in navRoot is styled
      // as current.
      out.print(getClass("messageraw"));
      out.write("\"    href=\"messageraw\">Message</a>&nbsp;|&nbsp;\r\n            <a class=\"");
      out.print(getClass("modtest"));
      out.write("\"      href=\"");
      // The Resend target is "modtestp" or "modtest", chosen from the user's current display mode.
      // When that is unset it falls back to the display mode, and then to "pseudo".
      out.print(whichModTest);
      out.write("\">Resend</a>&nbsp;|&nbsp;\r\n            <a class=\"");
      out.print(getClass("msgheaders"));
      out.write("\"    href=\"msgheaders\">HTTP Headers</a>&nbsp;\r\n");
 // Only licenses with pro features get the Statistics and Validate links.
 if (license.hasProFeatures()) { 
      out.write("\r\n            |&nbsp;\r\n            <a class=\"");
      out.print(getClass("msgstatistics"));
      out.write("\" href=\"msgstatistics\">Statistics</a>&nbsp;|&nbsp;\r\n            <a class=\"");
      out.print(getClass("validation"));
      out.write("\"    href=\"validation\">Validate</a>&nbsp;\r\n");
 } 
      out.write("\r\n        </td>\r\n");

	// A null help link omits the right-hand help cell entirely.
	String help = getHelp();
	if (help != null) {

      out.write("\r\n        <td align=\"right\">\r\n            <a href=\"\"><IMG border=\"0\" alt='?' src='/images/help16.gif' onclick=\"help('");
      // The help link is placed inside the onclick handler as a quoted JavaScript string argument.
      out.print(help );
      out.write("');return false;\"></a>\r\n        </td>\r\n");
 } 
      out.write("\r\n    </tr>\r\n    <tr>\r\n        <td height=\"5\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"5\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"separator\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td height=\"5\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"5\"></td>\r\n    </tr>\r\n</table>\r\n\r\n<!-- help -->\r\n<table  width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"> \r\n    <tr>\r\n    </tr>\r\n</table>\r\n<br/>\r\n\r\n\r\n");
      out.write("\r\n\r\n\r\n");
      out.write("\r\n");
      out.write("\r\n");

	//	============================================================================
	//			Main body section
	//	============================================================================

    User.getCurrentUser(request);

    // Both ids come from the message context. The response id keys both header lookups and the
    // response row; the request id keys only the request row.
    String reqId = msgContext.getRequestId();           // get current request.
    String resId = msgContext.getResponseId();

    // ========= BEGIN of database lines ============

    String clientTimingHeader = null;   // client timing data
    String serverTimingHeader = null;   // server timing data

    String reqBody  = null;
    String respBody = null;

    // Capture times stay 0 when no message row matches, and proxyResponseTime below is then
    // computed from whatever was found.
    long reqCapTime = 0L;
    long resCapTime = 0L;

    // Get a pooled connection from the UI pool.
    PreparedStatement stmt = null;
    // The connection is borrowed from the UI pool and must be returned to it with
    // releaseConnection; the finally block below does this on both normal and failing paths.
    Connection conn = null;
    ResultSet result = null;

    ConnectionPool cpool = ConnectionPool.getUIPool();
    try {
        // server timing data of the response
        String serverTimingQuery = "SELECT val FROM HEADERS WHERE NAME = 'X-Tide-Server-Time-Data' AND MSG_ID = ?";
        // All four queries run on this one connection, each with its id bound as a parameter
        // rather than joined into the SQL text.
        conn = cpool.getConnection();
        stmt = conn.prepareStatement(serverTimingQuery);
        stmt.setString(1, resId);
        result = stmt.executeQuery();
        // Only the first matching row is read. With no match the header stays null,
        // parseTimingData returns null, and the server section is skipped.
        if (result.next()) {
            serverTimingHeader = result.getString(1);
        }
        // Each statement and result set is closed before the variables are reassigned, so the
        // finally block only has to close the last pair.
        result.close(); stmt.close();

        // client timing data of the response
        String clientTimingQuery = "SELECT val FROM HEADERS WHERE NAME = 'X-Tide-Client-Time-Data' AND MSG_ID = ?";
        stmt = conn.prepareStatement(clientTimingQuery);
        stmt.setString(1, resId);
        result = stmt.executeQuery();
        // As with the server header, a missing client header leaves it null, and the graph, client
        // table and wire table are then skipped.
        if (result.next()) {
            clientTimingHeader = result.getString(1);
        }
        result.close(); stmt.close();

        // capture time and body of the request
        String requestQuery = "SELECT capture_time, body FROM messages WHERE id = ?";
        stmt = conn.prepareStatement(requestQuery);
        stmt.setString(1, reqId);
        result = stmt.executeQuery();
        if (result.next()) {
            // capture_time is read as a long, and the code below treats differences of these
            // values as milliseconds.
            reqCapTime = result.getLong(1);
            reqBody = result.getString(2);
        }
        result.close(); stmt.close();

        // capture time and body of the response
        String responseQuery = "SELECT capture_time, body FROM messages WHERE id = ?";
        stmt = conn.prepareStatement(responseQuery);
        stmt.setString(1, resId);
        result = stmt.executeQuery();
        if (result.next()) {
            resCapTime = result.getLong(1);
            respBody = result.getString(2);
        }
    } finally {
        // Always attempt to release back the connection to the pool if
        // it was grabbed in the first place.
        if (result != null) {
            // Closes whatever result set and statement are still referenced when the try exits,
            // whether it finished or threw. After the connection is released, an exception still
            // propagates to the outer catch.
            result.close();
        }
        if (stmt != null) {
            stmt.close();
        }
        if (conn != null) {
            // conn stays null if getConnection itself fails, so a release is only attempted for a
            // connection that was actually borrowed.
            cpool.releaseConnection(conn);
        }
    }
    // ========= END of database lines ============
	 
    // set to true once complete client timing data was found
    boolean clientTimingObtained = false;
    // set to true once complete server timing data was found
    boolean serverTimingObtained = false;

    // keys used in the time data
    final String beforeDeserializationKey = "bdes";
    final String afterDeserializationKey  = "ades";
    final String beforeSerializationKey   = "bser";
    final String afterSerializationKey    = "aser";

    // Combined with the four non-null lookups below, a map of exactly four entries must hold
    // exactly these four keys; extra or missing keys reject the data.
    final int expectedTimingDataEntries = 4; // one entry per key

    // Reused for client and then server parsing; each map is fully read before the next parse
    // overwrites the variable.
    TreeMap timingData = null; // used for both parsing client and server timing information

    // client times in milliseconds
    long clientDeserializationTime = 0L;
    long clientSerializationTime   = 0L;
    // Client times stay 0 unless all four client stamps are present.
    long clientTotalTime           = 0L;

    // server times in milliseconds
    long serverDeserializationTime    = 0L;
    long serverSerializationTime      = 0L;
    long serverMessageProcessingTime  = 0L;
    // Server times stay 0 when server data is incomplete, and the wire-time formula then subtracts
    // nothing for the server.
    long serverTotalTime              = 0L;

	// Sizes are character counts of the stored bodies, and a missing body counts as 0.
	long requestSize = reqBody == null ? 0L : reqBody.length();
	long responseSize = respBody == null ? 0L : respBody.length();


	//		----------------------------------------
	//		Client timings [milliseconds]
	//		----------------------------------------
	timingData = parseTimingData(clientTimingHeader);

	// Parsing the client timing data has to succeed - else client information is considered invalid
	if (timingData != null && timingData.size() == expectedTimingDataEntries) {
		// try to get all 4 time stamps
		Long bdes = (Long)timingData.get(beforeDeserializationKey);
		Long ades = (Long)timingData.get(afterDeserializationKey);
		Long bser = (Long)timingData.get(beforeSerializationKey);
		Long aser = (Long)timingData.get(afterSerializationKey);
		
		// the timing data has to be complete in order to be considered valid
		if (bdes != null && ades != null && bser != null && aser != null) {
			// Each duration is a difference of two stamps. With bser=0, aser=5, bdes=90 and
			// ades=100, serialization is 5 and deserialization is 10. The total is 100, ades minus
			// bser, spanning from the start of request serialization to the end of response
			// deserialization.
			clientDeserializationTime = ades.longValue() - bdes.longValue();
			clientSerializationTime   = aser.longValue() - bser.longValue();
			clientTotalTime           = ades.longValue() - bser.longValue();
			clientTimingObtained      = true;
		}
	}

	//		----------------------------------------
	//		Server timings [milliseconds]
	//		----------------------------------------
	timingData = parseTimingData(serverTimingHeader);
	
	// Parsing the server timing data has to succeed
	if (timingData != null && timingData.size() == expectedTimingDataEntries) {
		// try to get all 4 time stamps
		Long bdes = (Long)timingData.get(beforeDeserializationKey);
		Long ades = (Long)timingData.get(afterDeserializationKey);
		Long bser = (Long)timingData.get(beforeSerializationKey);
		Long aser = (Long)timingData.get(afterSerializationKey);

		// all timing data available -> valid
		if (bdes != null && ades != null && bser != null && aser != null) {
			// Server example: bdes=20, ades=25, bser=60 and aser=70 give deserialization 5,
			// processing 35 (bser minus ades), serialization 10 and a total of 50 (aser minus
			// bdes).
			serverDeserializationTime    = ades.longValue() - bdes.longValue();
			serverSerializationTime      = aser.longValue() - bser.longValue();
			serverMessageProcessingTime  = bser.longValue() - ades.longValue();
			serverTotalTime              = aser.longValue() - bdes.longValue();
			serverTimingObtained         = true;
		}
	}

	//		----------------------------------------
	//		Proxy, OS and wire timings [milliseconds]
	//		----------------------------------------
	long proxyResponseTime = resCapTime - reqCapTime;

	// OS overhead is the proxy time not covered by the server stamps: with a proxy time of 60 and
	// a server total of 50 it is 10. Without server data it stays 0.
	long osOverhead = 0L;
	if (serverTimingObtained)
		osOverhead = proxyResponseTime - serverTotalTime;

	// All three wire values stay 0 unless the client data is complete.
	long wireTime = 0L;
	long requestWireTime = 0L;
	long responseWireTime = 0L;
	if (clientTimingObtained) {
		// Wire time is the client total minus everything else measured; with the example numbers
		// it is 100 - 50 - 10 - 5 - 10 = 25. When server data is missing, serverTotalTime and
		// osOverhead are 0, so all server time is counted as wire time.
		wireTime = clientTotalTime - serverTotalTime -
			clientDeserializationTime - clientSerializationTime - osOverhead;

		// split the wire time between request and response in proportion to their sizes
		requestWireTime = (requestSize + responseSize) > 0 ? (wireTime*requestSize)/(requestSize + responseSize) : 0L;
		// The request share is truncated by integer division, and the response takes the
		// remainder, so the two always add up to wireTime. With sizes 300 and 700 the request gets
		// 25*300/1000 = 7 and the response 18; with both sizes 0 the response gets all of it.
		responseWireTime = wireTime - requestWireTime;
	}

	// The bar graph, client table and wire table need client data. The server table has its own
	// guard, so it can appear without them.
	if (clientTimingObtained) {
out.write("\r\n<h3>Roundtrip Timing<h3>\r\n<div align=\"center\">\r\n<!-- timing graph -->\r\n<table align=\"center\" width=\"90%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n        <tr>\r\n                <!-- other request colors: #74A197 greenish, #07768B bluish, #D4D5D8 whitish, #1A6BAA blue -->\r\n                <td id=\"g_CSER\"   onmouseover=\"mouseIn('CSER')\" onmouseout=\"mouseOut('CSER')\" class=\"tgStartCell\" bgcolor=\"#74A197\" height=\"30\" width=\"");
      // Each segment's width is its share of the client total, in request-to-response order:
      // client serialization, request wire, server deserialization, processing, server
      // serialization, response wire and client deserialization. With the example numbers the
      // widths are 5%, 7%, 5%, 35%, 10%, 18% and 10%. OS overhead has no segment of its own.
      out.print(getWindowWidth(clientSerializationTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n                <td id=\"g_RQWIRE\" onmouseover=\"mouseIn('RQWIRE')\" onmouseout=\"mouseOut('RQWIRE')\" class=\"tgCell\" bgcolor=\"#D4D5D8\" width=\"");
      out.print(getWindowWidth(requestWireTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n                <td id=\"g_SDES\"   onmouseover=\"mouseIn('SDES')\" onmouseout=\"mouseOut('SDES')\" class=\"tgCell\" bgcolor=\"#EDB533\" width=\"");
      out.print(getWindowWidth(serverDeserializationTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n                <td id=\"g_MPROC\"  onmouseover=\"mouseIn('MPROC')\" onmouseout=\"mouseOut('MPROC')\" class=\"tgCell\" bgcolor=\"#D5742B\" width=\"");
      out.print(getWindowWidth(serverMessageProcessingTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n                <td id=\"g_SSER\"   onmouseover=\"mouseIn('SSER')\" onmouseout=\"mouseOut('SSER')\" class=\"tgCell\" bgcolor=\"#7A2F34\" width=\"");
      out.print(getWindowWidth(serverSerializationTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n                <td id=\"g_RWIRE\"  onmouseover=\"mouseIn('RWIRE')\" onmouseout=\"mouseOut('RWIRE')\" class=\"tgCell\" bgcolor=\"#BA092E\" width=\"");
      out.print(getWindowWidth(responseWireTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n                <td id=\"g_CDES\"   onmouseover=\"mouseIn('CDES')\" onmouseout=\"mouseOut('CDES')\" class=\"tgEndCell\" bgcolor=\"#BE9A82\" width=\"");
      out.print(getWindowWidth(clientDeserializationTime, clientTotalTime));
      out.write("\">&nbsp;</td>\r\n        </tr>\r\n        <!-- standoff row -->\r\n        <tr>\r\n                <td height=\"5\" colspan=\"2\"></td>\r\n                <td colspan=\"5\"></td>\r\n        </tr>\r\n        <!-- message label row -->\r\n        <tr>\r\n                <td class=\"tgLabel\" align=\"center\" colspan=\"2\">Request</td>\r\n                <td class=\"tgLabel\" align=\"center\" colspan=\"5\">Response</td>\r\n        </tr>\r\n</table>\r\n<br />\r\n\r\n<!-- IE5+ based tooltips for message graphic -->\r\n<!--[if gte IE 5]>\r\n\t<tool:tip element=\"g_CSER\"   avoidmouse=\"false\">Client serialization time [");
      // The tooltips sit inside a conditional comment read only by the IE versions it names; other
      // browsers treat the block as an ordinary HTML comment.
      out.print(printTime(clientSerializationTime));
      out.write("]</tool:tip>\r\n\t<tool:tip element=\"g_RQWIRE\" avoidmouse=\"false\">Request Wire Time [");
      out.print(printTime(requestWireTime));
      out.write("]</tool:tip>\r\n\t<tool:tip element=\"g_SDES\"   avoidmouse=\"false\">Server Deserialization [");
      out.print(printTime(serverDeserializationTime));
      out.write("]</tool:tip>\r\n\t<tool:tip element=\"g_MPROC\"  avoidmouse=\"false\">Server Message Processing [");
      out.print(printTime(serverMessageProcessingTime));
      out.write("]</tool:tip>\r\n\t<tool:tip element=\"g_SSER\"   avoidmouse=\"false\">Server Serialization [");
      out.print(printTime(serverSerializationTime));
      out.write("]</tool:tip>\r\n\t<tool:tip element=\"g_RWIRE\"  avoidmouse=\"false\">Response Wire Time [");
      out.print(printTime(responseWireTime));
      out.write("]</tool:tip>\r\n\t<tool:tip element=\"g_CDES\"   avoidmouse=\"false\">Client Deserialization [");
      out.print(printTime(clientDeserializationTime));
      out.write("]</tool:tip>\r\n<![endif]-->\r\n\r\n<!-- client timing -->\r\n<table width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n        <tr class=\"separator\">\r\n                <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n                <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n                <td class=\"label\" width=\"50%\"><strong>Client</td>\r\n                <td class=\"label\" align=\"center\">[seconds]</td>\r\n        </tr>\r\n        <tr>\r\n                <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"CSER\">\r\n            <td>Serialization overhead</td>\r\n            <td align=\"center\">");
      out.print(printTime(clientSerializationTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n                <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"CDES\">\r\n            <td>Deserialization overhead</td>\r\n            <td align=\"center\">");
      out.print(printTime(clientDeserializationTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n                <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td>Total time</td>\r\n            <td align=\"center\">");
      // This is the client total from ades minus bser, 100 ms or "0.100" in the example.
      out.print(printTime(clientTotalTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n                <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n</table>\r\n<br />\r\n");
 } // if (clientTimingObtained) {

	if (serverTimingObtained) {
out.write("\r\n\r\n\r\n<!-- server timing -->\r\n<table width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ID=\"Table1\">\r\n        <tr class=\"separator\">\r\n                <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n                <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n                <td class=\"label\" width=\"50%\"><strong>Server</td>\r\n                <td class=\"label\" align=\"center\">[seconds]</td>\r\n        </tr>\r\n        <tr>\r\n                <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n                <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"SDES\">\r\n            <td>Deserialization</td>\r\n            <td align=\"center\">");
      out.print(printTime(serverDeserializationTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"MPROC\">\r\n            <td>Message handling</td>\r\n            <td align=\"center\">");
      out.print(printTime(serverMessageProcessingTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"SSER\">\r\n            <td>Serialization</td>\r\n            <td align=\"center\">");
      out.print(printTime(serverSerializationTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td>OS overhead</td>\r\n            <td align=\"center\">");
      // A zero or negative overhead prints as "< 0.001" through printTime.
      out.print(printTime(osOverhead));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td>Total time</td>\r\n            <td align=\"center\">");
      // The server total shown includes OS overhead. Since osOverhead is proxyResponseTime minus
      // serverTotalTime, this equals the proxy response time, 60 ms in the example.
      out.print(printTime(serverTotalTime + osOverhead));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n</table>\r\n<br />\r\n\r\n");
 } // if (serverTimingObtained) { 

//		----------------------------------------
//		Wire timing [seconds]
//		----------------------------------------

  if (clientTimingObtained) { 
      out.write("\r\n\r\n\r\n<!-- wire timing -->\r\n<table width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ID=\"Table2\">\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td class=\"label\" width=\"50%\"><strong>Wire Times</td>\r\n            <td class=\"label\" align=\"center\">[seconds]</td>\r\n        </tr>\r\n        <tr>\r\n            <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td>Total wire time</td>\r\n            <td align=\"center\">");
      // Total wire time can be negative when the other measured parts exceed the client total, and
      // then it prints as "< 0.001".
      out.print(printTime(wireTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"RQWIRE\">\r\n            <td>Request wire time</td>\r\n            <td align=\"center\">");
      out.print(printTime(requestWireTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"tgNormal\" id=\"RWIRE\">\r\n            <td>Response wire time</td>\r\n            <td align=\"center\">");
      out.print(printTime(responseWireTime));
      out.write("</td>\r\n        </tr>\r\n        <tr>\r\n            <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n</table>\r\n<br />\r\n\r\n");
 } // if (clientTimingObtained) 
      // The message sizes and proxy time are written whether or not any timing data was found.
      out.write("\r\n\r\n<!-- message sizes -->\r\n<table width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ID=\"Table3\">\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"label\" width=\"50%\"><strong>Message Size</td>\r\n        <td class=\"label\" align=\"center\">[bytes]</td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td>Request entity size</td>\r\n    <td align=\"center\">");
      // Sizes print as plain long values, not through printTime.
      out.print(requestSize);
      out.write("</td>\r\n    </tr>\r\n    <tr>\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td>Response entity size</td>\r\n        <td align=\"center\">");
      out.print(responseSize);
      out.write("</td>\r\n    </tr>\r\n    <tr>\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n</table>\r\n<br />\r\n\r\n\r\n<!-- Proxy Statistics -->\r\n<table width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ID=\"Table3\">\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n        <tr>\r\n            <td class=\"label\" width=\"50%\"><strong>Proxy Times</td>\r\n            <td class=\"label\" align=\"center\">[seconds]</td>\r\n        </tr>\r\n    <tr>\r\n        <td class=\"label\" colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td>Message Response time</td>\r\n        <td align=\"center\">");
      // This is the difference between the two capture times. When neither message row was found
      // it is 0 and prints as "< 0.001".
      out.print(printTime(proxyResponseTime));
      out.write("</td>\r\n    </tr>\r\n    <tr>\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n\r\n</table>\r\n\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n");
      out.write("\r\n");
    } catch (Throwable t) {
      // On failure, output still held in the buffer is discarded before the exception handler
      // writes its own page; a buffer size of 0 means the writer is unbuffered and there is
      // nothing to clear.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases the page context on every exit, including the early return and after exceptions.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
