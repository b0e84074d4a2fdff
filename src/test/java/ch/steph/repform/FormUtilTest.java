/*
 * Builds a new form through FormUtil's static state, saves it, and generates the HTML twice, once
 * in each column layout, checking the line count, the rubric row and the markup.
 */
package ch.steph.repform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ch.steph.repdata.RepDataPool;

public class FormUtilTest {

	@Test
	public void builtFormIsSavedAndMadeIntoHtml() throws Exception {
		// Files left from an earlier run are deleted, so addForm creates the form anew.
		new File(FormUtil.getFormDir(), "Built.jform").delete();
		new File(FormUtil.getFormDir(), "Built.htm").delete();
		assertEquals("Built", FormUtil.addForm("Built"));
		// title, header title and text come from FormNew.jform, then the empty last line
		assertEquals(4, FormUtil.getActualizedLineList().size());
		// Inserting at positions 3 and 4 adds two lines, which gives the count of 6 checked below.
		FormUtil.addLine(3, FormElement.SectionTitle);
		FormUtil.addRubric(4, RepDataPool.getInstance().getRepFile(1).getRubricWithKey("EX 10008"));
		FormUtil.writeActFormToFile();
		assertEquals(6, FormUtil.getActualizedLineList().size());
		FormUtil.generateHtmlFromActForm(false, 1);
		String html = Files.readString(new File(FormUtil.getFormDir(), "Built.htm").toPath(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<title>Built</title>"));
		assertTrue(html.contains("<td>Head, pain, forehead</td>"));
		assertTrue(html.contains("name='in-EX 10008' checked"));
		assertTrue(html.contains("name='do-EX 10008' checked"));
		assertTrue(html.contains("<!-- jRepTag: Hidden -->"));
		assertTrue(FormUtil.getActualizedFormList().contains("Built"));
		// with the opposite columns, a row has seven cells
		FormUtil.generateHtmlFromActForm(true, 1);
		html = Files.readString(new File(FormUtil.getFormDir(), "Built.htm").toPath(), StandardCharsets.UTF_8);
		int rubric = html.indexOf("<td>Head, pain, forehead</td>");
		// The row runs from the last "<tr>" before the rubric cell to the next "</tr>". Splitting
		// on "<td" gives one piece more than there are cells, e.g. "<tr><td>a</td><td>b</td>"
		// gives three pieces and two cells.
		String row = html.substring(html.lastIndexOf("<tr>", rubric), html.indexOf("</tr>", rubric));
		assertEquals(7, row.split("<td").length - 1);
	}
}
