/*
 * Serializable envelope that pairs an encrypted byte payload with a token string. The payload
 * accessors are protected, so only this package and subclasses read or replace it.
 */
package ch.steph.util.transfer;

import java.io.Serializable;

public class TransferObject implements Serializable
{
	private static final long serialVersionUID = -3232177466073183202L;
	private byte[] transfer;
	private String token;

	/**
	 * Lets subclasses build an empty envelope and fill it later.
	 */
	protected TransferObject()
	{
	}

	public TransferObject(byte[] file, String token)
	{
		this.transfer = file;
		this.token = token;
	}

	protected byte[] getTransfer()
	{
		return transfer;
	}

	protected void setTransfer(byte[] transfer)
	{
		this.transfer = transfer;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

}
