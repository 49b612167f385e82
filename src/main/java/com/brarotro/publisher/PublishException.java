package com.brarotro.publisher;

/**
 * This class represents an error that occurred while publishing.  Any exception
 * that occurred that stops the publishing process should be wrapped in this class.
 */
public class PublishException extends Exception {

  /**
   * setAtGrowArrayList throws this with the failing cause's message, not the cause itself.
   */
  public PublishException() {
    super();
  }

  public PublishException(String s) {
    super(s);
  }
}
