package com.brarotro.docmgr.fulltext;

import java.io.InputStream;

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
	 * Extraction errors are logged and turned into a null return. This method never throws them to
	 * the caller.
	 */
	public String docParse(InputStream in) throws Exception
	{
		String docText = null;
		try
		{
			log.debug("ready to call the word parser to extract text");
			WordExtractor word = new WordExtractor();
			docText = word.extractText(in);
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
