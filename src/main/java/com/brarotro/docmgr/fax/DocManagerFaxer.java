package com.brarotro.docmgr.fax;

import javax.servlet.http.HttpServletRequest;

/**
 * This returns nothing, so a failed fax can only be reported by throwing.
 */
public interface DocManagerFaxer
{
	/**
	 * This method receives a HttpServletRequest object which knows how to prepare a fax to 
	 * a desired fax number.
	 * @param  request the HttpServletRequest.
	 */
	 
	public void faxDocument(HttpServletRequest request) throws Exception;
	
}
