package com.caucho.hessian.micro;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes call headers and values to the output stream. Each value starts with a one-byte tag,
 * numbers go out high byte first, and string lengths take two bytes and count chars.
 */
public class MicroHessianOutput
{
  /**
   * Shared with subclasses. It stays null after the no-argument constructor until init sets it.
   */
  protected OutputStream os;

  /**
   * Creates the writer with an output stream.
   */
  public MicroHessianOutput(OutputStream out)
  {
    init(out);
  }
  
  public MicroHessianOutput()
  {
  }

  /**
   * Sets the output stream.
   */
  public final void init(OutputStream out)
  {
    os = out;
  }

  /**
   * Starts the method call:
   *
   * <code><pre>
   * c major minor
   * m b16 b8 method-name
   * </pre></code>
   *
   * <code>major minor</code> are version numbers
   * <code>b16 b8</code> is the length of the method name
   * <code>method-name</code> actual method name
   *
   * @param method the method name to call.
   */
  public final void startCall(String method)
    throws IOException
  {
    // The call header is 'c' followed by the version bytes 0 and 1.
    os.write('c');
    os.write(0);
    os.write(1);

    os.write('m');

    int len = method.length();
    // write keeps only the low eight bits, so a length of 300 goes out as 0x01 0x2C; the prefix
    // holds at most 65535.
    os.write(len >> 8);
    os.write(len);
    
    // The prefix counts characters, but the name goes out as UTF-8, so it may take more bytes than
    // the prefix says.
    printString(method, 0, len);
  }
    
  /**
   * Completes the method call:
   *
   * <code><pre>
   * z
   * </pre></code>
   */
  public final void completeCall()
    throws IOException
  {
    os.write('z');
  }

  /**
   * Writes a boolean value to the stream.  The boolean will be written
   * with the following syntax:
   *
   * <code><pre>
   * T
   * F
   * </pre></code>
   *
   * @param value the boolean value to write.
   */
  public final void a(boolean value)
    throws IOException
  {
    if (value)
      os.write('T');
    else
      os.write('F');
  }

  /**
   * Writes an integer value to the stream.  The integer will be written
   * with the following syntax:
   *
   * <code><pre>
   * I b32 b24 b16 b8
   * </pre></code>
   *
   * @param value the integer value to write.
   */
  public final void a(int value)
    throws IOException
  {
    os.write('I');
    // write keeps only the low eight bits of each shifted value, so -1 goes out as four 0xFF
    // bytes.
    os.write((value >> 24));
    os.write((value >> 16));
    os.write((value >> 8));
    os.write(value);
  }

  /**
   * Writes a long value to the stream.  The long will be written
   * with the following syntax:
   *
   * <code><pre>
   * L b64 b56 b48 b40 b32 b24 b16 b8
   * </pre></code>
   *
   * @param value the long value to write.
   */
  public final void a(long value)
    throws IOException
  {
    os.write('L');
    // The value is sent high byte first, so 1L becomes seven zero bytes followed by 0x01.
    os.write((byte) (value >> 56));
    os.write((byte) (value >> 48));
    os.write((byte) (value >> 40));
    os.write((byte) (value >> 32));
    os.write((byte) (value >> 24));
    os.write((byte) (value >> 16));
    os.write((byte) (value >> 8));
    os.write((byte) value);
  }

  /**
   * Writes a double value to the stream.  The double will be written
   * with the following syntax:
   *
   * <code><pre>
   * D b64 b56 b48 b40 b32 b24 b16 b8
   * </pre></code>
   *
   * @param value the double value to write.
   */
  public final void a(double value)
    throws IOException
  {
    // doubleToLongBits turns every NaN into one canonical bit pattern, so the exact NaN bits are
    // not kept.
    long bits = Double.doubleToLongBits(value);
    os.write('D');
    // The IEEE 754 bits go out high byte first, as the reader's d() assembles them.
    os.write((byte) (bits >> 56));
    os.write((byte) (bits >> 48));
    os.write((byte) (bits >> 40));
    os.write((byte) (bits >> 32));
    os.write((byte) (bits >> 24));
    os.write((byte) (bits >> 16));
    os.write((byte) (bits >> 8));
    os.write((byte) bits);
  }

