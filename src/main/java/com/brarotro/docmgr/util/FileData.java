package com.brarotro.docmgr.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/*
 * An entity with file Bytes, and an extension.
 *
 */

public final class FileData implements Serializable
{
    public byte[] data;
    /**
     * ExportUtilities treats a null or blank fsLocation as not migrated and otherwise compares it
     * with the computed path.
     */
    public String fsLocation;
    public String extension, createdBy, modifiedBy, mimeType;
    public int version, size;
	public Date createdOn, modifiedOn;

    /**
     * Determines whether this object is equal to another.
     *
     * @param theObject FileData object
     * @return True if objects are equal
     */
    public boolean equals(Object theObject)
    {
      //theObject must be a FileData object
      if(theObject == null || theObject.getClass()!=FileData.class)
		  return false;

      //cast theObject to FileData
      FileData fdObject=(FileData)theObject;

      // Every member is compared null-safely. The length check is a cheap early exit before
      // Arrays.equals. Version, size, mimeType and fsLocation are not compared.
      if (!same(this.extension, fdObject.extension)) return false;
      else if(fdObject.data != null && this.data != null && fdObject.data.length!=this.data.length) return false;
      else if(!same(fdObject.modifiedBy, this.modifiedBy)) return false;
      else if(!same(fdObject.createdBy, this.createdBy)) return false;
      else if(!same(fdObject.createdOn, this.createdOn)) return false;
      else if(!same(fdObject.modifiedOn, this.modifiedOn)) return false;
      else if(!Arrays.equals(fdObject.data, this.data)) return false;
      else return true;
    }

    /** True when both are null or a equals b. */
    private static boolean same(Object a, Object b)
    {
      return a == null ? b == null : a.equals(b);
    }

    /**
     * Get the username of the user who created this object.
     */
    public String getCreatedBy()
    {
        return createdBy;
    }


    /**
     * Get the Date this file was first saved.
     *
     * @return The createdOn value
     */
    public Date getCreatedOn()
    {
        return createdOn;
    }


    /**
     * Get the data for this file version.
     *
     * @return byte[] The data value
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Gets the extension.
     *
     * @return The extension value
     */
    public String getExtension()
    {
        return extension;
    }

    /**
     * Gets the mimeType
     */
    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * Get the username of the user who last modified this object.
     */
    public String getModifiedBy()
    {
        return modifiedBy;
    }


    /**
     * Get the date this object was last modified.
     *
     * @return The modifiedOn value
     */
    public Date getModifiedOn()
    {
        return modifiedOn;
    }


    /**
     * Gets the version.
     *
     * @return The version value
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Returns a hash code for this object
     *
     * @return Hashcode
     */
    public int hashCode()
    {
      // Hashes on extension alone, which equals always compares, so equal objects get equal hash
      // codes; a null extension hashes to 0.
      return extension == null ? 0 : extension.hashCode();
    }

    /**
     * Sets the data attribute.
     *
     * @param newData The new data value
     */
    public void setData(byte[] newData)
    {
        data = newData;
    }

    /**
     * Sets the extension.
     *
     * @param newExtension The new extension value
     */
    public void setExtension(String newExtension)
    {
        extension = newExtension;
    }

    /**
     * Returns the full data as a String for this object.
     *
     * @return File data
     */
    public String toString()
    {
        return "FileData: "
              +"Versions: "
              +version
              +" extension="
              +extension
              +" size="
              +size
              +" Created ("
              +createdOn
              +" by "
              +createdBy
              +") Modified ("
              +modifiedOn
              +" by "
              + modifiedBy;
    }

	public int getSize() {
		return size;
	}

    public String getFsLocation() {
        return fsLocation;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
}
