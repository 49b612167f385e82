/*
 * Loads DocmgrConfig from XML written into a fresh temporary directory named by docmgr.config.dir,
 * by clearing the singleton _inst and calling getInstance again. Each test therefore gets a new
 * instance. setUp saves the booted server's instance, and restore puts it back after reloading the
 * entity types and the shipped configuration without the directory property. The tests check
 * fallbacks for blank or unparsable attributes, the parsing of child elements, parse errors logged
 * in CheckConfig, mime icon maps and reload.
 */
package com.brarotro.docmgr.local;

import static org.junit.Assert.*;

import com.brarotro.docmgr.TestServer;
import com.brarotro.docmgr.fulltext.PDFDocParser;
import com.brarotro.docmgr.security.CheckAccess;
import com.brarotro.docmgr.util.EntityType;
import com.brarotro.docmgr.validation.ValidationLibrary;
import com.brarotro.tools.util.CheckConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.ejb.SessionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DocmgrConfig read through ConfigFileTool from a docmgr.config.dir; EntityTypesFromXML, CheckConfig. */
public class DocmgrConfigTest
{
	/**
	 * A SessionContext proxy whose every method returns null, passed to getInstance.
	 */
	private static final SessionContext SC = (SessionContext) Proxy.newProxyInstance(
		SessionContext.class.getClassLoader(), new Class[] { SessionContext.class }, (p, m, a) -> null);
	/**
	 * One parser entry: the first %s is the extension, the second the parser class name.
	 */
	private static final String PDF = "<full-text-parser><document-extension>%s</document-extension>"
		+ "<document-parser>%s</document-parser></full-text-parser>";
	private File dir;
	private DocmgrConfig saved;

	@Before
	public void setUp() throws Exception
	{
		TestServer.boot();
		saved = DocmgrConfig._inst;
		dir = Files.createTempDirectory("hlib").toFile();
		System.setProperty("docmgr.config.dir", dir.getPath());
	}

	@After
	public void restore() throws Exception
	{
		System.clearProperty("docmgr.config.dir");
		try
		{
			EntityTypesFromXML.getInstance().reload();
			load(null, null); // the shipped config's login check again
		}
		finally
		{
			// Inside finally so that the booted instance comes back even when the reload throws.
			DocmgrConfig._inst = saved;
			TestServer.delete(dir);
		}
	}

	/**
	 * With attrs null, the file already in the directory is read, or none once the property is
	 * cleared; nulling _inst forces getInstance to read again.
	 */
	private DocmgrConfig load(String attrs, String body) throws Exception
	{
		if (attrs != null)
		{
			write("docmgr-config.xml", "<docmgr-config " + attrs + ">" + body + "</docmgr-config>");
		}
		DocmgrConfig._inst = null;
		return DocmgrConfig.getInstance(SC);
	}

