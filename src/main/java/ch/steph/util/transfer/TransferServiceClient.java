/*
 * Builds encrypted request strings for a remote service. Each method fills a string array with an
 * action name, the user, a password or patient name, a hex timestamp and action-specific values.
 * FileCsv joins that array into one CSV line, and CryptBase64Service encrypts the line into the
 * returned string. The two upload methods first serialize a TransferDataFile holding a CSV file's
 * content and add it as zipped hex. One instance is created on first use and shared; any failure
 * is logged and the method returns null.
 */
package ch.steph.util.transfer;

import ch.steph.repform.FormUtil;
import ch.steph.reputil.PatientUtil;
import ch.steph.util.CryptBase64Service;
import ch.steph.util.FileCsv;
import ch.steph.util.GetDataFile;
import ch.steph.util.Log;
import ch.steph.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;

public class TransferServiceClient extends TransferService
{
	private static TransferServiceClient instance;

	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static TransferServiceClient instance()
	{
		if(instance == null)
			instance = new TransferServiceClient();
		return instance;
	}
	/**
	 * get an instance to be instance()
	 */
	protected TransferServiceClient()
	{
	}

	/**
	 * try to log in
	 * @param user
	 * @param password
	 * @return jData as string
	 */
	public String validateCredentialsAction(String user, String password)
	{
		String rc = null;
		try
		{
			// Slot order is the request layout shared by all methods: 0 action name, 1 user, 2
			// password, 3 current time in milliseconds as hex, e.g. 1700000000000 ms gives
			// 18bcfe56800.
			String[] csvString = new String[4];
			csvString[0] = "validateCredentials";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());

			// The joined CSV line is encrypted as a whole, so the receiver must decrypt before it
			// can read the action name.
			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare validateCredentials ", e);
		}
		return rc;
	}

	/**
	 * @param mandant
	 * @param customer
	 * @param fileName
	 * @return jData as string
	 */
	public String prepareGetCsvFileAction(String user, String password, String mandant, String customer, String fileName)
	{
		String rc = null;
		try
		{
			// After the common four slots, slots 4 to 6 carry mandant, customer and the file name
			// to fetch.
			String[] csvString = new String[7];
			csvString[0] = "getCsvFile";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = mandant;
			csvString[5] = customer;
			csvString[6] = fileName;

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getCsvFile ", e);
		}
		return rc;
	}

	public String prepareGetAllCustomers(String user, String password, String mandant)
	{
		String rc = null;
		try
		{
			// Only slot 4 carries the mandant; the later slots are left unset in the array given
			// to changeArrayToCSV.
			String[] csvString = new String[7];
			csvString[0] = "getAllCustomers";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = mandant;

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getAllCustomers ", e);
		}
		return rc;
	}

	public String prepareGetAllCustomerCsvFiles(String user, String password, String mandant, String customer)
	{
		String rc = null;
		try
		{
			// Slots 4 and 5 carry mandant and customer; slot 6 is left unset.
			String[] csvString = new String[7];
			csvString[0] = "getAllCustomerCsvFiles";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = mandant;
			csvString[5] = customer;

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getAllCustomerCsvFiles ", e);
		}
		return rc;
	}

	/**
	 * try to delete a csv file of the customer
	 * 
	 * @param user
	 * @param password
	 * @param mandant
	 * @param customer
	 * @param fileName
	 * @return jData as string
	 */
	public String prepareDeleteCsvFileAction(String user, String password, String mandant, String customer, String fileName)
	{
		String rc = null;
		try
		{
			// Same layout as prepareGetCsvFileAction; only the action name in slot 0 differs.
			String[] csvString = new String[7];
			csvString[0] = "deleteCsvFile";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = mandant;
			csvString[5] = customer;
			csvString[6] = fileName;

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getCsvFile ", e);
		}
		return rc;
	}

	/**
	 * try to delete the customer
	 * 
	 * @param user
	 * @param password
	 * @param mandant
	 * @param customer
	 * @return jData as string
	 */
	public String prepareDeletePatAction(String user, String password, String mandant, String customer)
	{
		String rc = null;
		try
		{
			// The customer in slot 5 names the record to delete; slot 6 is left unset.
			String[] csvString = new String[7];
			csvString[0] = "deleteCustomer";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = mandant;
			csvString[5] = customer;

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getCsvFile ", e);
		}
		return rc;
	}

	public String preparePutFileAction(String user, String password, String mandant, String customer, String fileName, String fileType,
			URL localFile)
	{
		String rc = null;
		try
		{
			// Wraps the file content with its metadata; the file date is the current time, not the
			// file's own timestamp.
			TransferDataFile transferDataFile = new TransferDataFile();
			transferDataFile.setMandant(mandant);
			transferDataFile.setCustomer(customer);
			transferDataFile.setFileName(fileName);
			transferDataFile.setFileDate(new Date().getTime());
			transferDataFile.setFileType(fileType);
			// Reads the file at the URL as CSV and stores its whole content as one string.
			FileCsv fileRead = GetDataFile.getCsvFileRd(localFile);
			transferDataFile.setData(fileRead.getDataAsString());

			// make Object to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Serializing the whole TransferDataFile means the receiver needs a compatible class
			// to read it back.
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(transferDataFile);
			oos.close();

			// get zipped hex
			String zipFileData = ZipUtil.bytesToZipHex(bos.toByteArray());

			// set servlet parameters
			String[] csvString = new String[7];
			csvString[0] = "putCsvFile";
			csvString[1] = user;
			csvString[2] = password;
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = mandant;
			csvString[5] = customer;
			// Slot 6 holds the zipped hex payload, so the file name travels only inside the
			// serialized object.
			csvString[6] = zipFileData;

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getCsvFile ", e);
		}
		return rc;
	}

	public String prepareGetLinkSendForm(String user, String mandant, String formFileName)
	{
		String rc = null;
		try
		{
			// Packs the data like preparePutFileAction, but the metadata comes from the current
			// patient: the customer is the patient name, the file name is the active patient
			// directory, and the file type is empty.
			TransferDataFile transferDataFile = new TransferDataFile();
			transferDataFile.setMandant(mandant);
			transferDataFile.setCustomer(PatientUtil.getPatientName());
			transferDataFile.setFileName(PatientUtil.getActPatDir());
			transferDataFile.setFileDate(new Date().getTime());
			transferDataFile.setFileType("");
			// Reads the HTML form resolved from formFileName instead of a URL given by the caller.
			FileCsv fileRead = GetDataFile.getCsvFileRd(FormUtil.getHtmlFormName(formFileName));
			transferDataFile.setData(fileRead.getDataAsString());

			// make Object to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(transferDataFile);
			oos.close();

			// get zipped hex
			String zipFileData = ZipUtil.bytesToZipHex(bos.toByteArray());

			// set servlet parameters
			String[] csvString = new String[7];
			csvString[0] = "putFormGetKey";
			csvString[1] = user;
			// Slot 2 carries the patient name instead of a password, slot 4 the form name and slot
			// 5 the zipped form; slot 6 stays unset.
			csvString[2] = PatientUtil.getPatientName();
			csvString[3] = Long.toHexString(new Date().getTime());
			csvString[4] = formFileName;
			csvString[5] = zipFileData;  /* the html file as zipped hex */

			String strJsonData = new FileCsv().changeArrayToCSV(csvString);
			CryptBase64Service crypt = CryptBase64Service.getInstance("CRYPT_KEY_PLACEHOLDER");
			rc = crypt.encryptAsString(strJsonData);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "prepare getCsvFile ", e);
		}
		return rc;

	}
}
