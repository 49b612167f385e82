/*
 * Exercises full-text support at three levels: end to end through the remote and local homes, the
 * separate parsers on sample files from /fulltext on the test classpath, and the term filtering of
 * TextAnalyzer. The end-to-end test stores files and expects each file with text to be found by a
 * word. It expects each scan without text to be handed to OCR, which it detects by watching the
 * ResourceBean log for one answer line per scan. Searches use both the helper session's
 * fullTextSearch and queryFullTextLocal, which takes an optional entity type, a page start and a
 * page size.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarotro.docmgr.ejb.ResourceBean;
import com.brarotro.docmgr.fulltext.DocumentParser;
import com.brarotro.docmgr.fulltext.ExcelParser;
import com.brarotro.docmgr.fulltext.PDFDocParser;
import com.brarotro.docmgr.fulltext.TextAnalyzer;
import com.brarotro.docmgr.fulltext.WordParser;
import com.brarotro.docmgr.local.DocmgrConfig;
import com.brarotro.docmgr.remote.IpiDocmgrFactory;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHelperSession;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.remote.ResourceLocal;
import com.brarotro.docmgr.remote.ResourceLocalHome;
import com.brarotro.docmgr.util.FileData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** Full-text indexing of stored files and given text, the search rules, the OCR hand-off. */
public class FullTextTest
{
	/**
	 * getResourceAsStream returns null when the sample is absent, so the caller then fails with a
	 * NullPointerException rather than a clear message.
	 */
	private static InputStream sample(String name)
	{
		return FullTextTest.class.getResourceAsStream("/fulltext/" + name);
	}

	/**
	 * Asserts exactly one hit and returns its id; remote searches give Resource stubs and local
	 * queries give ResourceLocal, so both kinds are accepted.
	 */
	private static Integer only(List found) throws Exception
	{
		assertEquals(1, found.size());
		Object r = found.get(0);
		return r instanceof Resource ? ((Resource) r).getId() : ((ResourceLocal) r).getId();
	}

