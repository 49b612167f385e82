/*
 * Runs raw text through Lucene's StandardAnalyzer and rebuilds it from the analyzer's terms joined
 * by spaces, so what goes to the full text index holds only normalized tokens.
 */
package com.brarotro.docmgr.fulltext;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

public class TextAnalyzer
{
	private static Category log = 
		Category.getInstance(TextAnalyzer.class.getName());
	
	public byte[] filterNoise(byte[] bytes)
	{
		// The bytes are decoded with the platform default charset, and the result is encoded back
		// with the same default.
		String inputString = new String(bytes);
		if (inputString == null)
		{
			log.error("The input byte array to text analyzer is null.  Cannot index this document for full text search.");
			return null;
		}
		try
		{
			StandardAnalyzer analyzer = new StandardAnalyzer();
			TokenStream stream;
			Vector terms;
			Token token;
			terms = new Vector();
			String fileTerm;
			int i;
			stream = analyzer.tokenStream(inputString, new StringReader(inputString));
			while (true)
			{
				try
				{
					// An exception from the stream is treated like its end, so tokenizing stops
					// and the terms read so far are kept.
					token = stream.next();
				}
				catch(Exception e)
				{
					token = null;
				}
				if (token == null)
				{
					break;
				}
				else
				{
					terms.addElement(token.termText());
				}
			}
			stream.close();
			if (terms.size() == 0)
			{
				log.error("The vector is empty in the Text Analyzer.  This document will not be included in the full text search");
				return null;
			}
			log.debug("ready to loop the vector and extract terms");
			String fileString = "";
	
			for (i=0; i < terms.size(); i++)
			{
				fileTerm = (String)terms.elementAt(i);
				// Each term gets a leading space, so the terms "quick" and "fox" become " quick
				// fox".
				fileString = fileString + " " + fileTerm;
				
			}
			return fileString.getBytes();
		}
		catch(IOException e)
		{
			log.error("Error in Text Analyzer.  This document will not be indexed for full text search");
			return null;
		}
		
		
	}
	
}
