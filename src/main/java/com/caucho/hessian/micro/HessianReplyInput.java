package com.caucho.hessian.micro;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads reply values from the shared input stream. None of these methods reads a tag byte, and
 * each multi-byte value is assembled high byte first.
 */
public final class HessianReplyInput extends MicroHessianInput
{
  /**
   * Creates the reader with an input stream.
   */
  public HessianReplyInput(InputStream in)
  {
    super(in);
  }

  /**
   * Skips up to n bytes, giving up after ten calls to skip.
   */
  public final void a(long n) throws IOException
  {
    // The cap counts calls, not bytes, so a stream that keeps skipping less than asked can leave n
    // above zero on return.
    int maxIterations = 10;
    
    // Each skip call may move fewer bytes than asked, so the loop retries; the cap of ten calls
    // stops a stream that keeps skipping zero bytes from looping forever.
    while (n > 0 && maxIterations-- > 0) {
      n -= is.skip(n);
    }
  }
  
  /**
   * Reads a single byte from the input.
   */
  public final int a()
    throws IOException
  {
    // Returns -1 at end of stream, as InputStream.read does.
    return is.read();
  }
  
  /**
   * Reads a 2-byte short
   */
  private int readShort()
    throws IOException
  {
    // Big-endian: the first byte read is the high one, so the bytes 0x01 0x2C give 300.
    return (is.read() << 8) + is.read();
  }
  
  /**
   * Reads a UTF8-encoded string
   */
  public final String b()
    throws IOException
  {
    // The length counts characters, not bytes, and one character may take one to three bytes.
    long len = readShort();

    StringBuffer buffer = new StringBuffer();
    
    for (int i = 0; i < len; i++) {
      int ch;

      // A lead byte below 0x80 is one byte, 110xxxxx starts two bytes and 1110xxxx starts three.
      // For example, 0xC3 0xA9 gives 0xE9. A lead byte of any other form adds no character but
      // still uses up one of the len iterations.
      if ((ch = is.read()) < 0x80)
	buffer.append((char) ch);
      else if ((ch & 0xe0) == 0xc0)
	buffer.append((char) (((ch & 0x1f) << 6) + (is.read() & 0x3f)));
      else if ((ch & 0xf0) == 0xe0)
	buffer.append((char) (((ch & 0x0f) << 12) +
			      ((is.read() & 0x3f) << 6) +
			      (is.read() & 0x3f)));
    }

    return buffer.toString();
  }

  /**
   * Reads a 32-bit int
   */
  public final Integer c()
    throws IOException
  {
    // Big-endian 32-bit value: the bytes 0x00 0x00 0x01 0x00 give 256.
    return new Integer((is.read() << 24) +
		       (is.read() << 16) +
		       (is.read() << 8) +
		       is.read());
  }

  /**
   * Reads a 64-bit double
   */
  public final double d()
    throws IOException
  {
    // The bits are assembled as a long, high byte first, and then taken as an IEEE 754 double.
    return Double.longBitsToDouble(((long) is.read() << 56) +
				   ((long) is.read() << 48) +
				   ((long) is.read() << 40) +
				   ((long) is.read() << 32) +
				   ((long) is.read() << 24) +
				   ((long) is.read() << 16) +
				   ((long) is.read() << 8) +
				   ((long) is.read()));
  }

  /**
   * Reads a 64-bit int
   */
  public final long e()
    throws IOException
  {
    // This uses the same byte order as d(), so seven zero bytes followed by 0x01 give 1.
    return (((long) is.read() << 56) +
	    ((long) is.read() << 48) +
	    ((long) is.read() << 40) +
	    ((long) is.read() << 32) +
	    ((long) is.read() << 24) +
	    ((long) is.read() << 16) +  
	    ((long) is.read() << 8) +   
	    ((long) is.read()));
  }
}