	private void write(String name, String text) throws Exception
	{
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	@Test
	public void blankAndBadValuesFallBackAndChildElementsAreRead() throws Exception
	{
		// ${user.dir} is expanded from the system properties and an unset property expands to an
		// empty string; an unknown security factory class, blank values and non-numbers fall back.
		DocmgrConfig c = load("libname='${user.dir}' database='${hlib.unset}' security-factory='no.Such' date-format=' '"
			+ " max-content-length='abc' version-prefix='  ' docmgr-filesystem-mapping='ID' number-of-indices='x'",
			"<configured-roles><role> a </role><role><![CDATA[b]]>c<x>y</x></role></configured-roles>"
			+ "<g><field-type type-name='hlibT' validation-class='hlib.V'/></g>"
			+ "<fax><fax-enabled>TRUE</fax-enabled><fax-class>F</fax-class><Fax-Class>G</Fax-Class></fax>"
			+ "<email><EMAIL-ENABLED>true</EMAIL-ENABLED><Email-Class>E</Email-Class></email>"
			+ "<full-text-search enabled='TRUE'><full-text-parsers>" + String.format(PDF, "PDF", PDFDocParser.class.getName())
			+ String.format(PDF, "x", "no.Such") + "</full-text-parsers></full-text-search>");
		assertEquals(System.getProperty("user.dir"), c.getLibname());
		assertEquals("", c.getDataBase());
		// The fallbacks: date format MM/dd/yyyy, upload size 100, content length 102400, prefix V,
		// mapping index0 and 10 indices.
		assertEquals("MM/dd/yyyy 100 102400 V index0 10", c.getDateFormat() + " " + c.getMaxFileUploadSize() + " "
			+ c.getMaxContentLength() + " " + c.getVersionPrefix() + " " + c.getDocmgrFileSystemMapping() + " " + c.getNumberOfIndices());
		assertFalse(c.getIsLicensed());
		assertNull(c.getAclFactory());
		// Roles are trimmed, and a role joins its text and CDATA parts but leaves out the text of
		// a nested element, so the roles are a and bc.
		assertEquals(Arrays.asList("a", "bc"), c.getRoleList());
		// field-type elements are found even inside an unrelated element such as g.
		assertEquals("hlib.V", ValidationLibrary.getInstance().getValidationClass("hlibT"));
		// Element names match without regard to case and the first match wins, giving F rather
		// than G; TRUE reads as true.
		assertEquals("true F true E", c.isFaxEnabled() + " " + c.getFaxClass() + " " + c.isEmailEnabled() + " " + c.getEmailClass());
		// Extensions match without regard to case by default, and a parser class that does not
		// exist gives no parser.
		assertTrue(c.getFullTextParser("PDF") instanceof PDFDocParser);
		assertTrue(c.getFullTextParser("pdf") instanceof PDFDocParser);
		assertNull(c.getFullTextParser("x"));
		assertNotNull(c.getTextAnalyzer());
		// no mime.icons in the config dir: the classpath's
		assertEquals("pdf.gif", c.getMimeIcons().get("APPLICATION/PDF"));
	}

	@Test
	public void givenValuesParseErrorsAndMimeIcons() throws Exception
	{
		// An unparsable max-file-upload-size is logged as one parse-docmgr-config error; with it,
		// the prefix is the fallback V and the index count is 0.
		DocmgrConfig c = load("max-file-upload-size='big' version-prefix='R'", "");
		List log = CheckConfig.getConfigLog(CheckConfig.APP_DOCMGR);
		assertEquals(1, log.size());
		assertTrue(log.get(0).toString().startsWith("parse-docmgr-config"));
		assertEquals("V", c.getVersionPrefix());
		assertEquals(0, c.getNumberOfIndices());

		write("mime.icons", "image/png=p.gif");
		c = load("security-factory='com.brarotro.docmgr.security.DatabaseAclFactory' date-format='yyyy'"
			+ " max-file-upload-size='7' max-content-length='500' version-prefix=' R' docmgr-filesystem-mapping='entity'",
			"<configured-roles/><full-text-search enabled='true'><full-text-parsers case-sensitive='true'>"
			+ String.format(PDF, "pdf", PDFDocParser.class.getName()) + "</full-text-parsers></full-text-search>");
		assertEquals(0, CheckConfig.getConfigLog(CheckConfig.APP_DOCMGR).size());
		// Given values are used as written, including the leading space of the prefix R.
		assertEquals("yyyy 7 500  R entity 10", c.getDateFormat() + " " + c.getMaxFileUploadSize() + " "
			+ c.getMaxContentLength() + " " + c.getVersionPrefix() + " " + c.getDocmgrFileSystemMapping() + " " + c.getNumberOfIndices());
		// The DatabaseAclFactory setting gives the CheckAccess singleton.
		assertSame(CheckAccess.getInstance(), c.getAclFactory());
		assertNotNull(c.getFullTextParser("pdf"));
		// case-sensitive='true' makes the upper-case extension miss.
		assertNull(c.getFullTextParser("PDF"));
		// A mime.icons file in the directory replaces the classpath's map, here with one entry.
		assertEquals(1, c.getMimeIcons().size());

		// no configured-roles: no roles, and the settings after them are still read
		c = load("", "<fax><fax-enabled>true</fax-enabled></fax>");
		assertEquals(0, CheckConfig.getConfigLog(CheckConfig.APP_DOCMGR).size());
		assertEquals(0, c.getRoleList().size());
		assertTrue(c.isFaxEnabled());

		// Keys are upper-cased, the value is everything after the first equals sign, blank lines
		// and lines without one are skipped, and a later duplicate key wins, which leaves two
		// entries.
		HashMap m = DocmgrConfig.convertToMap("text/Plain=t=1\n\n bad \nIMAGE/png=p\nimage/PNG=q");
		assertEquals(2, m.size());
		assertEquals("t=1", m.get("TEXT/PLAIN"));
		assertEquals("q", m.get("IMAGE/PNG"));
	}

	@Test
	public void reloadReadsSettingsAndEntityTypesAgain() throws Exception
	{
		write("entity-types.xml", "<entity-types><entity-type name='HP' pure-xml='true' file-storage-index='-1'>"
			+ "<index label='T' index-type='folder' required='true'/><field label='F'/><entity-type name='HC'/>"
			+ "</entity-type></entity-types>");
		write("docmgr-config.xml", "<docmgr-config libname='hlibR'><configured-roles><role>r</role>"
			+ "</configured-roles></docmgr-config>");
		// reload makes a new instance and rereads both files from the directory.
		saved.reload();
		DocmgrConfig c = DocmgrConfig._inst;
		assertNotSame(saved, c);
		assertEquals("hlibR", c.getLibname());
		assertEquals(Arrays.asList("r"), c.getRoleList());

		EntityTypesFromXML types = EntityTypesFromXML.getInstance();
		// HC is nested in HP, so only HP is a top type; the two link to each other, only HP is
		// pure-xml, and HC, given no file-storage-index, gets 0 while HP keeps -1.
		assertEquals(1, types.getTopTypes().size());
		EntityType hp = (EntityType) types.getEntityTypeMap().get("HP");
		EntityType hc = (EntityType) types.getEntityTypeMap().get("HC");
		assertSame(hc, hp.children.get(0));
		assertSame(hp, hc.etParent);
		assertEquals("HP", hc.parentName);
		assertEquals(Arrays.asList("HP"), types.getPureXmlTypes());
		assertEquals(Arrays.asList("T"), hp.indexLabel);
		assertEquals(Arrays.asList(Boolean.TRUE), hp.indexRequired);
		assertEquals(Arrays.asList("F"), hp.fieldLabel);
		assertEquals(-1, hp.fileStorageIndex);
		assertEquals(0, hc.fileStorageIndex);
	}
}
