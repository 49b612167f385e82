/*
 * Drives the dmscmd loop (CmdTool) and MultiTest in a child JVM through TestServer.run, feeding
 * commands on standard input and checking the printed text. dms appends quit and splits the output
 * on the "Next Command [" prompt, so s[0] is what connecting printed and s[i] is what the i-th
 * input line printed. Commands name files relative to DIR, where file() writes inputs and the
 * tests read outputs back.
 */
package com.brarotro.docmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** dmscmd and MultiTest in their own JVM; s[i] is what command i printed. */
public class CmdToolTest
{
	private static final File DIR = new File("target/cmdtool");
	/**
	 * This per-run title suffix makes searches such as S<U>* count only folders made in this run,
	 * even when the database keeps earlier ones.
	 */
	private static final String U = Long.toString(System.nanoTime(), 36);

	private static String run(String input, String... args) throws Exception
	{
		return TestServer.run(DIR, input, 60, new String[0], "com.brarotro.docmgr.cmdline.CmdTool", args);
	}

	private static String[] dms(String user, String pass, String input) throws Exception
	{
		return run(input + "quit\n", "127.0.0.1:" + TestServer.port(), user, pass).split("Next Command \\[");
	}

	private static String[] admin(String input) throws Exception
	{
		return dms("admin", TestServer.ADMIN_PASSWORD, input);
	}

	private static void file(String name, byte[] bytes) throws Exception
	{
		DIR.mkdirs();
		Files.write(new File(DIR, name).toPath(), bytes);
	}

	private static void has(String text, String... parts)
	{
		for (String p : parts)
		{
			assertTrue("no " + p + " in " + text, text.contains(p));
		}
	}

	@Test
	public void connectShowsResource0UsageAndRefusal() throws Exception
	{
		has(dms("bob", "bob", "")[0], "Got resource 0!", "Folder (0): Library Root\nEntity Type: root\nNo Parent");
		has(run("quit\n", "127.0.0.1:" + TestServer.port(), "admin"), "Usage: dmscmd host:port user pass");
		String refused = dms("admin", "wrong", "")[0];
		has(refused, "not authorized");
		assertFalse(refused.contains("Got resource 0"));
	}

	@Test
	public void newTopFolderDocumentAndLink() throws Exception
	{
		file("c.txt", "hello".getBytes());
		// The outputs map as s[1] new top, s[2] new folder, s[3] up, s[4] new document, s[5] new
		// link, s[6] opend 0.
		String[] s = dms("alice", "alice", "new top Order \"C" + U + "\"\nnew folder Invoice \"Cf\"\nup\n"
			+ "new document \"Cd\" c.txt\nnew link \"Cl\" \"http://c/\"\nopend 0\n");
		has(s[1], "): C" + U + "\nEntity Type: Order\nNo Parent\nCreated: ", " by 'alice'");
		has(s[2], "): Cf\nEntity Type: Invoice\nParent Id: ");
		has(s[3], "): C" + U + "\n", "[0] Cf(");
		has(s[5], "): C" + U + "\n", "Documents:\n[0] Cd(", "Links:\n[0] Cl(");
		has(s[6], "Document (", "): Cd\n", "Versions: 1\n", "extension=txt size=5 ");
		assertFalse(s[6].contains("Locked:"));
	}

