/*
 * Checked base exception for docmgr errors, with an optional message.
 */
package com.brarotro.docmgr.util;

public class DocmgrException extends Exception
{
	public DocmgrException()
	{
		super();
	}

	public DocmgrException(String message)
	{
		super(message);
	}
}
