/*
 * Collects one resource's publish-time attributes through setters, keeping index and field values
 * in growable lists keyed by position. setData then copies the lists and the basic attributes into
 * an internal ResourceData. Ids default to -2, counts and versions to -1, and strings to empty
 * until they are set. setIndex, setField and setData print errors to OutputLogger instead of
 * throwing them.
 */
package com.brarotro.publisher;

import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.tools.remote.OutputLogger;

import java.util.ArrayList;

/**
 * This class represents a resource prior to publication.
 *
 * This class stores all data needed for a create or update.
 */

public final class PublisherResource {

  //Basic fields
  private boolean topLevelIsZero = true;
  private boolean visible = true;
  private String entityType = "";
  private int resId = -2;
  private int parId = -2;
  private String url = "";
  private String versionsIncluded = "";
  private int numVersions = -1;
  private int fileVersion = -1;
  private ResourceData rdata = new ResourceData();
  private String creationTime = "";
  private int resType = -1;
  private boolean childrenIncluded = false;
  private boolean alreadyInDB = false;
  private int dbResId = -2;
  //Helpful array structure for caching
  public ArrayList indexArray = new ArrayList();
  public ArrayList fieldArray = new ArrayList();
  private String createdBy;

  public PublisherResource() { }

  public void setAlreadyInDB(boolean inDB) { alreadyInDB = inDB; }
  public void setTopLevelIsZero(boolean isZero) { topLevelIsZero = isZero; }
  public void setChildrenIncluded(boolean included) { childrenIncluded = included; }
  public void setResType(int restype) { resType = restype; }
  public void setUrl(String newUrl) { url = newUrl; }
  public void setCreationTime(String time) { creationTime = time; }
  /**
   * Integer.parseInt throws NumberFormatException for a null or non-numeric string, and this
   * method does not catch it.
   */
  public void setFileVersion(String fileVer) { fileVersion = Integer.parseInt(fileVer); }
  public void setFileVersion(int fileVer) { fileVersion = fileVer; }
  public void setVersionsIncluded(String versions) { versionsIncluded = versions; }
  public void setNumVersions(String numVer) { numVersions = Integer.parseInt(numVer); }
  public void setNumVersions(int numVer) { numVersions = numVer; }
  public void setVisible(boolean vis) { visible = vis; }
  public void setEntityType(String etype) { entityType = etype; }
  public void setResId(int id) { resId = id; }
  public void setParId(int pid) { parId = pid; }
  public void setDBResId(int dbId) { dbResId = dbId; }
  public boolean getAlreadyInDB() { return alreadyInDB; }

  public boolean getIsTopLevelZero() { return topLevelIsZero; }
  public boolean getChildrenIncluded() { return childrenIncluded; }
  public int getResType(){ return resType; }
  public String getUrl() { return url; }
  public String getCreationTime() { return creationTime; }
  public int getFileVersion() { return fileVersion; }
  public String getVersionsIncluded() { return versionsIncluded; }
  public int getNumVersions() { return numVersions; }
  public boolean getVisible() { return visible; }
  public String getEntityType() { return entityType; }
  public int getResId() { return resId; }
  public int getParId() { return parId; }
  public int getDBResId() { return dbResId; }

  public void setIndex(int index, String value)
  {
    try
    {
      // For example, setIndex(3, "x") on an empty list gives ["", "", "", "x"]. A negative
      // position makes setAtGrowArrayList throw, so the value is dropped and only logged.
      setAtGrowArrayList(index, value, indexArray, "");
    }
    catch(Exception e)
    {
      OutputLogger.println("Exception in PublishResource.setIndex() : " + e.getMessage());
    }
  }

  public void setField(int field, String value)
  {
    try
    {
      setAtGrowArrayList(field, value, fieldArray, "");
    }
    catch(Exception e)
    {
      OutputLogger.println("Exception in PublishResource.setIndex() : " + e.getMessage());
    }
  }

  /**
   * The lists are copied when this runs, so later calls to setIndex or setField need another
   * setData call. numVersions, fileVersion and creationTime are not copied into rdata.
   */
  public void setData()
  {
    String[] indices = new String[indexArray.size()];
    String[] fields = new String[fieldArray.size()];
    try
    {
      for (int i = 0; i < indexArray.size(); i++) {
        indices[i] = (String) indexArray.get(i);
      }
      for (int j = 0; j < fieldArray.size(); j++) {
        fields[j] = (String) fieldArray.get(j);
      }
      rdata.setIndex(indices);
      rdata.setFields(fields);
      rdata.setVisible(visible);
      rdata.entityType = entityType;
      rdata.resourceType = resType;
      rdata.id = resId;
      rdata.parentId = parId;
      rdata.url = url;
      // A null or empty creator is recorded as "admin".
      if(createdBy != null && !createdBy.equals("")) rdata.createdBy = createdBy;
      else rdata.createdBy = "admin";
    }
    catch(Exception e)
    {
      OutputLogger.println("Exception in PublishResource.commitData() : " + e.getMessage());
    }
  }

  /**
   * Pads the list with newDef up to position index, then overwrites that slot. For example, with
   * size 2 and index 4, capacity is 5, newDef is added at 2, 3 and 4, and then set(4, value) runs.
   * If index is below size, no padding happens and the slot is simply replaced. The same list is
   * returned.
   */
  public ArrayList setAtGrowArrayList(int index, Object value, ArrayList arrList, Object newDef)
          throws PublishException
  {
    //do not cast the final return as an array because this could fail during runtime
    int size = arrList.size();
    int capacity = index + 1;
    try
    {
      arrList.ensureCapacity(capacity);
      // When i equals the current size, add(i, ...) appends, so each pass extends the list by one.
      for (int i = size; i < capacity; i++) arrList.add(i, newDef);
      arrList.set(index, value);
      return arrList;
    }
    catch(Exception e)
    {
      throw new PublishException("Exception in PublishResource.setAtGrowArrayList() : " + e.getMessage());
    }
  }

  public String getCreatedBy()
  {
    return createdBy;
  }

  public void setCreatedBy(String createdBy)
  {
    this.createdBy = createdBy;
  }
}
