package com.brarotro.docmgr.util;

/**
 * This class is an exception resulting from a problem when using
 * a resource (folder or document) object.
 */
public class ResourceException extends DocmgrException {
  /**
   * ImportMigrateDocument catches this type and only logs it, then returns TRUE.
   */
  public ResourceException() {
  }
  public ResourceException(String msg) {
    super(msg);
  }
}
