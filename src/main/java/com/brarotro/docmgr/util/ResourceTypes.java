package com.brarotro.docmgr.util;

/**
 * This class provides integer ids corresponding to the type of resources
 * in this component.  The type of a resource can be obtained by calling
 * getResourceType( ) on an object.
 */
public final class ResourceTypes {
  /**
   * PublisherResource starts resType at -1, which is none of these values, until it is set.
   */
  public final static int RT_FOLDER = 1;
  public final static int RT_DOCUMENT = 2;
  public final static int RT_LINK = 3;
}