	@Test
	public void browseDisplaysAndOpensChildrenSortedByTitle() throws Exception
	{
		Integer top = TestServer.localHome().createRootFolder("Order", "B" + U).getId();
		file("b.txt", "hello".getBytes());
		// Children are made out of title order. s[9], after the last link, must list Ba, Da and La
		// first, so openf 1 opens Bz, opend 0 opens Da and openl 1 opens Lz, in s[10], s[12] and
		// s[14].
		String[] s = admin("openid " + top + "\nnew folder Order \"Bz\"\nup\nnew folder Order \"Ba\"\nup\n"
			+ "new document \"Dz\" b.txt\nnew document \"Da\" b.txt\nnew link \"Lz\" \"http://z/\"\nnew link \"La\" \"http://a/\"\n"
			+ "openf 1\nup\nopend 0\nup\nopenl 1\n");
		has(s[1], "Folder (" + top + "): B" + U + "\nEntity Type: Order\nNo Parent\nCreated: ", "Indices:\n\tIndex0: B" + U);
		assertTrue(s[9], s[9].matches("(?s).*Subfolders:\n\\[0\\] Ba\\(\\d+\\)\n\\[1\\] Bz.*Documents:\n\\[0\\] Da\\(\\d+\\)\n"
			+ "\\[1\\] Dz.*Links:\n\\[0\\] La\\(\\d+\\)\n\\[1\\] Lz.*"));
		has(s[10], "Folder (", "): Bz\n", "Parent Id: " + top);
		has(s[11], "Folder (" + top + ")");
		has(s[12], "Document (", "): Da\n", "Versions: 1\n   FileData: Versions: 1 extension=txt size=5 ", "Mime-type: text/plain");
		has(s[14], "Link (", "): Lz\n", "Hyperlink: http://z/");
	}

	@Test
	public void indexFieldAndSet() throws Exception
	{
		// In the set command, Index0 and Index2 keep their values under "-" and "--", while "i"
		// and "g" land in Index1 and Field1.
		String[] s = admin("new top Order \"E" + U + "\"\nindex 2 \"c\"\nfield 2 \"f\"\nset \"-\" \"i\" \"--\" \"-\" \"g\"\n");
		has(s[2], "\tIndex2: c\n");
		has(s[3], "Fields: (3)\n\tField0: \n\tField1: \n\tField2: f\n");
		has(s[4], "Index0: E" + U + "\n\tIndex1: i\n\tIndex2: c\n", "Fields: (3)\n\tField0: \n\tField1: g\n\tField2: f\n");
	}

	@Test
	public void lockAndUnlockShowTheCaller() throws Exception
	{
		String[] s = dms("bob", "bob", "new top Order \"K" + U + "\"\nlock\nulock\n");
		assertFalse(s[1].contains("Locked:"));
		// The lock line carries a date and the locking user, and ulock removes it again in s[3].
		assertTrue(s[2], s[2].matches("(?s).*\nLocked: \\d{4}-.* by 'bob'\n.*"));
		assertFalse(s[3].contains("Locked:"));
	}

	@Test
	public void filesAndVersionsComeBackEqual() throws Exception
	{
		byte[] one = new byte[3000];
		new Random(5).nextBytes(one);
		file("v1.dat", one);
		byte[] two = "two".getBytes();
		file("v2.txt", two);
		// setfile replaces version 1 with v2.txt, newv adds version 2 with the same bytes, addver
		// 3 adds v1.dat, and getfile writes the latest, so o3 equals one while o1 and o2 equal
		// two.
		String[] s = admin("new top Order \"V" + U + "\"\nnew document \"D\" v1.dat\nopend 0\nsetfile v2.txt\nnewv\n"
			+ "addver 3 v1.dat\ngetfile o3\ngetver 1 o1\ngetver 2 o2\n");
		has(s[3], "Versions: 1\n   FileData: Versions: 1 extension=dat size=3000 ");
		has(s[6], "Versions: 3\n", "Versions: 1 extension=txt size=3 ", "Versions: 2 extension=txt size=3 ",
			"Versions: 3 extension=dat size=3000 ");
		assertArrayEquals(one, Files.readAllBytes(new File(DIR, "o3").toPath()));
		assertArrayEquals(two, Files.readAllBytes(new File(DIR, "o1").toPath()));
		assertArrayEquals(two, Files.readAllBytes(new File(DIR, "o2").toPath()));
	}

