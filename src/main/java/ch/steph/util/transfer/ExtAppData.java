/*
 * Plain mutable holder for a user name, a patient, a case file name and a PNG picture as raw
 * bytes, with one getter and setter per field.
 */
package ch.steph.util.transfer;

public class ExtAppData
{
	private String jrepUser;
	private String patient;
	private String caseFileName;
	private byte[] casePicturePng;

	public String getJrepUser()
	{
		return jrepUser;
	}

	public void setJrepUser(String jrepUser)
	{
		this.jrepUser = jrepUser;
	}

	public String getPatient()
	{
		return patient;
	}

	public void setPatient(String patient)
	{
		this.patient = patient;
	}

	public String getCaseFileName()
	{
		return caseFileName;
	}

	public void setCaseFileName(String caseFileName)
	{
		this.caseFileName = caseFileName;
	}

	/**
	 * Returns the stored array itself, so a caller who changes its bytes also changes this
	 * object's picture.
	 */
	public byte[] getCasePicturePng()
	{
		return casePicturePng;
	}

	public void setCasePicturePng(byte[] casePicturePng)
	{
		this.casePicturePng = casePicturePng;
	}

	@Override
	public String toString()
	{
		// The picture bytes are left out of the text, so only the three strings appear.
		return "ExtAppData [jrepUser=" + jrepUser + ", patient=" + patient + ", caseFileName=" + caseFileName + "]";
	}

}
