package com.brarotro.docmgr.validation;

import java.util.HashMap;

/**
 * The field types of the docmgr-config.xml, each with the name of the class that validates its
 * values. This is a singleton.
 */
public final class ValidationLibrary
{
	private static ValidationLibrary _inst = new ValidationLibrary();
	private HashMap validators = new HashMap();

	private ValidationLibrary()
	{
	}

	public static ValidationLibrary getInstance()
	{
		return _inst;
	}

	/** Registers the validation class of a field type; a later entry replaces an earlier one. */
	public synchronized void add(String typeName, String validationClass)
	{
		validators.put(typeName, validationClass);
	}

	/** Returns the validation class of the field type, or null when it has none. */
	public synchronized String getValidationClass(String typeName)
	{
		return (String) validators.get(typeName);
	}
}
