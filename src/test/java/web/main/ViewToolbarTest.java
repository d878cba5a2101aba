/*
 * Requests the viewtoolbar page for several view types and checks which view it opens on, its
 * title, tabs and links, and that the help script and help page it points to exist.
 */
package web.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ViewToolbarTest extends WebAppTest {

    @Test
    public void wsdlViewShowsItsDisplayTab() throws Exception {
        // The title joins the product name from ProductInfo, "Tide", to the name of the view.
        String html = get( "/main/viewtoolbar?type=wsdl");
        assertTrue( html.contains( "Tide - WSDL View"));
        assertTrue( html.contains( "select(document.getElementById(\"displayWsdl\"));"));
        assertTrue( html.contains( "<td id=\"displayWsdl\" class=\"tab\""));
        assertTrue( html.contains( "<span class=\"currentViewLabel\">WSDL View</span>"));
        assertTrue( html.contains( "<a href=\"/main/msgview\" target=\"_top\">"));
        assertFalse( html.contains( "importWsdl"));
    }

    @Test
    public void unlicensedViewsFallBackToTheMessageView() throws Exception {
        // No type, "user" and "svc" must all produce the message view, with no live view, admin
        // pages, logout, swizzler or evaluation text.
        String[] types = { "", "?type=user", "?type=svc" };
        for (int i = 0; i < types.length; i++) {
            String html = get( "/main/viewtoolbar" + types[i]);
            assertTrue( html.contains( "Tide - Message View"));
            assertTrue( html.contains( "select(document.getElementById(\"logView\"));"));
            assertTrue( html.contains( "<td id=\"logView\" class=\"tab\""));
            assertFalse( html.contains( "liveView"));
            assertFalse( html.contains( "/admin/"));
            assertFalse( html.contains( "Logout"));
            assertFalse( html.contains( "URL Swizzler"));
            assertFalse( html.contains( "evaluation"));
        }
    }

    @Test
    public void helpLinksOpenTheirSections() throws Exception {
        // The Help link carries Help.getLink("general"), so help.html must hold an element with
        // that id, and also the msgview.message one that the message page links to.
        assertTrue( get( "/main/viewtoolbar").contains( "onclick=\"help('/misc/help.html#general')\">Help</a>"));
        assertTrue( get( "/misc/help.js").contains( "function help(link)"));
        String help = get( "/misc/help.html");
        assertTrue( help.contains( "id=\"general\""));
        assertTrue( help.contains( "id=\"msgview.message\""));
    }
}
