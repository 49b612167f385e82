/*
 * Extracts the text of a PDF with PDFBox. It returns null instead of throwing when the document
 * cannot be read or yields no text, and logs that case as one needing OCR.
 */
package com.brarotro.docmgr.fulltext;

import java.io.InputStream;

import org.apache.log4j.Category;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

/**
 * Extracting a stream of PDF text from an input stream using the PDFBox parser
 */



public class PDFDocParser implements DocumentParser
{
        private static Category log =
                Category.getInstance(PDFDocParser.class.getName());
        
        public String docParse(InputStream in) throws Exception
        {
        	String pdfString = null;        	
        	PDDocument doc = null;
        	
            try
            {
				log.debug("ready to call the PDF parser to parse the document");
				doc = PDDocument.load(in);
				PDFTextStripper stripper = new PDFTextStripper();
				log.debug("ready to extract PDF text");
				pdfString = stripper.getText(doc);
				log.debug("finished extracting PDF text");					
												
				// Output that is empty or only whitespace counts as no text and falls through to
				// the null return.
				if (pdfString != null && pdfString.trim().length() > 0)
				{
					log.debug("The extract document content is " + pdfString);
					log.debug("Success.  extracted the PDF text from the document");
					return pdfString;
				}
            }    
            catch (Throwable exc)
    	    {
    		  log.error("Error reading PDF file", exc);
    	    }
            finally
    	    {
    		  // The document is closed whether extraction succeeded or failed, including after the
    		  // early return above.
    		  if (doc != null)
    		      doc.close();
    	    }
            log.debug("Cannot extract text from PDF; need to OCR the PDF document");					
			return null;
        }

}
