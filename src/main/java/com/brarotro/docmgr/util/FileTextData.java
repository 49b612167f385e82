/*
 * Serializable text record with an id, version and serial, used by ArchiveDocsData.
 */
package com.brarotro.docmgr.util;

import java.io.Serializable;

public final class FileTextData implements Serializable
{
    public String data;
    public Integer serial;
    public int id, version;
}
