/*
 * Turns any serializable object into an encrypted TransferObject and back. Java serialization
 * produces the bytes and the given CryptService encrypts them; decryption reverses both steps in
 * the opposite order. Errors are logged and come back as a null result instead of being thrown.
 */
package ch.steph.util.transfer;

import ch.steph.util.CryptService;
import ch.steph.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TransferService
{
	/**
	 * Protected, so instances come from subclasses such as the client singleton.
	 */
	protected TransferService()
	{
	}

	/**
	 * @param cryptService
	 * @param token
	 * @param object       any Object to serialize
	 * @return TransferObject or null if error - all errors available in log
	 */
	public TransferObject encriptTransferFile(CryptService cryptService, String token, Object object)
	{
		Object rc = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// Closing before toByteArray flushes buffered object data, so the encrypted bytes hold
			// the complete stream.
			oos.close();

			byte[] encriptedData = cryptService.encryptBytes(bos.toByteArray());
			rc = new TransferObject(encriptedData, token);
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "encrypt object ", e);
		}
		// Null when serialization or encryption failed.
		return (TransferObject) rc;
	}

	public Object decriptTransferObject(CryptService cryptService, TransferObject transferObject)
	{
		Object rc = null;
		try
		{
			// A null envelope or a payload that does not decrypt throws here, and the method
			// returns null.
			byte[] data = cryptService.decryptBytes(transferObject.getTransfer());

			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bis);
			// Returns whatever type was serialized; callers cast it themselves.
			rc = ois.readObject();
			ois.close();
		}
		catch (Exception e)
		{
			Log.write(2, "TransferService", "decrypt object ", e);
		}
		return rc;
	}

}
