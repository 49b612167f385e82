package com.brarotro.docmgr.fulltext;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Category;
import org.textmining.text.extraction.WordExtractor;

/**
 * extracting content from a word document input stream
 */



public final class WordParser implements DocumentParser
{
	private static Category log = 
		Category.getInstance(WordParser.class.getName());
	/**
	 * tm-extractors carries its own old POI classes (POIFS, util), which POI 3.17 earlier on the
	 * class path shadows (NoSuchMethodError POIFSFileSystem.getRoot()); so its extractor is loaded
	 * from its own jar alone.
	 */
	private static ClassLoader extractorLoader;

	private static synchronized Object newExtractor() throws Exception
	{
		if (extractorLoader == null)
		{
			URL jar = WordExtractor.class.getProtectionDomain().getCodeSource().getLocation();
			extractorLoader = new URLClassLoader(new URL[] { jar }, null);
		}
		return Class.forName(WordExtractor.class.getName(), true, extractorLoader).newInstance();
	}


	/**
	 * Extraction errors are logged and turned into a null return. This method never throws them to
	 * the caller.
	 */
	public String docParse(InputStream in) throws Exception
	{
		String docText = null;
		try
		{
			log.debug("ready to call the word parser to extract text");
			Object word = newExtractor();
			docText = (String) word.getClass().getMethod("extractText", new Class[] { InputStream.class })
				.invoke(word, new Object[] { in });
			log.debug("finished word text extraction");
			
		}
		catch(Exception e)
		{
			log.error("Unable to extract text from the input document.  Document will be not included in full text search");
			return null;
		}
		log.debug("word extraction is successful");
		return docText;
			
	}

	
}
