/*
 * Checked exception carrying a message, which is "FileError" when built without one.
 */
package com.hp.mobile.components.exception;

public final class FileException extends Exception
{
  /**
   * Constructor
   * 
   */
  public FileException()
  {
    super( "FileError" );
  }
  
  public FileException( String error )
  {
    super( error );
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Exception#toString()
   */
  public final String toString()
  {
    // Same as Throwable's form: the class name, then a colon and the message.
    return super.toString();
  }

}
