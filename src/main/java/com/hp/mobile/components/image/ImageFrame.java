package com.hp.mobile.components.image;

/**
 * <p>
 * This small class holds the width, height and raw data of a frame in an image
 * file and provides flags for caching, premultiplied and finished state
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
  boolean premultiplied = false;
  private int delay = 0;
  /**
   * Only the finished-status constructor sets this; every other constructor leaves it false.
   */
  private boolean finished;
  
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
   * Constructor with finished status
   */
  public ImageFrame( int w, int h, boolean finish )
  {
    width = w;
    height = h;
    finished = finish;
  }

  /**
   * Constructor with cache status and premultiplied status 
   */
  public ImageFrame( boolean cach, boolean premul )
  {
    cacheable = cach;
    premultiplied = premul;
  }
  
  /**
   * Constructor with data, cache status, premultiplied status and delay
   * @param ms delay in milliseconds
   */
  public ImageFrame( int w, int h, byte[] d, boolean cach, boolean premul, int ms)
  {
    width = w;
    height = h;
    data = d;
    cacheable = cach;
    premultiplied = premul;
    delay = ms;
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
   * Return the premultiplied status of the image 
   */
  public final boolean isPremultiplied()
  {
    return premultiplied;
  }
  
  /**
   * Return if the image is cached or not 
   */
  public final boolean isCacheable()
  {
    return cacheable;
  }
  
  /***
   * Return if the image is completely downloaded or not
   *
   * @return boolean
   */
  public final boolean isFinished()
  {
    return finished;
  }
}
