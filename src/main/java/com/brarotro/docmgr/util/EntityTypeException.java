/*
 * Subtype of DocmgrException, so handlers for DocmgrException also catch it.
 */
package com.brarotro.docmgr.util;

public class EntityTypeException extends DocmgrException
{
	public EntityTypeException()
	{
		super();
	}

	public EntityTypeException(String message)
	{
		super(message);
	}
}
