/*
 * Renders the HTML toolbar frame for one of several application views, chosen by the "type"
 * request parameter. The handler first builds a ToolbarInfo that holds the view's tabs and its
 * links to other views. License feature flags narrow which tabs and links are added. It then
 * writes the page from that object: a license expiry notice, the headline, one small table per
 * tab, and the view links, filtered by the current user's roles. The default tab id, taken from a
 * stored user attribute, goes into two inline scripts so tabselect.js can highlight that tab. Any
 * failure clears the buffered output and hands the throwable to the page context.
 */
package web.main;

import java.text.DateFormat;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import mindreef.engine.Engine;
import mindreef.ui.Help;
import mindreef.ui.LinkInfo;
import mindreef.ui.ProductInfo;
import mindreef.ui.TabInfo;
import mindreef.ui.ToolbarInfo;
import mindreef.ui.User;
import mindreef.util.TideLK;

public class viewtoolbar extends org.apache.jasper.runtime.HttpJspBase {


  public viewtoolbar( ) {
  }

  /**
   * Static, so the one-time init runs at most once per loaded class rather than once per instance;
   * _jspx_init is empty here, so the flag only records that the first request has passed.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Writes the whole toolbar page for a single request: sets up the page context, picks and fills
   * a ToolbarInfo, emits the markup from it, and releases the context in finally whether or not
   * rendering failed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      // The outer test skips the lock on every later request; the inner test stops a thread that
      // waited on the lock from running init a second time.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Joins the session and uses an 8192-byte auto-flushing buffer; buffering is what lets the
      // catch block discard partly written markup before handling an error.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n<html>\r\n<head>\r\n    <title>Message View Toolbar</title>\r\n    <style type=\"text/css\">\r\n        @import \"/misc/styles.css\";\r\n    </style>\r\n</head>\r\n<body style=\"margin-bottom:0;\">\r\n\r\n");


        ToolbarInfo toolbarInfo;
        // The user is read twice more: for the stored tab choice of the chosen view and for the
        // role checks on view links.
        User			usr = User.getCurrentUser(request);
        TideLK			licenseKey = Engine.getEngine().getLicenseKey();


        // Every view link targets the top window, so choosing a view replaces the whole frameset
        // rather than just this toolbar frame.
        String 			viewLinkTarget = "_top";

        // A missing type, an unknown type, or a type whose license feature is absent all fall
        // through to the message view; for example type=user without multiuser features ends in
        // the final branch.
        String			type = request.getParameter("type");

        if ("wsdl".equals(type)) {
			// The stored attribute names the tab last chosen in this view, with the second
			// argument as the fallback; ToolbarInfo keeps it as the default tab id read further
			// down.
			String ltabName = usr.getAttribute("ui.wsdlview.tabName", "displayWsdl");
            toolbarInfo = new ToolbarInfo("WSDL View", ltabName);
            // The values surface in the rendered tab as its id, label, href, target frame and
            // width; each tab loads into the view's own content frame.
            toolbarInfo.addTab(new TabInfo("displayWsdl", "Display", "/main/showwsdl", "fraWSDLView", 50));
			// The Import tab is offered only when the license has pro features.
			if (licenseKey.hasProFeatures())
	            toolbarInfo.addTab(new TabInfo("importWsdl", "Import", "/admin/asswsdl", "fraWSDLView", 50));

		} else if ("user".equals(type) && licenseKey.hasMultiuserFeatures()) {
			String ltabName = usr.getAttribute("ui.userview.tabName", "users");
            toolbarInfo = new ToolbarInfo("User View", ltabName);
            toolbarInfo.addTab(new TabInfo("users", "Users", "/admin/users", "fraUserView", 50));
            toolbarInfo.addTab(new TabInfo("adduser", "Add User", "/admin/adduser", "fraUserView", 75));

		} else if ("svc".equals(type) && licenseKey.hasProFeatures()) {
			String ltabName = usr.getAttribute("ui.svcview.tabName", "coverage");
            toolbarInfo = new ToolbarInfo("Coverage View", ltabName);
            toolbarInfo.addTab(new TabInfo("coverage", "Coverage", "/admin/coverage", "fraCoverageView", 75));

		} else if ("pref".equals(type)) {
			String ltabName = usr.getAttribute("ui.preferences.tabName", "general");
            toolbarInfo = new ToolbarInfo("User Preferences", ltabName);
            toolbarInfo.addTab(new TabInfo("general", "General", "/main/user", "fraPreferenceView", 75));
			// The Password tab is added only under a multiuser license.
			if (licenseKey.hasMultiuserFeatures()) 
				toolbarInfo.addTab(new TabInfo("general", "Password", "/main/userpw", "fraPreferenceView", 75));

		} else { // default...
			// Normalising type to "msg" makes the Message View link below the active one even when
			// the request named no type or a gated one.
			type = "msg";
			String ltabName = usr.getAttribute("ui.msgview.msgViewTabName", "logView");
            toolbarInfo = new ToolbarInfo("Message View", ltabName);
            toolbarInfo.addTab(new TabInfo("logView", "Log", "/main/logview", "fraLeftFrame", 50));
	      	// The Live tab needs a license with persistence.
	      	if (licenseKey.hasPersistence()) {
	            toolbarInfo.addTab(new TabInfo("liveView", "Live", "/main/liveview", "fraLeftFrame", 50));
			}
		}


        // View Link ID, Title, href, target, role, active
        toolbarInfo.addViewLink(new LinkInfo("msgview", "Message View", "/main/msgview", viewLinkTarget, null, "msg".equals(type)));
        // After the branches, type holds one of five values, and the link for that value is always
        // added, so exactly one link in the list carries the active flag.
        toolbarInfo.addViewLink(new LinkInfo("WSDLview", "WSDL View", "/main/WSDLview", viewLinkTarget, null, "wsdl".equals(type)));

		if (licenseKey.hasMultiuserFeatures()) {
			// The "admins" role is not checked here; it is stored on the link and tested against
			// the user while rendering, so the link may still be hidden.
			toolbarInfo.addViewLink(new LinkInfo("users", "Users", "/admin/userview", viewLinkTarget, "admins", "user".equals(type)));
		}

		if (licenseKey.hasProFeatures()) {
			toolbarInfo.addViewLink(new LinkInfo("svcview", "Coverage View", "/admin/serviceview", viewLinkTarget, "admins", "svc".equals(type)));
		}

		toolbarInfo.addViewLink(new LinkInfo("prefview", "Preferences", "/main/prefview", viewLinkTarget, null, "pref".equals(type)));


      out.write("\r\n\r\n");
      out.write("<!-- ********************************************************************** -->\r\n<!-- *                                                                    * -->\r\n<!-- *   Copyright (c) 2002 by Example Vendor.    All Rights Reserved\t  * -->\r\n<!-- *                                                                    * -->\r\n<!-- ********************************************************************** -->\r\n\r\n");

    // Read once and written into both the getDefaultTab callback and the select call that follows
    // the tab table.
    String defaultTabId = toolbarInfo.getDefaultTabId();

      out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/help.js\"></script>\r\n\r\n<script language=\"JavaScript\" type=\"text/javascript\" >\r\n// open the swizzle window setting explicit window params\r\nvar swizzler = null;\r\nfunction doSwizzle()\r\n{\r\n    if (swizzler == null || swizzler.closed)\r\n    {\r\n        swizzler = window.open('/main/UrlSwizzling', \"UrlSwizzling\", 'top=10,left=10,height=300,width=650,resizable=yes');\r\n    }\r\n    else\r\n    {\r\n        swizzler.location.href = '/main/UrlSwizzling';\r\n        swizzler.focus();\r\n    }\r\n}\r\n\r\nvar about = null;\r\nfunction doAbout()\r\n{\r\n    if (about == null || about.closed)\r\n    {\r\n        about = window.open('/about', \"About\", 'top=10,left=10,height=300,width=650,resizable=yes');\r\n    }\r\n    else\r\n    {\r\n        about.location.href = '/about';\r\n        about.focus();\r\n    }\r\n}\r\n\r\n</script>\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"/misc/tabselect.js\"></script>\r\n\r\n\r\n\r\n<table class=\"toolbarHead\" width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n    <tr>\r\n        <!-- Title and tabs -->\r\n        <td>\r\n            <table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n                <tr>\r\n                    <td valign=\"middle\" nowrap=\"true\">\r\n");

    // The notice appears only when the key has an expiration date; a key without one prints no
    // label span at all.
    java.util.Date now = new java.util.Date();
    java.util.Date expDate = licenseKey.getExpiration();
    if (expDate != null) {
        // getDateInstance uses the default locale and style, so the printed date follows the
        // server's locale, not the browser's.
        String expString  = DateFormat.getDateInstance().format(expDate);

      out.write("\r\n                        <span class=\"label\">\r\n\r\n");

            // after is strict, so an expiry equal to the current instant already shows the expired
            // message; both outcomes are followed by the purchase link.
            if (expDate.after(now)) {

      out.write("\r\n                            Your evaluation key will expire on ");
      out.print( expString);
      out.write(".\r\n");

            }
            else {

      out.write("\r\n                            Your evaluation license has expired.\r\n");

            }

      out.write("\r\n                            <a href=\"http://www.vendor.example/order/index.html\" target=\"_blank\">Buy Now!</a>\r\n                        </span>\r\n                        <br/>\r\n");

    }

      out.write("\r\n\r\n                        <span class=\"headline\">");
      // The headline joins the product name and the view title, e.g. the full product name
      // followed by " - WSDL View".
      out.print( ProductInfo.getFullName());
      out.write(" - ");
      out.print( toolbarInfo.getTitle());
      out.write("</span>\r\n                    </td>\r\n                </tr>\r\n                <tr>\r\n                    <td valign=\"bottom\">\r\n");

        java.util.Collection tabs = toolbarInfo.getTabs();

      out.write("\r\n                        ");
      out.write("<!-- ********************************************************************** -->\r\n<!-- *                                                                    * -->\r\n<!-- *   Copyright (c) 2002 by Example Vendor.    All Rights Reserved\t  * -->\r\n<!-- *                                                                    * -->\r\n<!-- ********************************************************************** -->\r\n");
      out.write("\r\n\r\n<script language=\"JavaScript\">\r\n// callback for tabselect.js to provide the default tab Id\r\n// thats the one that should be selected on onload\r\nfunction getDefaultTab() \r\n{\r\n    if (document.getElementById)\r\n        return document.getElementById(\"");
      out.print( defaultTabId);
      out.write("\");\r\n\r\n    return null;\r\n}\r\n</script>\r\n                        \r\n<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\">\r\n    <tr>\r\n        <td width=\"10\">\r\n            &nbsp;\r\n        </td>\r\n");


            // Each tab becomes its own table whose id and inner cell id are both the tab id; the
            // onclick hands that table to select from tabselect.js.
            Iterator tabsIt = tabs.iterator();

            // Tabs are written in the order ToolbarInfo returns them, which is the order they were
            // added above.
            while (tabsIt != null && tabsIt.hasNext()) {
                TabInfo tabInfo = (TabInfo)tabsIt.next();

      out.write("\r\n\r\n        <td>\r\n            <table id=\"");
      out.print( tabInfo.getId());
      out.write("\" onclick=\"select(this);\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">\r\n                <tr>\r\n                    <td class=\"tabLeft\">\r\n                        &nbsp;\r\n                    </td>\r\n                    <td id=\"");
      out.print( tabInfo.getId());
      out.write("\" class=\"tab\" width=\"");
      out.print( tabInfo.getWidth());
      out.write("\" nowrap=\"true\">\r\n                        <a href=\"");
      out.print( tabInfo.getLink());
      out.write("\" target=\"");
      out.print( tabInfo.getTarget());
      out.write("\">");
      out.print( tabInfo.getName());
      out.write("</a>\r\n                    </td>\r\n                    <td class=\"tabRight\">\r\n                        &nbsp;\r\n                    </td>\r\n                </tr>\r\n            </table>\r\n        </td>\r\n");

            }

      // The select call comes after the tab tables so the element with the default id already
      // exists; if no tab carries that id, getElementById yields null for select.
      out.write("\r\n        <td>\r\n            &nbsp;\r\n        </td>\r\n    </tr>\r\n\r\n</table>\r\n\r\n<script language=\"JavaScript\">\r\n// select the default tab\r\nselect(document.getElementById(\"");
      out.print( defaultTabId);
      out.write("\"));\r\n</script>\r\n");
      out.write("\r\n                    </td>\r\n                </tr>\r\n            </table>\r\n        </td>\r\n\r\n        <!-- links -->\r\n        <td align=\"right\">\r\n            <table height=\"100%\" align=\"right\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n                <tr>\r\n                    <td width=\"99%\">&nbsp;</td>\r\n                    <td width=\"1%\" class=\"linksbar\" valign=\"top\"nowrap=\"true\">\r\n\r\n                        <a href=\"#help\" onclick=\"help('");
      // Help.getLink supplies the target for the "general" topic, which help() from help.js opens.
      out.print( Help.getLink("general"));
      out.write("')\">Help</a>&nbsp;|&nbsp;\r\n                        <a href=\"javascript:doAbout()\">About</a>&nbsp;\r\n");
  
                // The URL Swizzler link opens the window managed by doSwizzle and is offered only
                // with pro features.
                if (licenseKey.hasProFeatures()) {

      out.write("\r\n                        |&nbsp;\r\n                        <a href=\"javascript:doSwizzle()\">URL Swizzler</a>&nbsp;\r\n");

                }
                // Logout is only shown under a multiuser license.
                if (licenseKey.hasMultiuserFeatures()) {

      out.write("\r\n                        |&nbsp;\r\n                        <a href=\"/logout\" target=\"_top\">Logout</a>\r\n");

                }

      out.write("\r\n\r\n                    </td>\r\n                </tr>\r\n                <tr>\r\n                    <td colspan=\"2\" valign=\"middle\" align=\"right\">\r\n\r\n");

            // Each view link is either skipped for lacking the role, shown as a plain label when
            // active, or written as an anchor with the link icon.
            Iterator lit = toolbarInfo.getViewLinks().iterator();

            while (lit != null && lit.hasNext()) {
                LinkInfo linkInfo = (LinkInfo)lit.next();
                String roleName = linkInfo.getRole();


				// A null role means the link is shown to every user; otherwise usr.isInRole
				// decides, so an admins-only link vanishes for other users.
				if (roleName == null || usr.isInRole(roleName)) {
				    if (linkInfo.getActive()) {

      out.write("\r\n                        <span class=\"currentViewLabel\">");
      out.print( linkInfo.getName());
      out.write("</span>&nbsp;&nbsp;\r\n");

                    } else {

      out.write("\r\n                        <a href=\"");
      out.print( linkInfo.getLink());
      out.write("\" target=\"");
      out.print( linkInfo.getTarget());
      out.write("\"><img src=\"/images/link.gif\" align=\"middle\" border=\"0\"/>");
      out.print( linkInfo.getName());
      out.write("</a>&nbsp;&nbsp;\r\n");

                    }
				}
           
            }

      out.write("\r\n                    </td>\r\n                </tr>\r\n\r\n            </table>\r\n        </td>\r\n    </tr>\r\n</table>\r\n");
      out.write("\r\n\r\n</body>\r\n</html>\r\n");
    } catch( Throwable t ) {
      // Discarding buffered markup keeps a half-drawn toolbar out of the error output; an
      // unbuffered writer has nothing to clear.
      if( out != null && out.getBufferSize() != 0 )
        out.clearBuffer();
      if( pageContext != null ) pageContext.handlePageException( t );
    } finally {
      // Runs on success and failure alike, so each page context obtained above is handed back to
      // the factory.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
