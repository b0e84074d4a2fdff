/*
 * Loads images as Swing icons or BufferedImages from the classpath or from a URL, scales them down
 * to fit a maximum box while keeping the aspect ratio, and writes reduced copies to files.
 * getImageIcon and getImageIconExtern block on a MediaTracker until loading ends, so the ImageIcon
 * they return is already loaded. downsizeImage and saveReduced both scale through
 * downsizeBufferedImage. No exception reaches the caller: failures are logged through Log.write
 * and give null or false.
 */
package ch.steph.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Helping icon stuff
 *
 */
public class IconUtil {
    /**
     * Paths here are resolved on the classpath by getImageIcon, so they are relative to a
     * classpath root and have no leading slash.
     */
    public static final String APP_ICON_SMALL = "icon/jRepSmall.gif";
    public static final String START_ICON     = "icon/start.jpg";
    public static final String PROG1_ICON     = "icon/prog1.jpg";
    public static final String PROG2_ICON     = "icon/prog2.jpg";
    public static final String PROG3_ICON     = "icon/prog3.jpg";
    public static final String PROG4_ICON     = "icon/prog4.jpg";
    public static final String ICON_INPUT 		= "icon/1.gif";
    public static final String ICON_RUBRIC 		= "icon/2.gif";
    public static final String ICON_CASE 			= "icon/3.gif";
    public static final String ICON_CASE_RO   = "icon/3-2.gif";
    public static final String ICON_MM 				= "icon/4.gif";

   

    /**
     * find the file - and load it as an ImageIcon
     * @param name filename of Icon
     * @return the loaded Image
     */
    public static ImageIcon getImageIcon(Component comp, String name) {
        ImageIcon icon = null;

        try {
            // Looks the name up through the system class loader; an unknown name gives null, and
            // the method then returns a null icon.
            URL imageURL = ClassLoader.getSystemResource(name);
            if (imageURL != null) {
                Image image = Toolkit.getDefaultToolkit().getImage(imageURL);

                // The tracker needs a component; waitForAll blocks the calling thread until
                // loading of the image with ID 0 has finished.
                MediaTracker mediaTracker = new MediaTracker(comp);
                mediaTracker.addImage(image, 0);
                try {
                    mediaTracker.waitForAll();
                    icon = new ImageIcon(image);
                } catch (InterruptedException e) {
                	Log.write(5, IconUtil.class.getName(), "getImageIcon", e);
                }
            }
        } catch (Exception e) {
        	Log.write(5, IconUtil.class.getName(), "getImageIcon", e);
        }

        return icon;
    }  

    
    /**
     * Same as getImageIcon, except the image comes from a URL the caller supplies; a null URL
     * returns null at once.
     */
    public static ImageIcon getImageIconExtern(Component comp, URL url) {
        ImageIcon icon = null;

        try {
            if (url != null) {
                Image image = Toolkit.getDefaultToolkit().getImage(url);

                MediaTracker mediaTracker = new MediaTracker(comp);
                mediaTracker.addImage(image, 0);
                try {
                    mediaTracker.waitForAll();
                    icon = new ImageIcon(image);
                } catch (InterruptedException e) {
                	Log.write(5, IconUtil.class.getName(), "getImageIconExtern", e);
                }
            }
        } catch (Exception e) {
        	Log.write(5, IconUtil.class.getName(), "getImageIconExtern", e);
        }

        return icon;
    }  

    public static BufferedImage getBufferedImageExtern(URL url) {
    	BufferedImage image = null;

    	try {
    		if (url != null) {
    			try {
    				// ImageIO.read returns null when no registered reader can decode the data, so
    				// a null result does not always mean an exception was logged.
    				image = ImageIO.read(url);
    			} catch (Exception e) {
    				Log.write(4, IconUtil.class.getName(), "getBufferedImageExtern", e);
    			}
    		}
    	} catch (Exception e) {
    		Log.write(5, IconUtil.class.getName(), "getImageIconExtern", e);
    	}

    	return image;
    }  

    /**
     * Returns null for a null image; otherwise wraps the possibly downsized image in an icon.
     */
    public static ImageIcon downsizeImage(BufferedImage image, int max_out_x, int max_out_y) {
    	if (image != null) {
    		BufferedImage bi = downsizeBufferedImage(image, max_out_x, max_out_y);
    		return new ImageIcon(bi);
    	}
    	return null;
    }

    /**
     * Shrinks only and never enlarges. For example, 1000x2000 fitted into 800x600: the width step
     * gives fak 1.25, so 800x1600; the height step gives fak about 2.667, so 300x600. An image
     * that already fits is returned as the same instance.
     */
    public static BufferedImage downsizeBufferedImage(BufferedImage image, int max_out_x, int max_out_y) {
    	if (image != null) {    		
    		int in_x = image.getWidth();
    		int out_x = in_x;
    		int in_y = image.getHeight();
    		int out_y = in_y;
    		boolean doScale = false;
    		if (in_x > max_out_x) {
    			float fak = ((float)in_x) / max_out_x;
    			out_x = max_out_x;
    			// intValue truncates, so 1001 / 2.5 = 400.4 becomes 400.
    			out_y = (new Float(in_y / fak)).intValue();
    			doScale = true;
    		}
    		// Tests out_y, not in_y, so the height left over from the width step is used.
    		if (out_y > max_out_y) {
    			float fak = ((float)out_y) / max_out_y;
    			out_y = max_out_y;
    			out_x = (new Float(out_x / fak)).intValue();
    			doScale = true;
    		}
    		if (doScale) {
    			// The scaled copy is TYPE_INT_RGB, so any alpha channel of the source is dropped
    			// here.
    			BufferedImage resImg = new BufferedImage(out_x, out_y, BufferedImage.TYPE_INT_RGB);
    			Graphics2D bg = resImg.createGraphics();
    			bg.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
    					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    			bg.setRenderingHint(RenderingHints.KEY_RENDERING,
    					RenderingHints.VALUE_RENDER_QUALITY);
    			bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
    					RenderingHints.VALUE_ANTIALIAS_ON);
    			bg.drawImage(image, 0, 0, out_x, out_y, null);
    			return resImg;    		
    		}    		
    	}
    	return image;
    }


    public static boolean saveReduced(BufferedImage image, int max_out_x, int max_out_y, String filename) {
    	try {
    		// The format is taken from the last three characters of the name: "photo.png" gives
    		// "png".
    		String extension = filename.substring(filename.length() - 3);
    		// A null image makes the next line throw; the catch below logs it and returns false.
    		BufferedImage reduced = downsizeBufferedImage(image, max_out_x, max_out_y);
    		// JPEG has no alpha channel: ImageIO writes such an image only from an RGB copy.
    		if (reduced.getColorModel().hasAlpha() && extension.equalsIgnoreCase("jpg")) {
    			BufferedImage rgb = new BufferedImage(reduced.getWidth(), reduced.getHeight(), BufferedImage.TYPE_INT_RGB);
    			rgb.createGraphics().drawImage(reduced, 0, 0, null);
    			reduced = rgb;
    		}
    		// ImageIO.write returns false when no writer exists for that format.
    		return ImageIO.write(reduced, extension, FileProcedures.getFile(filename));
    	} catch (Exception e) {
    		Log.write(4, IconUtil.class.getName(), "problem save image: ", e);
    		return false;
    	}
    }
	
}
