/*
 * Integer codes for publishing operations: create, update, remove, add version.
 */
package com.brarotro.publisher;

public final class PubOperations {
  //Define the operations
  public static final int OP_CREATE = 01;
  public static final int OP_UPDATE = 02;
  public static final int OP_REMOVE = 03;
  public static final int OP_ADDVER = 04;
}
