/*
 * Wraps one BufferedImage so it can go onto the system clipboard in the single image flavor, and
 * can also encode the same image as PNG bytes. Clipboard code calls isDataFlavorSupported or
 * getTransferData; getPng works on its own and needs no clipboard.
 */
package ch.steph.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Ein Bild fuer die Zwischenablage, auch als PNG-Bytes.
 */
public class ImageTransferable implements Transferable
{
	private final BufferedImage image;

	public ImageTransferable(BufferedImage image)
	{
		this.image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Any flavor but imageFlavor, null included, is refused here, so callers never get the
		// image under another flavor.
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return image;
	}

	/**
	 * Encodes the image anew into an in-memory buffer on each call.
	 */
	public byte[] getPng() throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bos);
		return bos.toByteArray();
	}
}
