package com.hp.mobile.components.image;

/**
 * Holds a frame kind and its pixel array; the key and background arguments are not stored.
 */
final class FrameInfo
{
  private int kind;
  private int[] pixels;
  /**
   * Never assigned here, so getTimestamp returns 0.
   */
  private long timestamp;
  
  /**
   *  Constructor
   */
  public FrameInfo( int framesize, String _key, String bgstr )
  {
    kind = framesize;
  }
  
  /**
   * Get the timestamp
   * @return Returns the timestamp.
   */
  public final long getTimestamp()
  {
    return timestamp;
  }

  /**
   * Get kind
   * @return Returns the kind.
   */
  public final int getKind()
  {
    return kind;
  }

  /**
   * Get pixels
   * @return Returns the pixels.
   */
  public final int[] getPixels()
  {
    return pixels;
  }
  
  /**
   * Set pixels
   * @param px The pixels to set.
   */
  public final void setPixels(int[] px)
  {
    pixels = px;
  }
}