  /**
   * Writes a null value to the stream.
   * The null will be written with the following syntax
   *
   * <code><pre>
   * N
   * </pre></code>
   */
  public final void writeNull()
    throws IOException
  {
    os.write('N');
  }

  /**
   * Writes a string value to the stream using UTF-8 encoding.
   * The string will be written with the following syntax:
   *
   * <code><pre>
   * S b16 b8 string-value
   * </pre></code>
   *
   * If the value is null, it will be written as
   *
   * <code><pre>
   * N
   * </pre></code>
   *
   * @param value the string value to write.
   */
  public final void b(String value)
    throws IOException
  {
    if (value == null) {
      // A null string becomes the null value 'N', with no length and no characters.
      os.write('N');
    }
    else {
      // As with the method name, the prefix counts characters, not encoded bytes.
      int length = value.length();
      os.write('S');
      os.write(length >> 8);
      os.write(length);

      // printString(String) calls value.length(), so it needs the non-null value this branch
      // guarantees.
      printString(value);
    }
  }
  
  /**
   * Starts a typed list:
   *
   * <code><pre>
   * V t b16 b8 type l b32 b24 b16 b8
   * </pre></code>
   */
  public final void writeListBegin(int length, String type)
    throws IOException
  {
    // Pairs with writeListEnd, and the elements are written between the two calls.
    os.write('V');
    os.write('t');
    // The type goes through printLenString(String), so a null type is written as a zero length.
    printLenString(type);
    os.write('l');
    // Unlike string lengths, the list length is a full 32-bit big-endian value.
    os.write(length >> 24);
    os.write(length >> 16);
    os.write(length >> 8);
    os.write(length);
  }

  /**
   * Writes the list tail byte 'z'.
   */
  public final void writeListEnd()
    throws IOException
  {
    os.write('z');
  }

  /**
   * Writes a map to the stream.
   * The map will be written with the following syntax:
   *
   * <code><pre>
   * M t type (<key> <value>)* z
   * </pre></code>
   *
   * @param type the type of the map
   */
  public final void c(String type)
    throws IOException
  {
    // The keys and values follow, and e() then writes the closing 'z'.
    os.write('M');
    os.write('t');

    printLenString(type);
  }

  /**
   * Writes the map tail byte 'z'.
   */
  public final void e()
    throws IOException
  {
    os.write('z');
  }

  /**
   * Writes a string value to the stream using UTF-8 encoding.
   * The string will be written with the following syntax:
   *
   * <code><pre>
   * b16 b8 string-value
   * </pre></code>
   *
   * A null value is written as two zero bytes.
   *
   * @param value the string value to write.
   */
  public final void printLenString(String value)
    throws IOException
  {
    // Both null and "" produce a zero length, so a reader can't tell them apart.
    if (value == null) {
      os.write(0);
      os.write(0);
    }
    else {
      int length = value.length();
      os.write(length >> 8);
      os.write(length);

      printString(value, 0, length);
    }
  }
  
  /**
   * Writes the characters of a string as UTF-8, without a length prefix.
   */
  public final void printString(String value)
    throws IOException
  {
    // value must not be null, or length() throws NullPointerException.
    int length = value.length();
    
    printString(value, 0, length);
  }
  
  public final void printString(String value, int offset, int length)
    throws IOException
  {
    // offset plus length must stay within value, or charAt throws StringIndexOutOfBoundsException.
    for (int i = 0; i < length; i++) {
      char ch;

      // Each char is encoded on its own in up to three bytes; for example 0xE9 becomes 0xC3 0xA9.
      if ((ch = value.charAt(i + offset)) < 0x80) {
	os.write(ch);
      }
      else if (ch < 0x800) {
	// The two-byte form covers 0x80 to 0x7FF: 110 plus the top five bits, then 10 plus the low six
	// bits.
	os.write(0xc0 + ((ch >> 6) & 0x1f));
	os.write(0x80 + (ch & 0x3f));
      }
      else {
	// The three-byte form. Each surrogate char is encoded on its own, so a character outside the
	// Basic Multilingual Plane takes six bytes.
	os.write(0xe0 + ((ch >> 12) & 0xf));
	os.write(0x80 + ((ch >> 6) & 0x3f));
	os.write(0x80 + (ch & 0x3f));
      }
    }
  }
}
