package com.brarotro.docmgr.util;

import java.io.Serializable;
import java.util.Date;

/**
 * This is a container for all of the attributes of a resource.
 * This allows one to pass a complete set of values all at
 * once for populating an object.
 * See the individual parameters in the Resource class for an explanation
 * of each of these attributes.
 */
public final class ResourceData implements Serializable {
  /**
   * Fields are public and are assigned directly, for example by PublisherResource.setData. Only
   * some of them have getters or setters.
   */
  public int id;
  public int resourceType;
  public String entityType;
  public int parentId;
  public int numVersions;
  public String createdBy;
  public Date createdOn;
  public Date lastModified;
  public String lockedBy;
  public Date lockedOn;
  /**
   * The arrays are stored and returned by reference, so later changes to a passed-in array show
   * through the getters.
   */
  public String[] index;
  public String[] fields;
  public boolean visible;
  public String logicalPath;
  public String url;
  /**
   * publishedVersion and lastModified have no accessors and are reachable only through the fields.
   */
  public int publishedVersion;

  public ResourceData() {
  }

  //Getters
  public String getCreatedBy() { return createdBy; }
  public Date getCreatedOn() { return createdOn; }
  public String getEntityType() { return entityType; }
  public String[] getFields() { return fields; }
  public int getId() { return id; }
  public String[] getIndex() { return index; }
  public String getLockedBy() { return lockedBy; }
  public Date getLockedOn() { return lockedOn; }
  public String getLogicalPath() { return logicalPath; }
  public int getNumVersions() { return numVersions; }
  public int getParentId() { return parentId; }
  public int getResourceType() { return resourceType; }
  public String getUrl() { return url; }
  public boolean isVisible() { return visible; }
  //Setters
  public void setFields(String[] newFields) { fields = newFields; }
  public void setIndex(String[] newIndex) { index = newIndex; }
  public void setVisible(boolean newVisible) { visible = newVisible; }
  public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
}
