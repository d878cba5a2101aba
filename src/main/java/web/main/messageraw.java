/*
 * Renders an HTML page for one captured SOAP exchange, picked by the session and sequence IDs held
 * in the request's MessageInfo context. The page has a tab bar, which shows Statistics and
 * Validate only when the license has pro features. For each row in the messages table it draws a
 * pseudocode/XML toggle above requests and a titled block. That block holds the body transformed
 * by an XSL sheet, or, when the XML does not parse, a re-indented raw body with the error token
 * marked. Response rows also pull a note from the notes table, shown URL-decoded under the block.
 * navRoot is set per request before getClass and getHelp read it, so the tab bar must be written
 * after that assignment.
 */
package web.main;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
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
import mindreef.ui.SOAPInfo;
import mindreef.ui.User;
import mindreef.ui.xmlfuncs;
import mindreef.util.TideLK;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspException;

public class messageraw extends HttpJspBase {

/**
 * Assigned from the message context on each request; getClass and getHelp only test substrings of
 * it, so it must be set before either is called.
 */
String navRoot;



    // ====================================================================================
    String getClass( String currid) {
        String s = "linkLabel";

        if ( navRoot.indexOf( currid) >= 0) {
            s = "currentLinkLabel";
        } 

        return s;
    }
    // ====================================================================================
    String getHelp() {
        String s = null;

        if ( navRoot.indexOf( "messageraw") >= 0) {
            s = Help.getLink( "msgview.message");
        } else if ( navRoot.indexOf( "modtest") >= 0) {
            s = Help.getLink( "msgview.resend");
        } else if ( navRoot.indexOf( "msgheaders") >= 0) {
            s = Help.getLink( "msgview.httpheaders");
        }
        return s;
    }
    // ====================================================================================
    void writeTabs( int numTabs, JspWriter out) throws IOException {
        int i;

        for (i = 0; i < numTabs; i++ ) {
            out.write( "   ");
        }
    }





  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;

    try {
      // The flag is checked again inside the lock so a thread that waited on it does not rerun the
      // init hook.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Asks for a session, an 8192-character output buffer and auto-flush; out is then the page
      // context's writer, which the catch block clears on error.
      pageContext = _jspxFactory.getPageContext(this, request, response,
				"", true, 8192, true);
      ServletContext application = pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

MessageInfo my_msginfo1 = MessageInfo.getMessageContextSafe( pageContext);

// Returning here still runs the outer finally, so the page context is released even though nothing
// was written.
if ( my_msginfo1 == null) {
     return;
}
my_msginfo1.setNavRoot( request.getRequestURI());

  out.write("\r\n<!-- ********************************************************************** -->\r\n<!-- *                                                                    * -->\r\n<!-- *   Copyright (c) 2002 by Exampleware, LLC.    All Rights Reserved\t  * -->\r\n<!-- *                                                                    * -->\r\n<!-- ********************************************************************** -->\r\n");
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
  out.write("\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n<html>\r\n<head>\r\n<title>");
  out.print( ProductInfo.getFullName());
  out.write(": SOAP Message</title>\r\n<style type=\"text/css\">\r\n    @import \"/misc/styles.css\";\r\n    @import \"/misc/xml.css\";\r\n    @import \"/misc/pseudo.css\";\r\n</style>\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/ua.js\"></script>\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/helpers.js\"></script>\r\n</head>\r\n<body>\r\n\r\n");
  MessageInfo mi = MessageInfo.getMessageContextSafe( pageContext);
   mi.setActiveUrl( request.getRequestURI());
   // The nav root read back here is what the tab bar and help lookup below match against.
   navRoot = mi.getNavRoot();
  
   User user = User.getCurrentUser( request);
   TideLK lk = Engine.getEngine().getLicenseKey();
   
   // Get the message view param.
   String msgViewParam = user.getAttribute( "ui.msgview.displayMode", "pseudo");
   // The current mode falls back to the saved default mode, which falls back to "pseudo"; in
   // pseudo mode the Resend tab links to "modtestp" instead of "modtest".
   String msgView = user.getAttribute( "ui.msgview.currentDisplayMode", msgViewParam);
   String modtestpage = "modtest";
   if ( msgView.equals( "pseudo") ) {
       modtestpage = "modtestp";
   }
    
  out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/help.js\"></script>\r\n<table align=\"center\" border=\"0\" cellspacing=\"5\" cellpadding=\"0\" width=\"98%\">\r\n    <tr>\r\n        <td nowrap=\"true\">\r\n            <a class=\"");
  out.print( getClass("messageraw") );
  out.write("\"    href=\"messageraw\">Message</a>&nbsp;|&nbsp;\r\n            <a class=\"");
  out.print( getClass("modtest"));
  out.write("\"      href=\"");
  out.print( modtestpage);
  out.write("\">Resend</a>&nbsp;|&nbsp;\r\n            <a class=\"");
  out.print( getClass("msgheaders") );
  out.write("\"    href=\"msgheaders\">HTTP Headers</a>&nbsp;\r\n");

// Statistics and Validate tabs appear only when the license key reports pro features.
if ( lk.hasProFeatures() ) {

  out.write("\r\n            |&nbsp;\r\n            <a class=\"");
  out.print( getClass("msgstatistics") );
  out.write("\" href=\"msgstatistics\">Statistics</a>&nbsp;|&nbsp;\r\n            <a class=\"");
  out.print( getClass("validation") );
  out.write("\"    href=\"validation\">Validate</a>&nbsp;\r\n");

}

