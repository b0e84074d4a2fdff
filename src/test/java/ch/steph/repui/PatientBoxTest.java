/*
 * Opens a patient in the PatientBox and checks that choosing a PDF in the patient folder shows it
 * without changing the case. It also checks that an image with alpha can be saved as JPEG. The PDF
 * is built in memory with the byte offsets its cross reference table needs.
 */
package ch.steph.repui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ch.steph.apputil.User;
import ch.steph.repdata.RepDataPool;
import ch.steph.reputil.PatientUtil;

/** Patients in the PatientBox of the main window. */
public class PatientBoxTest {

	/** a one page PDF with a valid cross reference table */
	static byte[] pdf() {
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>"};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Entry 0 is the free head of the table; the "0 4" subsection covers it and the three
		// objects.
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
		for (int i = 0; i < objects.length; i++) {
			// Each entry records the byte offset where its object starts, padded to ten digits;
			// the header is 9 bytes, so object 1 gets "0000000009".
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.writeBytes(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.US_ASCII));
		}
		// startxref must point at the "xref" keyword, which begins right after the last object.
		int start = out.size();
		out.writeBytes((xref + "trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
				.getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	@Test
	public void pdfConsultationShowsInTheBoxAndLeavesTheCase() throws Exception {
		RepMainFrame frame = App.start();
		App.edt(() -> frame.selectRubricAction(RepDataPool.getInstance().getRepFile(1).getRubricWithKey("EX 10024")));
		User.instance().getCaseResult().setChanged(false);
		// Taken now, so it can be compared with the count after the PDF is chosen.
		int rubrics = User.instance().getCaseResult().getResultCount();
		App.edt(() -> frame.patientAction());
		PatientBox box = App.frame(PatientBox.class);
		App.edt(() -> box.addNewPatient("Paula PDF"));
		Files.write(new File(PatientUtil.getActPatDir(), "lab.pdf").toPath(), pdf());
		// Selecting the patient again after the file is written, so the folder is read with
		// lab.pdf in it.
		App.edt(() -> box.selectPatient());
		App.edt(() -> {
			// Both calls run in one event-thread task.
			box.caseSelectionChanged();
			box.selectCase();
		});
		App.idle();
		// An unchanged count shows that choosing the PDF did not replace the open case.
		assertEquals(rubrics, User.instance().getCaseResult().getResultCount());
		assertTrue(box.notePanel.pdfController != null);
		App.edt(() -> box.closeAction());
	}

	@Test
	public void pictureWithAlphaIsSavedAsJpeg() throws Exception {
		java.awt.image.BufferedImage clip = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		File file = new File("clipboard-picture.jpg");
		file.delete();
		// A 40×30 image lies within 800×600, so the width read back stays 40.
		assertTrue(ch.steph.util.IconUtil.saveReduced(clip, 800, 600, file.getPath()));
		assertEquals(40, javax.imageio.ImageIO.read(file).getWidth());
	}
}
