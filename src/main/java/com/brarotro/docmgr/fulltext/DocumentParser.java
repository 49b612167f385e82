package com.brarotro.docmgr.fulltext;

import java.io.InputStream;

/** 
 * Extracts the text content of a document for full text indexing.
 */
public interface DocumentParser {
        /**
         * The parsers here return null, not an empty string, when extraction fails or finds
         * nothing usable.
         */
        public String docParse(InputStream in) throws Exception;
}
