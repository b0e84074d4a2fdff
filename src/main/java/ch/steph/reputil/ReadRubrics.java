package ch.steph.reputil;

import ch.steph.repdata.Rubric;

import java.util.List;

/**
 * Interface für das Lesen von Rubriken und Abgabe der Ergebnisse.
 */
public interface ReadRubrics
{
	/**
	 * Returns the rubrics read by the implementation.
	 */
	List<Rubric> getRepEntries();
}
