package com.brarotro.docmgr.util;

import java.io.Serializable;

/**
 * This class takes care of access type constant definitions.
 */
public final class AccessType implements Serializable
{
	/**
	 * Each value is a distinct bit so they can be OR-ed into one accessMode mask, e.g. AT_READ |
	 * AT_WRITE = 3.
	 */
	public static int AT_READ = 1;
	public static int AT_WRITE = 2;
	public static int AT_WRITEDOC = 4;
	public static int AT_CREATE = 8;
	public static int AT_DELETE = 16;
	public static int AT_SECURITY = 32;

}
