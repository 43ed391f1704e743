package com.hp.mobile.components.image;

/**
 * <p>
 * This small class holds the width, height and raw data of a frame in an image
 * file and provides flags for caching, an unreadable file and a kept original
 * </p>
 *
 */
public final class ImageFrame
{
  private int width;
  private int height;
  private byte[] data;
  /**
   * Package-visible so classes in this package can change the flags directly.
   */
  boolean cacheable = true;
  boolean unreadable = false;
  private int rotation = 0;
  /**
   * Only the kept-original constructor sets this; every other constructor leaves it false.
   */
  private boolean original;
  
  /**
   * Constructor 
   */
  public ImageFrame( int w, int h, byte[] d )
  {
    width = w;
    height = h;
    data = d;
  }

  /**
   * Constructor with kept-original status
   */
  public ImageFrame( int w, int h, boolean keepOriginal )
  {
    width = w;
    height = h;
    original = keepOriginal;
  }

  /**
   * Constructor with cache status and unreadable status 
   */
  public ImageFrame( boolean cach, boolean unreadableFile )
  {
    cacheable = cach;
    unreadable = unreadableFile;
  }
  
  /**
   * Constructor with data, cache status, unreadable status and rotation
   * @param degrees rotation in degrees
   */
  public ImageFrame( int w, int h, byte[] d, boolean cach, boolean unreadableFile, int degrees)
  {
    width = w;
    height = h;
    data = d;
    cacheable = cach;
    unreadable = unreadableFile;
    rotation = degrees;
  }
  
  /**
   * Return the data of the image
   * 
   * @return byte[]
   */
  public final byte[] getData()
  {
    return data;
  }
  
  /**
   * Return the height of the image
   * 
   * @return int
   */
  public final int getHeight()
  {
    return height;
  }
  
  /**
   * Return the width of the iimage
   */
  public final int getWidth()
  {
    return width;
  }
  
  /**
   * Return whether the image file could not be read
   */
  public final boolean isUnreadable()
  {
    return unreadable;
  }
  
  /**
   * Return if the image is cached or not 
   */
  public final boolean isCacheable()
  {
    return cacheable;
  }
  
  /***
   * Return if the original file stands for the image, with no data of its own
   *
   * @return boolean
   */
  public final boolean isOriginal()
  {
    return original;
  }
}
