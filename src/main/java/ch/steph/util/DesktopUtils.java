/*
 * Wraps java.awt.Desktop: one method reports whether a system browser can be opened, the other
 * opens a URL in it. Any exception, such as a malformed URI, yields false or is dropped.
 */
package ch.steph.util;

import java.awt.Desktop;
import java.net.URI;

/*
 * Little helper routines for Desktop
 * 
 */
public class DesktopUtils {
    
    public static boolean systemBrowserAvailable() {
        try {
            if (Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE) == false)
                return false;
        } catch (Exception e) {
        	return false;            
        }
        return true;
    }
    
    public static void callSystemBrowserAvailable(String url) {
        try {
        	Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
        	return;            
        }
    }
}