	@Test
	public void searchByPatternsAndPositions() throws Exception
	{
		// Only folder a has "x" at index 2, so the search with patterns for positions 0 to 2 finds
		// one item, while the title-only search finds all three.
		String[] s = admin("new top Order \"S" + U + "a\"\nindex 2 \"x\"\nnew top Order \"S" + U + "b\"\nindex 2 \"y\"\n"
			+ "new top Order \"S" + U + "c\"\nsearch \"S" + U + "*\" \"\" \"x\"\nsearch \"S" + U + "*\"\n");
		has(s[6], "1 items found\n0: Folder [", "]: 'S" + U + "a' '' 'x' '' ");
		has(s[7], "3 items found\n");
	}

	@Test
	public void delShowsTheParent() throws Exception
	{
		// After del on the opened subfolder, s[6] shows the parent with no Subfolders section, and
		// R<U>*, which would also match the subfolder's title, finds only the parent.
		String[] s = admin("new top Order \"R" + U + "\"\nnew folder Order \"R" + U + "s\"\nnew link \"R" + U + "l\" \"u\"\n"
			+ "up\nopenf 0\ndel\nsearch \"R" + U + "*\"\n");
		has(s[6], "Folder (", "): R" + U + "\n");
		assertFalse(s[6].contains("Subfolders:"));
		has(s[7], "1 items found\n0: Folder [", "]: 'R" + U + "' ");
	}

	@Test
	public void xmlToDepth() throws Exception
	{
		admin("new top Order \"X" + U + "\"\nnew folder Order \"X" + U + "c\"\nnew folder Order \"X" + U + "g\"\nup\nup\n"
			+ "xml x0.xml 0\nxml x2.xml 2\n");
		// Depth 0 exports only the current folder (top, after the two up commands), while depth 2
		// reaches the child and the grandchild.
		String x0 = new String(Files.readAllBytes(new File(DIR, "x0.xml").toPath()));
		String x2 = new String(Files.readAllBytes(new File(DIR, "x2.xml").toPath()));
		has(x0, "<resource id=", ">X" + U + "</index>", "</resource>");
		assertFalse(x0.contains("X" + U + "c"));
		has(x2, ">X" + U + "</index>", ">X" + U + "c</index>", ">X" + U + "g</index>");
	}

	@Test
	public void mistakesPrintTheErrorAndShowTheResourceAgain() throws Exception
	{
		// bogus, index 1 without a string, and openf 5 each fail, and every error output still
		// shows folder M<U> again, never a Resource -1.
		String[] s = admin("new top Order \"M" + U + "\"\nbogus\nindex 1\nopenf 5\nnew widget up\nindex 1 \"ok\"\n");
		String[] errors = { "Token unknown", "Expected index # \"string\"", "Folder doesn't exist" };
		for (String e : errors)
		{
			has(Arrays.stream(s).filter(x -> x.contains("=================\n" + e)).findFirst().get(), "): M" + U + "\n");
		}
		assertFalse(String.join("", s).contains("Resource -1"));
		// The last piece follows quit, so the output of index 1 "ok" is second to last.
		String out = s[s.length - 2];
		has(out, "\tIndex1: ok\n");
	}

	@Test
	public void multiTestPrintsSettingsMaskedAndResource0Twice() throws Exception
	{
		String url = "-Djava.naming.provider.url=t3://127.0.0.1:" + TestServer.port();
		// MultiTest gets its JNDI settings as -D options; substring(2) drops the -D so the string
		// matches the printed setting line.
		String out = TestServer.run(DIR, "", 60, new String[] { "-Djava.naming.factory.initial=weblogic.jndi.WLInitialContextFactory",
			url, "-Djava.naming.security.principal=admin", "-Djava.naming.security.credentials=" + TestServer.ADMIN_PASSWORD },
			"com.brarotro.docmgr.cmdline.MultiTest", new String[0]);
		has(out, url.substring(2) + "\n", "java.naming.security.principal=admin\n", "java.naming.security.credentials=****\n");
		assertFalse(out.contains(TestServer.ADMIN_PASSWORD));
		// Three pieces around the Library Root header mean resource 0 was printed twice.
		assertEquals(3, out.split("Folder \\(0\\): Library Root\n").length);
	}
}
