/*
 * Serializable bean that carries one file for the web transfer: owner fields, name, date, type and
 * the content as a String. Most fields can only be set; only the file name and the data can also
 * be read back.
 */
package ch.steph.util.transfer;

import java.io.Serializable;

/**
 * Eine Datei eines Kunden (Patienten) fuer den Web-Transfer.
 */
public class TransferDataFile implements Serializable
{
	/**
	 * A fixed serial version, so the serialized form keeps its version number while the fields
	 * stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String mandant;
	private String customer;
	private String fileName;
	private long fileDate;
	private String fileType;
	private String data;

	public void setMandant(String mandant)
	{
		this.mandant = mandant;
	}

	public void setCustomer(String customer)
	{
		this.customer = customer;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setFileDate(long fileDate)
	{
		this.fileDate = fileDate;
	}

	public void setFileType(String fileType)
	{
		this.fileType = fileType;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}
}
