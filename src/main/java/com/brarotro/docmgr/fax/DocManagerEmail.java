package com.brarotro.docmgr.fax;

import javax.servlet.http.HttpServletRequest;

/**
 * Every input comes from the servlet request, and a failure may be thrown rather than returned as
 * false.
 */
public  interface DocManagerEmail
{
	/**
	 * A document management solution needs to have a method to be able to 
	 * email a document from the document management system. The emailDocument accomplishes
	 * this.
	 * @param  request the HttpServletRequest.
	 * @return  boolean returns true if successful.
	 */

	public boolean emailDocument(HttpServletRequest request) throws Exception;

}
