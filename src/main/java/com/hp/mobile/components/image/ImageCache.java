package com.hp.mobile.components.image;

import com.hp.mobile.components.FileUtil;
import com.hp.mobile.components.exception.FileException;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * <p>
 * This class provides a cache for image data, extending support for
 * simple image data access to the ImageSource class.
 * </p>
 *
 */
final class ImageCache extends ImageSource 
{
  
  /**
   * Key of the full-resolution stream, in the form "x:y".
   */
  String currentKey = null;
  
  boolean loaded = false;
  
  boolean thumbnailSaved = false;
  
  boolean unreadable = false;
  

  /**
   * <p>
   * Constructor
   * </p>
   * 
   */
  public ImageCache(String url, String name, String size)
  {
    super(url, name, size);
  }


  /**
   * Loads an image from this cache
   */
  @Override
  public final Image loadImage(int x, int y)
  {
    Image i = null;
    
    // Keys use "x:y", e.g. 320 by 240 gives "320:240".
    String key = x + ":" + y;
    
    try 
    {
      if (currentKey!=null) {
        if (currentKey.equals(key)) 
        {
          // this is the full-res version, so use it.
          i = Image.createImage((InputStream) streams.get(currentKey));
        }
        else 
        {
          if (currentKey != null)
          {
            i= ImageManager.scaleImage(Image.createImage((InputStream) streams.get(currentKey)), x, y);
          }
        }
        ((InputStream) streams.get(currentKey)).close();
      }
    }
    catch (IOException ioex)
    {
      ioex.printStackTrace();
      // a failed decode skipped the close above
      try { ((InputStream) streams.get(currentKey)).close(); } catch (IOException e) { }
    }
    finally
    {
      // remove the target image stream to free up resources
      streams.remove(currentKey);
    }
    
    return i;
  }


  /**
   * Reports whether the stream for the size is present, reading it from the cached file when
   * needed; a preload uses currentKey instead.
   */
  public final boolean updateFlag(int x, int y, boolean isPreload)
  {
    loaded=false;
    String name = x + ":" + y;
    
    if (isPreload && (currentKey!=null)) {
      name = currentKey;
    }

    final String target = name;
    if (isCached(target))
    {
      loaded = true;
    }
    else if (cache!=null && cache.containsKey(target))
    {
     // load the cached file on a separate thread and wait for it
     Thread t = new Thread(new Runnable()
     {
       private final String key = target;
         public void run()
         {
           {
             try
             {
               // The stream is stored together with its file size, in a call that also records a
               // timestamp.
               putStreamWithTime(key, FileUtil.openFileStream(cache.get(key)+""),FileUtil.getFileSize(cache.get(key)+""));
               loaded = true;
             }
             catch (FileException fex)
             {
               loaded = false;
             }
           }
         }
     });
     t.start();
      
      try 
      {
        t.join();
      }
      catch (InterruptedException e)
      {
        // continue
        e.printStackTrace();
      }
     
    }
    return loaded;
  }


  /**
   * Checks if this extension is in the cache
   */
  private boolean isCached(String n)
  {
    if(streams==null){
      return false;
    }else if (streams.get(n) != null) {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Creates an open InputStream to use in retrieving the data
   * @return  The open stream, or null if none found
   */
  public final InputStream openStream(int x, int y)
  {
    InputStream rv = null;
    
    if ((streams != null) && (streams.size() > 0) 
        && (streams.get(x+":"+ y) != null))
    {
      // THREAD: streams access should be locked
      rv = (InputStream) streams.get(x+":"+ y);
      streams.remove(x+":"+ y);
    }
    
    return rv;
  }

  /**
   * Timestamps sit under "x#y" keys next to the "x:y" streams; 0 means none recorded.
   */
  public final long getTimestamp(int x, int y)
  {
    if ((streams != null) && (streams.size() > 0) 
        && (streams.get(x+"#"+ y) != null))
        {
      return   ((Long) streams.get(x+"#"+y)).longValue();
    }
    else return 0;
  }

  public final String getCurrentKey()
  {
    return currentKey;
  }



  public final void setCurrentKey(String currentKey)
  {
    this.currentKey = currentKey;
  }
  
  /**
   * The cached file is deleted unless it is the file at path, then the stream, closed, and the
   * timestamp entries are dropped.
   */
  public final void remove(int x,int y)
  {
    String key = x+":"+y;
    if (this.cache!=null && this.cache.get(key)!=null && !this.path.equals((String)this.cache.get(key))){
      FileUtil.deleteFile((String)this.cache.get(key));
    }
    if(this.streams!=null){
      // a stream still held is closed before it is dropped
      if (this.streams.get(key) != null) {
        try { ((InputStream) this.streams.get(key)).close(); } catch (IOException e) { }
      }
      this.streams.remove(key);
      this.streams.remove(x+"#"+y);
    }
  }



  public final boolean isUnreadable()
  {
    return unreadable;
  }



  public final void setUnreadable(boolean unreadable)
  {
    this.unreadable = unreadable;
  }



  public final boolean isThumbnailSaved()
  {
    return thumbnailSaved;
  }



  public final void setThumbnailSaved(boolean thumbnailSaved)
  {
    this.thumbnailSaved = thumbnailSaved;
  }
  
  
}