	/** Full text through the remote calls that dmscmd makes; a PDF without text is answered by the OCR service. */
	@Test
	public void storedFilesAndGivenTextAreFoundByTheirWords() throws Exception
	{
		// A synchronized buffer, because OCR answer lines are appended while the test thread polls
		// it below.
		final StringBuffer log = new StringBuffer();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event)
			{
				log.append(event.getRenderedMessage()).append('\n');
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		};
		// Attached to the ResourceBean category so the OCR answer lines logged there reach the
		// buffer; it is removed before the final assertion so that later tests do not write into
		// it.
		Category.getInstance(ResourceBean.class.getName()).addAppender(appender);
		System.gc(); // the OCR service must outlive a collection
		IpiDocmgrFactory factory = TestServer.remote("admin", TestServer.ADMIN_PASSWORD);
		ResourceHome home = factory.getResourceHome();
		ResourceHelperSession helper = factory.getResourceHelperSessionHome().create();
		Integer folder = home.createRootFolder("Order", "Full text").getId();
		// scan.pdf appears twice, so two OCR answers are expected, one for each resource id.
		String[] files = { "harbour.pdf", "orchard.doc", "crates.xls", "scan.pdf", "scan.pdf" };
		String[] words = { "Marigold", "pumpkin festival", "Kumquat", null, null };
		List<String> answers = new ArrayList<String>();
		for (int i = 0; i < files.length; i++)
		{
			Resource doc = home.createDocument(folder, files[i]);
			FileData fd = new FileData();
			// The extension is everything after the first dot, so harbour.pdf gives pdf.
			fd.extension = files[i].substring(files[i].indexOf('.') + 1);
			fd.data = sample(files[i]).readAllBytes();
			doc.putFile(fd);
			// A null word marks a file that yields no text; its stored text for version 1 must be
			// null, and the expected OCR log line is recorded under its resource id.
			if (words[i] != null)
			{
				assertEquals(doc.getId(), only(helper.fullTextSearch(true, words[i])));
			}
			else
			{
				assertNull(TestServer.localHome().findByPrimaryKey(doc.getId()).getFileTextData(1).data);
				answers.add("OCR answered for resource " + doc.getId() + "\n");
			}
		}
		Resource given = home.createDocument(folder, "given");
		// putFullText stores given text without a file; the lower-case query wolfsbane still
		// matches Wolfsbane.
		given.putFullText("The warden fed Wolfsbane to nobody".getBytes());
		assertEquals(given.getId(), only(TestServer.localHome().queryFullTextLocal(null, "wolfsbane", 0, 10)));
		// A word found in no document gives an empty list, not null.
		assertEquals(0, helper.fullTextSearch(false, "xylophone").size());
		// Polls at most 300 times at 100 ms, about 30 seconds, until every expected OCR line is in
		// the log; on failure the final assertion prints the whole log.
		for (int w = 0; w < 300 && !answers.stream().allMatch(a -> log.indexOf(a) >= 0); w++)
		{
			Thread.sleep(100);
		}
		Category.getInstance(ResourceBean.class.getName()).removeAppender(appender);
		assertTrue(log.toString(), answers.stream().allMatch(a -> log.indexOf(a) >= 0));
	}

	@Test
	public void parsersGiveTheTextOrNull() throws Exception
	{
		DocumentParser pdf = new PDFDocParser();
		// PDFDocParser returns the text of a PDF that has text, and null both for an image-only
		// PDF and for a Word file.
		assertTrue(pdf.docParse(sample("harbour.pdf")).contains("keeper Marigold counted seventeen gulls"));
		assertNull(pdf.docParse(sample("scan.pdf")));
		assertNull(pdf.docParse(sample("orchard.doc")));
		DocumentParser word = new WordParser();
		assertTrue(word.docParse(sample("orchard.doc")).contains("approved the pumpkin festival budget"));
		assertNull(word.docParse(sample("crates.xls")));
		DocumentParser excel = new ExcelParser();
		// Each cell is preceded by two spaces, and numeric cells appear as doubles, so 42 reads
		// 42.0.
		assertEquals("  Region  Fruit  Crates  North  Tangerine  42.0  South  Kumquat  7.0", excel.docParse(sample("crates.xls")));
		// a missing cell and a missing row are skipped
		assertEquals("  Kiln  Ember  Last  9.0", excel.docParse(sample("sparse.xls")));
	}

	@Test
	public void analyzerKeepsLowerCaseTermsWithoutStopWords() throws Exception
	{
		TextAnalyzer analyzer = new TextAnalyzer();
		// Lower-cases; drops stop words such as the, and and is, punctuation, the dollar sign and
		// the possessive s; splits e-mail into e and mail; keeps the address and 42.50 whole; and
		// puts one space before each term.
		assertEquals(" quick brown fox e mail fox@example.com costs 42.50 best",
			new String(analyzer.filterNoise("The QUICK, brown fox's e-mail: fox@example.com costs $42.50 and is the best!".getBytes())));
		// Input made only of stop words gives null, not an empty array.
		assertNull(analyzer.filterNoise("the and of".getBytes()));

		// two documents at once keep their own terms
		final String[] texts = { " red".repeat(3000), " blue".repeat(3000) };
		final String[] results = new String[2];
		for (int round = 0; round < 10; round++)
		{
			// Both threads filter on the same analyzer instance at the same time, over ten rounds;
			// a term leaking from one call into the other would make a result differ from its own
			// input.
			Thread other = new Thread(() -> results[1] = new String(analyzer.filterNoise(texts[1].getBytes())));
			other.start();
			results[0] = new String(analyzer.filterNoise(texts[0].getBytes()));
			// Joining before the comparison makes the other thread's write to results[1] visible
			// here.
			other.join();
			assertEquals(texts[0], results[0]);
			assertEquals(texts[1], results[1]);
		}
	}

	@Test
	public void storedTextIsAnalyzedAndCutToMaxContentLength() throws Exception
	{
		ResourceLocalHome home = TestServer.localHome();
		ResourceLocal doc = home.createDocument(home.createRootFolder("Order", "Cut").getId(), "long");
		// Begins with The, a stop word, then appends Alpha until the text reaches at least 200000
		// characters, and puts omegaword at the very end.
		StringBuffer text = new StringBuffer("The ");
		while (text.length() < 200000)
		{
			text.append("Alpha ");
		}
		doc.putFullText(text.append("omegaword").toString().getBytes());
		String stored = doc.getFileTextData(1).data;
		// The stored text is exactly the configured max content length, already analyzed: The is
		// dropped and the words are lower-cased, leaving a leading space before alpha.
		assertEquals(DocmgrConfig.getInstance().getMaxContentLength(), stored.length());
		assertTrue(stored.startsWith(" alpha alpha"));
		// omegaword lies past the cut, so it cannot be found.
		assertEquals(0, home.queryFullTextLocal(null, "omegaword", 0, 10).size());
	}

	@Test
	public void searchMatchesThePhraseOrEachTermWithinTypeAndPage() throws Exception
	{
		ResourceLocalHome home = TestServer.localHome();
		Integer folder = home.createRootFolder("Order", "Search").getId();
		String[] types = { "Order", "Contract", "Order" };
		String[] texts = { "saffron lantern quarry", "lantern of saffron", "Saffron lanterns; saffron lantern" };
		Integer[] ids = new Integer[3];
		for (int i = 0; i < 3; i++)
		{
			ResourceLocal doc = home.createDocument(folder, "s" + i, types[i]);
			doc.putFullText(texts[i].getBytes());
			ids[i] = doc.getId();
		}
		// The query is analyzed the same way, so it becomes the phrase saffron lantern; s0 and s2
		// hold it, s1 has the words apart and reversed, and s2 comes second in the list.
		List exact = home.queryFullTextLocal(null, "The SAFFRON, lantern!", 0, 10);
		assertEquals(2, exact.size());
		assertEquals(ids[2], ((ResourceLocal) exact.get(1)).getId());
		ResourceHelperSession helper = TestServer.remote("bob", "bob").getResourceHelperSessionHome().create();
		// This helper call matches each term anywhere: all three documents hold both terms, and
		// one absent term empties the result.
		assertEquals(3, helper.fullTextSearch(false, "lantern saffron").size());
		assertEquals(0, helper.fullTextSearch(false, "lantern saffron nowhere").size());
		// The Contract entity type filter leaves only s1.
		assertEquals(ids[1], only(home.queryFullTextLocal("Contract", "saffron", 0, 10)));
		// Start 1 with size 1 gives the second of the three lantern hits, s1.
		assertEquals(ids[1], only(home.queryFullTextLocal(null, "lantern", 1, 1)));
		// Terms match whole words only, so saffro finds nothing, and a query made only of stop
		// words finds nothing either.
		assertEquals(0, home.queryFullTextLocal(null, "saffro", 0, 10).size());
		assertEquals(0, home.queryFullTextLocal(null, "the of", 0, 10).size());
	}
}
