/*
 * Loads the application icon from the system class path and blocks until it is fully decoded. It
 * returns null when the resource is missing, when loading fails, or when the wait is interrupted.
 */
package ch.steph.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class AppIcon {
	public static final String APP_ICON = "icon/jRep.gif";
	
	private AppIcon() {};
	
	public static Image getIconImage(Component c) {
		try {
			URL icon_url = ClassLoader.getSystemResource(APP_ICON);
			if (icon_url == null)
				return null;
			Image image = Toolkit.getDefaultToolkit().getImage(icon_url);
			MediaTracker mediaTracker = new MediaTracker(c);
			mediaTracker.addImage(image, 0);
			try {
				// Toolkit.getImage loads lazily, so waiting here means the caller gets a fully
				// loaded image.
				mediaTracker.waitForAll();
				return image;
			} catch (InterruptedException e) {
				Log.write(5, AppIcon.class.getName(),
						"getIconImage", e);
				return null;
			}
		} catch (Exception e) {
			Log.write(5, AppIcon.class.getName(), "getIconImage", e);
			return null;
		}
	}
}
