/*
 * Checks FileSyncher on folders made in a JUnit TemporaryFolder, which is new for each test and
 * deleted after it. The helper syncher builds a synchronizer over the roots in the order given,
 * runs one full synchronize and returns it. In the tests the roots go in pairs, and masterSlave
 * set makes the first root of a pair the master. After the first run, tests hand single changed or
 * deleted files to checkFile and checkDeleteFile.
 */
package ch.steph.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data backup's synchronizer (FileSynch) on folders of its own. */
public class FileSyncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder(String name) {
		File f = new File(tmp.getRoot(), name);
		f.mkdirs();
		return f;
	}

	private static File write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * Roots are given as pairs, each root followed by its partner; ignored may be null for no
	 * ignored names.
	 */
	private static FileSyncher syncher(boolean masterSlave, String[] ignored, File... roots) {
		String[] paths = new String[roots.length];
		for (int i = 0; i < roots.length; i++) {
			paths[i] = roots[i].getPath();
		}
		FileSyncher syncher = new FileSyncher(masterSlave, true, paths, ignored);
		syncher.synchronize();
		return syncher;
	}

	@Test
	public void changeAndDeleteGoToTheBackupOfTheirOwnFolder() throws Exception {
		File pat = folder("Patients"), pat2 = folder("Patients2");
		File backup0 = folder("backup/PatientDir0"), backup1 = folder("backup/PatientDir1");
		FileSyncher syncher = syncher(false, null, pat, backup0, pat2, backup1);

		File written = write(pat2, "case.rep", "V03;Bell");
		// checkFile takes the file as a URL from nameToUrl, while checkDeleteFile takes a plain
		// path.
		syncher.checkFile(FileProcedures.nameToUrl(written.getPath()));
		assertTrue(new File(backup1, "case.rep").exists());
		// Patients2 begins with the text Patients, so its change must go to PatientDir1 and not to
		// PatientDir0 with the 2 added.
		assertFalse(new File(tmp.getRoot(), "backup/PatientDir02").exists());
		written.delete();
		syncher.checkDeleteFile(written.getPath());
		assertFalse(new File(backup1, "case.rep").exists());

		// a folder below the root that repeats the root's path
		File deep = new File(pat, "copy" + pat.getPath());
		written = write(deep, "case.rep", "V03;Bry");
		syncher.checkFile(FileProcedures.nameToUrl(written.getPath()));
		assertTrue(new File(backup0, "copy" + pat.getPath() + "/case.rep").exists());
	}

	@Test
	public void slaveChangedOrDeletedLeavesTheMaster() throws Exception {
		File master = folder("master"), slave = folder("slave");
		write(master, "case.rep", "V03;Bell");
		FileSyncher syncher = syncher(true, null, master, slave);
		File copy = new File(slave, "case.rep");
		assertTrue(copy.exists());

		Files.writeString(copy.toPath(), "V03;Bry");
		// Dated ten seconds ahead, so the slave copy counts as newer than the master.
		copy.setLastModified(System.currentTimeMillis() + 10000);
		syncher.checkFile(FileProcedures.nameToUrl(copy.getPath()));
		copy.delete();
		syncher.checkDeleteFile(copy.getPath());
		// Neither the newer slave copy nor its deletion reaches the master.
		assertEquals("V03;Bell", Files.readString(new File(master, "case.rep").toPath()));
	}

	@Test
	public void ignoredNamesAreNeitherDeletedNorEntered() throws Exception {
		File a = folder("a"), b = folder("b");
		String[] ignored = {"local.txt", "cache"};
		syncher(false, ignored, a, b);
		// after a run both roots hold the same date, so b's extra entries would be deleted
		write(b, "local.txt", "b only");
		write(new File(a, "cache"), "x.tmp", "a only");
		new File(b, "cache").mkdirs();
		syncher(false, ignored, a, b);
		assertTrue(new File(b, "local.txt").exists());
		// The ignored folder is not copied into b either, so x.tmp stays out.
		assertFalse(new File(b, "cache/x.tmp").exists());
	}

	@Test
	public void rootThatCannotBeMadeSkipsOnlyItsPair() throws Exception {
		// A root below a plain file cannot be made as a folder.
		File file = write(tmp.getRoot(), "file.txt", "");
		File a = folder("a"), c = folder("c");
		write(a, "case.rep", "V03;Bell");
		syncher(false, null, new File(file, "sub"), folder("b"), a, c);
		// The first pair fails, yet the second pair is still synchronized.
		assertTrue(new File(c, "case.rep").exists());
	}
}
