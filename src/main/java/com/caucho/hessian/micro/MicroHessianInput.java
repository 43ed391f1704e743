package com.caucho.hessian.micro;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base reader that holds only the input stream, so init can replace the stream between replies.
 */
public class MicroHessianInput
{
  /**
   * Shared with subclasses; it stays null after the no-argument constructor until init(InputStream)
   * sets it.
   */
  protected InputStream is;

  /**
   * Creates the reader with an input stream.
   */
  public MicroHessianInput(InputStream in)
  {
    init(in);
  }

  public MicroHessianInput()
  {
  }

  /**
   * Sets the input stream.
   */
  public final void init(InputStream in)
  {
    is = in;
  }

  /**
   * Reads the end of a reply
   */
  public final void completeReply()
    throws IOException
  {
    // Exactly one byte is read, and it should be the 'z' that ends the reply.
    int code = is.read();

    if (code != 'z') {
      // the exception is created but not thrown
      protocolException("expected end of reply");
    }
  }

  /**
   * creates an exception from an error message
   */
  protected static IOException protocolException(String msg)
  {
    // Only builds the exception; throwing it is left to the caller.
    return new IOException(msg);
  }
}
