/*
 * Checks how the two spread creators turn an OPF spine into spread indexes, building each input
 * OPF in a JUnit temporary folder. The opf helper writes a minimal package whose spine holds the
 * given itemref attributes, and pages fills it with plain numbered ids. SpreadJsonCreator2 is
 * checked through main over a folder tree and through getJson on one file. SpreadJsonCreator is
 * checked through createJson and getOPF, whose result is read back from its static opfFile.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpreadJsonCreatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Writes an OPF whose spine holds one itemref per attribute string, e.g. idref="game1" gameid="g1".
	private File opf(File file, String... itemrefs) throws Exception {
		StringBuilder spine = new StringBuilder();
		for (String attrs : itemrefs) {
			spine.append("<itemref ").append(attrs).append("/>");
		}
		// Creates missing parents so nested paths such as series/vol2/OEBPS exist before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package><spine>" + spine
				+ "</spine></package>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private File pages(File file, int count) throws Exception {
		String[] itemrefs = new String[count];
		for (int i = 0; i < count; i++) {
			// Ids run p0 to p(count-1), so a count of 0 gives an empty spine.
			itemrefs[i] = "idref=\"p" + i + "\"";
		}
		return opf(file, itemrefs);
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void mainWritesAnIndexForEveryContentOpfBelowTheFolder() throws Exception {
		// Canonical root, so the expected paths are built from the same path that main receives.
		File root = tmp.getRoot().getCanonicalFile();
		File book1 = opf(new File(root, "book1/content.opf"), "idref=\"cover\"", "idref=\"page_1\"", "idref=\"page_2\"",
				"idref=\"back\"").getParentFile();
		File book2 = opf(new File(root, "series/vol2/OEBPS/content.opf"), "idref=\"c\"", "idref=\"p1\"", "idref=\"bc\"")
				.getParentFile();
		// Named other.opf rather than content.opf; the size check of 2 below shows it is not
		// indexed.
		opf(new File(root, "series/other.opf"), "idref=\"x\"");

		SpreadJsonCreator2.main(new String[] { root.getPath() });

		// Underscores are dropped from ids, cover and back stand alone, and the two pages share
		// spread 1.
		assertEquals("spreads:{\"0\":[\"cover\"],\"1\":[\"page1\",\"page2\"],\"2\":[\"back\"]}",
				read(new File(book1.getPath() + "\\spread_index\\spread-index.json")));
		assertEquals("spreads:{\"0\":[\"c\"],\"1\":[\"p1\"],\"2\":[\"bc\"]}",
				read(new File(book2.getPath() + "\\spread_index\\spread-index.json")));
		// list is static and holds one entry per content.opf found.
		assertEquals(2, SpreadJsonCreator2.list.size());
	}

	@Test
	public void getJsonPairsPagesAndGivesGamesTheirOwnSpread() throws Exception {
		File book = opf(tmp.newFile("content.opf"), "idref=\"cover\"", "idref=\"page_1\"", "idref=\"page_2\"",
				"idref=\"game1\" gameid=\"g1\"", "idref=\"page_3\"", "idref=\"game\" gameid=\"g2\"", "idref=\"gameX\"",
				"idref=\"page_5\"", "idref=\"game\"", "idref=\"page_4\"", "idref=\"back\"");

		// Each game item is a spread of its own with its gameid, or no-gameid when that attribute
		// is absent.
		assertEquals("spreads:{\"0\":[\"cover\"],\"1\":[\"page1\",\"page2\"],\"2\":[\"g1\"],\"3\":[\"page3\"],\n"
				+ "\"4\":[\"g2\"],\"5\":[\"no-gameid\"],\"6\":[\"page5\"],\n\"7\":[\"no-gameid\"],\"8\":[\"page4\"],"
				+ "\"9\":[\"back\"]}", SpreadJsonCreator2.getJson(book));
	}

	@Test
	public void createJsonNumbersSpreadsByPosition() throws Exception {
		// With 6 items, index 0 is alone, then 1-2 and 3-4 pair and 5 is alone; with 7, 5 and 6
		// are each alone.
		assertEquals("[{\"0\":[0]},{\"1\":[1,2]},{\"2\":[3,4]},{\"3\":[5]}]",
				SpreadJsonCreator.createJson(pages(tmp.newFile("even.opf"), 6)));
		assertEquals("[{\"0\":[0]},{\"1\":[1,2]},{\"2\":[3,4]},{\"3\":[5]},{\"4\":[6]}]",
				SpreadJsonCreator.createJson(pages(tmp.newFile("odd.opf"), 7)));
		assertEquals("[]", SpreadJsonCreator.createJson(pages(tmp.newFile("empty.opf"), 0)));
	}

	@Test
	public void getOpfFindsAnOpfInASubfolder() throws Exception {
		File book = pages(new File(tmp.getRoot(), "book/OEBPS/package.opf"), 2);
		// getOPF's result is only visible through the static opfFile field.
		SpreadJsonCreator.getOPF(new File(tmp.getRoot(), "book"));
		assertEquals(book, SpreadJsonCreator.opfFile);
	}
}
