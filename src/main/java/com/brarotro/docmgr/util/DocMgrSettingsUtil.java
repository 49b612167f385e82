package com.brarotro.docmgr.util;

/**
 * Holds shared settings constants such as the default page size.
 */
public class DocMgrSettingsUtil
{
	/**
	 * Default number of items per page.
	 */
	public static final int DEFAULT_ITEMS_PER_PAGE = 100;
}
