/*
 * Serializable bundle of resources for archiving, each carrying its data, physical path, file
 * versions, texts and audits.
 */
package com.brarotro.docmgr.util;

import com.brarotro.tools.remote.AuditData;

import java.io.Serializable;

public final class ArchiveDocsData implements Serializable
{
	public static class Resource implements Serializable
	{
    	public ResourceData  data;
		public String physicalPath;
		public FileData[] versions;
		public FileTextData[] texts;
		public AuditData[] audits;
	}
	
	/**
	 * Holds one entry per resource and is null until assigned.
	 */
	public Resource[] resources;
	
}