  out.write("\r\n        </td>\r\n");

   // A null help link skips the right-hand cell entirely.
   String helpLink = getHelp();
   if ( helpLink != null )
   { 

  out.write("\r\n        <td align=\"right\">\r\n            <a href=\"\"><IMG border=\"0\" alt='?' src='/images/help16.gif' onclick=\"help('");
  out.print( helpLink);
  out.write("');return false;\"></a>\r\n        </td>\r\n");
 } 
  out.write("\r\n    </tr>\r\n    <tr>\r\n        <td height=\"5\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"5\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"separator\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td height=\"5\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"5\"></td>\r\n    </tr>\r\n</table>\r\n\r\n<!-- help -->\r\n<table  width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"> \r\n    <tr>\r\n    </tr>\r\n</table>\r\n<br/>\r\n\r\n\r\n");
  out.write("\r\n\r\n\r\n");
  out.write("\r\n");
  out.write("\r\n");
 String mode = request.getParameter( "mode");

            String sessID = my_msginfo1.getSessionId();
            String seqID = my_msginfo1.getSequenceId();
   
            long msgTime = 0L;
            long deltaTime = 0L;
            String optsURI = "";
            String note = "";

            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            ConnectionPool cp = ConnectionPool.getUIPool();
   
            try {
              User xuser = User.getCurrentUser( request);
   
           // Without a mode parameter the stored current mode is used, falling back to the default
           // mode and then "pseudo". A given mode is saved as the current one so later visits
           // without the parameter keep it. This save happens before the ID check below.
           if ( mode == null)
           
               mode = xuser.getAttribute( "ui.msgview.currentDisplayMode", xuser.getAttribute("ui.msgview.displayMode", "pseudo") );
                                          
           else
               xuser.setAttribute( "ui.msgview.currentDisplayMode", mode);
   

            // Returning here leaves conn null, so the finally block closes and releases nothing.
            if ( sessID == null || seqID == null) {

  out.write("Error: session ID and/or sequence ID not defined");

                 return;
            }
            // Only the exact value "xml" selects the XML view; any other mode, including unknown
            // ones, keeps the pseudocode view.
            int xmlView = 0;
            if ( mode.equals( "pseudo")) {
                xmlView = 0;
            } else if ( mode.equals( "xml")) {
                xmlView = 1;
            }
         
              cp = ConnectionPool.getUIPool();
              conn = cp.getConnection();
              // Each matching row is one message. With no ORDER BY, rows come in whatever order
              // the database returns them, and the request and response handling below relies on
              // that order.
              stmt = conn.prepareStatement( "SELECT capture_time, body, is_request, id, top_line, svc_id FROM messages WHERE sess_id=? AND sequence=?");
              stmt.setString( 1, sessID);
              stmt.setString( 2, seqID);
              rs = stmt.executeQuery();
            
            while (rs.next()) {
               long lTime = rs.getLong(1);
               String body = rs.getString(2);
               String isRequest = rs.getString(3);
               String msgID = rs.getString(4);
               String topline = rs.getString(5);
               String svcID = rs.getString(6);
               // A null is_request or top_line column throws here, and the outer catch passes that
               // to the page exception handler.
               boolean fReq = isRequest.equals("y");
               topline = topline.trim();

               
               String msgType = "Response";
               String msgClass = "resp";
   
               // A request row records its capture time; a later response row subtracts it. If a
               // response comes first, msgTime is still 0 and the delta is its raw time.
               if ( fReq)  {
                   msgType = "Request";
                   msgTime = lTime;
                   msgClass = "req";
               } else {
                   deltaTime = lTime - msgTime;
               }
               
               
              // The view toggle is drawn only above request rows. The active mode is plain text
              // and the other is a link back to this page with both IDs and the opposite mode.
              if ( fReq ) { // toggle view buttons
   
               optsURI = "messageraw?sid=" + sessID + "&seqid=" + seqID;

                out.write("\r\n<div align=\"right\">\r\n    <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n        <tr>\r\n");

               if ( xmlView == 0)  {

  out.write("\r\n            <td class=\"tabBarSelected\">Pseudocode View</td>\r\n            <td class=\"tabBar\"><a href=\"");
  // Only the base URI is escaped; the "&mode=" suffix is literal markup.
  out.print( xmlfuncs.HTMLescape( optsURI) );
  out.write("&mode=xml\">XML View</a></td>\r\n");

               } else  {

  out.write("\r\n            <td class=\"tabBar\"><a href=\"");
  out.print( xmlfuncs.HTMLescape( optsURI) );
  out.write("&mode=pseudo\">Pseudocode View</a></td>\r\n            <td class=\"tabBarSelected\">XML View</td>\r\n");
 }

  out.write("\r\n        </tr>\r\n        <tr class=\"separator\">\r\n            <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n        </tr>\r\n    </table>\r\n</div>     \r\n");

 } 
  out.write("\r\n<br>\r\n<table align=\"center\" width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr class=\"label\">\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td align=\"left\" class=\"label\">\r\n            <strong>");
  out.print( msgType );
  out.write("</strong>\r\n        </td>\r\n    </tr>\r\n    <tr class=\"label\">\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"block\">\r\n");

    // Notes are fetched only for response rows. A second pooled connection is taken while the main
    // result set is still open and is released in its own finally. Only the first note row is
    // read. note is declared outside the loop, so it keeps any value set by an earlier response
    // row.
    if (fReq == false)  {
       
       Connection noteConn = null;
       Statement noteStmt = null;
       ResultSet noteRs = null;
       String noteSQL = "SELECT note FROM notes WHERE msg_id = " + msgID;

       
       try {
           noteConn = cp.getConnection();
                                          
           noteStmt = noteConn.createStatement();
           noteRs   = noteStmt.executeQuery( noteSQL);
           if ( noteRs.next() ) {
                note = noteRs.getString( 1);
           }
       }finally {
           if ( noteRs != null ) {
               noteRs.close();
           }   
           if ( noteStmt != null ) {
               noteStmt.close();
           }   
           if ( noteConn != null ) {
               cp.releaseConnection(noteConn);
           }
       }
       
       
    }

   
          // A null body, the literal text "(null)" or an empty string all show the "-- empty --"
          // placeholder.
          if ( body == null || body.equals( "(null)") || body.length() <= 0) {
          out.write( "\r\n<pre class=\"pseudoCodeBlock\">-- empty --");
       } else {
          body = body.trim();   
          SOAPInfo soapInfo = new SOAPInfo();
          
          
          // setXML reports whether the body parsed; on false the error line, column and message
          // are read below instead of transforming.
          boolean okRtn = soapInfo.setXML( body);
          if ( okRtn) {
              String xsltDocName = null;
              // In pseudocode view a fault takes precedence over request/response. For example, a
              // response carrying a fault uses msgPseudoFault.xsl. XML view uses one sheet for
              // every message.
              if ( xmlView == 0)  {
                  if ( soapInfo.hasFault()) {
                      xsltDocName = "msgPseudoFault.xsl";                
                  } else if ( fReq) {
                      xsltDocName = "msgPseudoReq.xsl";                
                  } else {
                      xsltDocName = "msgPseudoResp.xsl";                
                   }
              } else {
                      xsltDocName = "msgDefault.xsl";
              }
              
              String realPath = application.getRealPath( "/misc");
              // The stylesheet is resolved under the real path of /misc and written straight to
              // out. Its result replaces okRtn, so a failed transform also leads to the
              // malformed-XML block.
              okRtn = soapInfo.transform( xsltDocName, out, realPath);
          }
          
          
          
          
          if ( ! okRtn ) {
            int        lineNo = soapInfo.getErrorLine();
            int        errCol = soapInfo.getErrorColumn();
            String     what = soapInfo.getLastError();

  out.write("\r\n<pre class=\"pseudoCodeBlock\">\r\n<h3>Malformed XML: </h3>\r\nLine: ");
  out.print( lineNo );
  out.write(", Column: ");
  out.print( errCol );
  out.write("\r\n<br/>\r\n<br/>\r\n<div class=\"xmlError\">\r\n<a href=\"#theXmlError");
  out.print( msgType );
  out.write("\" >");
  // The error text is wrapped in a link to the anchor named theXmlError plus msgType, which the
  // highlighting loop writes at the error token.
  out.print( what == null ? what : xmlfuncs.HTMLescape( what) );
  out.write(" </a>\r\n</div>\r\n<br/>\r\n<br/>\r\n");
 // Re-indentation and highlighting run only when the parser gave a positive line number; otherwise
 // only the message is shown.
 if ( lineNo > 0) { 

                    // re-indent the raw message and highlight the token at the error position
                    String token = null;   
                    
                    int linecnt = 0;
                    int numTabs = 0;
                    int colpos = 0;

                    // StringTokenizer skips empty lines, so blank lines are not counted in
                    // linecnt. Each line is split on ">" with the delimiter kept as its own token,
                    // so "<a><b>1</b></a>" yields "<a", ">", "<b", ">", "1</b", ">", "</a", ">".
                    for ( StringTokenizer t = new StringTokenizer( body, "\n", false); t.hasMoreTokens();) {
                      String line = t.nextToken();
                      
                      linecnt ++;
                      StringTokenizer tok = new StringTokenizer( line, ">", true);
                      while ( tok.hasMoreTokens()) {
                        token = tok.nextToken();

                        token = token.trim();
                        // Single-character tokens such as ">" never change indentation. Tracing
                        // the example: "<a" starts a new line with 0 tabs and depth becomes 1, and
                        // "<b" gets a new line with 1 tab and depth 2. "1</b" holds text plus a
                        // closing tag, so depth drops to 1 with no new line. "</a" then starts a
                        // new line at depth 0.
                        if (token.length() > 1) {
                            String ch = token.substring( 0, 1);
                            if ( ch.equals( "<") == false) {
                                numTabs --;
                            } else {
                                ch = token.substring( 1, 2);
                                // Tokens starting "<?" get no new line or depth change.
                                if ( ch.equals( "?") == false) {
                                    out.write( "\n");
                                    if ( ch.equals( "/") ) {
                                        numTabs--;
                                        writeTabs( numTabs , out);
                                    } else {
                                       // A token ending in "/" is a self-closing tag, so it is
                                       // indented without raising the depth.
                                       if ( token.endsWith( "/") )
                                         writeTabs( numTabs , out);
                                       else {
                                            writeTabs( numTabs , out);
                                            numTabs ++;
                                           
                                       }   
                                    
                                    }
                                }
                            }
                        }
                           // On the error line, colpos adds up trimmed token lengths. Tokens
                           // ending before errCol are escaped as is; the first token reaching
                           // errCol and every later token on that line get the highlight anchor.
                           // For example, with errCol 5, the tokens "<a" (2) and ">" (3) stay
                           // plain and "<b" (5) is highlighted. Trimming drops whitespace, so
                           // colpos can fall short of the parser's column.
                           if ( linecnt ==  lineNo) {  // we only look at highlighting the error:
                           
                              colpos += token.length();
                              if ( errCol > colpos) {
                                     out.write( xmlfuncs.HTMLescape( token));
                                   } else {
                                    out.write( "<a name=\"theXmlError");
  out.print( msgType );
  out.write("\" ");
  out.write("class=\"errorHighlight\"");
  out.write( ">");
                                    out.write(  xmlfuncs.HTMLescape( token));
                                    out.write( "</a>");
                                   }
                             } else {
                                  out.write( xmlfuncs.HTMLescape( token));
                             }
                      }
                    }
          
 } 
             }
          }

  // Closes the pre and table opened for this row, whichever branch wrote the body.
  out.write("\r\n            </pre>\r\n        </td>\r\n    </tr>\r\n</table>\r\n<br><br>\r\n");

  if ( (note != null) && (note.length() > 0)) {

       // The stored note is URL-decoded and then HTML-escaped before output.
       note = URLDecoder.decode( note);
  out.write("                      \r\n         \r\n<table align=\"center\" width=\"98%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr class=\"label\">\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"label\">\r\n            <strong>Annotation</strong>\r\n        </td>\r\n    </tr>\r\n    <tr class=\"label\">\r\n        <td colspan=\"15\" height=\"3\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"3\"></td>\r\n    </tr>\r\n    <tr class=\"separator\">\r\n        <td colspan=\"15\" height=\"1\"><img src=\"/images/spacer.gif\" width=\"1\" height=\"1\"></td>\r\n    </tr>\r\n    <tr>\r\n        <td class=\"block\">\r\n            <pre class=\"xmlBlock\">");
   out.print( xmlfuncs.HTMLescape( note));
  out.write(" </pre>\r\n        </td>\r\n    </tr>\r\n    </table>\r\n    <br><br><br>\r\n");
  
  }
   
  out.write("\r\n");

            }
 } finally { 
            // Closes the main result set and statement and returns the connection to the UI pool,
            // including after an early return or an exception.
            if ( rs != null) {
                rs.close(); 
            }   
            if ( stmt != null) {
                stmt.close();
            }   
            if ( cp != null && conn != null) {
                cp.releaseConnection( conn);
                
            }
         
        }
    
  out.write("\r\n<!-- patchup the first viewtabs with data we know now -->\r\n");
  // The footer shows the product name and version string.
  out.write("<p align=\"center\">\r\n    <small>\r\n        Copyright &copy; 2001-2003 <a href=\"http://www.exampleware.example/\" target=\"_new\">Exampleware, Inc.</a><br>\r\n        <em>");
  out.print( ProductInfo.getFullName() );
  out.write("<span style=\"font-size: smaller;position: relative;top: -3px;\">TM</span>version: <strong>");
  out.write(ProductInfo.getVersionString() + "</strong></em>\r\n    </small>\r\n</p>\r\n\r\n");
  out.write("\r\n</body>\r\n</html>\r\n\r\n\r\n");
} catch (Throwable t) {
  // Any throwable discards unflushed buffered output and goes to the page context's exception
  // handler; the finally always releases the page context.
  if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
  if (pageContext != null)
      pageContext.handlePageException(t);
} finally {
  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
  } 

}
