package ch.steph.rep;

/**
 * Zum Setzen der Medikamentenliste in den TextDokumenten
 * 
 */
public interface MultiTxtSetter
{

	/**
	 * Medika zu allen Fenstern setzen, die dies wollen
	 */
	void setNewMedica(String[] medica, String[] rubrKeys, int[] starsArr, int[] folderid, int actFolder, int[] syncs, int[] caseSizes, int sizeIndex);

	/**
	 * alle Fenster aktivieren
	 */
	void activateWindows();

	/**
	 * Counterpart to activateWindows, applied to every window.
	 */
	void closeWindows();

}
