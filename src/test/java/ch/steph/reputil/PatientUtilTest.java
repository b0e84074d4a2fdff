/*
 * Tests PatientUtil and NoteUtil on a patient folder Auswertungen-test/Anna TEST under the working
 * directory. Before each test the folder is emptied, eight files with chosen names and extensions
 * are written, and the folder is set as the active patient directory. The static methods under
 * test then read that directory. The tests check which files the case list takes, that deleting a
 * form also removes its answers, and that note and consultation templates fill in the patient name
 * and date fields.
 */
package ch.steph.reputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ch.steph.util.ShowListEntry;

public class PatientUtilTest {
	private File dir;

	@Before
	public void patientFolder() throws Exception {
		dir = new File("Auswertungen-test/Anna TEST").getAbsoluteFile();
		dir.mkdirs();
		// Clears what earlier runs left, so each test starts with exactly the eight files written
		// below.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		for (String name : new String[] {"first.rep", "Anamnese.repp", "Anamnese.repa", "visit.htm",
				"2026-01-02 Consultation.rtf", "lab.pdf", "Notiz.rtf", "photo.jpg"}) {
			// Each file holds one byte; the tests look only at names and existence.
			Files.write(new File(dir, name).toPath(), "x".getBytes(StandardCharsets.ISO_8859_1));
		}
		// The PatientUtil calls below take no folder argument, so the active directory must be set
		// before them.
		PatientUtil.setActPatDir(dir.getPath());
	}

	/**
	 * Sorting in natural String order makes the comparison independent of listing order:
	 * "2026-01-02 Consultation.rtf" sorts before "Anamnese.repp", which sorts before "first.rep",
	 * then "lab.pdf" and "visit.htm".
	 */
	private static List<String> names(List<ShowListEntry> entries) {
		List<String> names = new ArrayList<>();
		for (ShowListEntry e : entries) {
			names.add(e.getFilename());
		}
		names.sort(null);
		return names;
	}

	@Test
	public void caseListHoldsCasesFormsAndConsultations() {
		// With true the dated consultation, the .repp form, the .rep case, the .pdf and the .htm
		// are expected, but not the .repa answers, Notiz.rtf or photo.jpg; with false only the
		// .rep case stays.
		assertEquals(List.of("2026-01-02 Consultation.rtf", "Anamnese.repp", "first.rep", "lab.pdf", "visit.htm"),
				names(PatientUtil.getActualizedCaseList(true)));
		assertEquals(List.of("first.rep"), names(PatientUtil.getActualizedCaseList(false)));
	}

	@Test
	public void deletingAFormAlsoDeletesItsAnswers() {
		// deleteCase takes a list entry, not a name, so the form's entry is picked out of the case
		// list by file name.
		for (ShowListEntry e : PatientUtil.getActualizedCaseList(true)) {
			if (e.getFilename().equals("Anamnese.repp")) {
				PatientUtil.deleteCase(e);
			}
		}
		assertFalse(new File(dir, "Anamnese.repp").exists());
		// The answers file shares the form's base name and must go with it, while the unrelated
		// case first.rep is kept.
		assertFalse(new File(dir, "Anamnese.repa").exists());
		assertTrue(new File(dir, "first.rep").exists());
	}

	@Test
	public void noteAndConsultationAreMadeFromTheTemplates() throws Exception {
		// Deleting the note from the setup makes generateNote create it from the template.
		new File(dir, "Notiz.rtf").delete();
		NoteUtil.generateNote(dir.getPath(), "Notiz.rtf");
		NoteUtil.generateConsultation("Anna TEST", dir.getPath(), "2026-12-12 Consultation.rtf");
		String note = Files.readString(new File(dir, "Notiz.rtf").toPath(), StandardCharsets.ISO_8859_1);
		String consult = Files.readString(new File(dir, "2026-12-12 Consultation.rtf").toPath(), StandardCharsets.ISO_8859_1);
		// generateNote gets only the folder and file name, yet the note must carry Anna TEST,
		// which is the folder's name, and have its [DATE] field filled.
		assertTrue(note.startsWith("{\\rtf1") && note.contains("Anna TEST") && !note.contains("[DATE]"));
		assertTrue(consult.contains("Anna TEST") && !consult.contains("[DATETIME]") && !consult.contains("[DAYS]"));
	}
}
