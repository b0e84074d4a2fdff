package ch.steph.repmodel;

import ch.steph.util.Constants;
import ch.steph.util.FileLn;
import ch.steph.util.FileLnProcedures;
import ch.steph.util.FsetJEditorPane;
import ch.steph.util.Log;
import ch.steph.util.WaitMonitor;

import java.net.URL;

import javax.swing.text.Document;

/**
 * Ability to get the Content of an URL Document.
 *
 *
 */
public class GetDocumentText
{
	/**
	 * Set while the editor pane loads asynchronously; getDocumentText blocks until documentLoaded
	 * clears it.
	 */
	private boolean loadingPage = false;
	private WaitMonitor waitMonitor = new WaitMonitor();
	private FsetJEditorPane fsetPane = null;
	private String resultText = "";

	/**
	 * Reads the URL and detects if it is HTM or REP.
	 *
	 * @param url the Url of the Document (HTM or REP or ...)
	 */
	public GetDocumentText(URL url)
	{
		if (url == null)
		{
			Log.write(5, this.getClass().getName(), "url is null");
			return;
		}
		String filename = url.getFile();

		if (Constants.isKnownHtmFile(filename) || Constants.isKnownRtfFile(filename))
		{
			fsetPane = new FsetJEditorPane();
			fsetPane.setEditable(false);
			// The "page" property change marks the end of loading and wakes any waiting reader.
			fsetPane.addPropertyChangeListener("page", pce -> documentLoaded());
			try
			{
				// Set before setFsetPage so a load that completes at once still clears it in
				// documentLoaded.
				loadingPage = true;
				fsetPane.setFsetPage(url);
			}
			catch (Exception ex)
			{
				Log.write(5, this.getClass().getName(), "Not Loaded: "+ url, ex);
				loadingPage = false;
			}
		}
		else if (filename.endsWith(".rep"))
		{
			StringBuilder buf = new StringBuilder();
			try
			{
				FileLn text = FileLnProcedures.getDiskFileRd(url);
				// the first line is skipped
				if (text.readLn() != null)
				{
					String line = text.readLn();
					while (line != null)
					{
						int index = line.indexOf(';');
						// Text from the first ';' on is dropped; a ';' in column 0 keeps the whole
						// line.
						if (index>0) line = line.substring(0, index);
						buf.append(line);
						buf.append('\n');
						line = text.readLn();
					}
				}
			}
			catch (Exception ex)
			{
				// nothing
			}
			// Read errors are ignored, leaving whatever text was read before the failure.
			resultText = buf.toString();
		}
		else
		{
			StringBuilder buf = new StringBuilder();
			try
			{
				FileLn text = FileLnProcedures.getDiskFileRd(url);
				String line = text.readLn();
				while (line != null)
				{
					buf.append(line);
					buf.append('\n');
					line = text.readLn();
				}
			}
			catch (Exception ex)
			{
				// nothing
			}
			resultText = buf.toString();
		}
	}


	private void documentLoaded()
	{
		loadingPage = false;
		waitMonitor.doNotifyNow();
	}



	/**
	 * get the Text Content in a String, waits while the page is loading
	 *
	 * @return String or empty String
	 */
	public String getDocumentText()
	{
		// Waits only while a page load is pending; the other file types are read fully in the
		// constructor.
		if (loadingPage)
		{
			waitMonitor.doWaitNow();
		}

		if (fsetPane != null)
		{
			// text of the htm document
			Document doc = fsetPane.getDocument();
			if (doc != null)
			{
				try
				{ // getText(offset,length)
					return doc.getText(0, doc.getLength());
				}
				catch (Exception ex)
				{
					Log.write(5, this.getClass().getName(), "searchInActDocument ", ex);
				}
			}
		}
		// Empty when the url was null or nothing could be read.
		return resultText;
	}

	// End class GetDocumentText
}
