package com.brarotro.docmgr.util;

/**
 * This class is an exception resulting from a problem
 * with the system configuration or environment.
 * The difference between this class and ResourceException
 * is that this class does not represent an exception
 * that relates to a specific resource (file/folder).
 */
public class SystemConfigException extends DocmgrException {
  /**
   * Shares the DocmgrException base with ResourceException, so catching DocmgrException handles
   * both.
   */
  public SystemConfigException() {
  }
  public SystemConfigException(String msg) {
    super(msg);
  }
}
