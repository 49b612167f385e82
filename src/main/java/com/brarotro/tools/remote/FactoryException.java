package com.brarotro.tools.remote;

/**
 * Wraps the failure met while getting a factory or a home. It is unchecked: callers that declare
 * only their own exceptions, such as ExportUtilities, let it pass.
 */
public class FactoryException extends RuntimeException
{
	public FactoryException(Exception cause)
	{
		super(cause.getMessage(), cause);
	}
}
