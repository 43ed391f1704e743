/*
 * Abstract image source, identified by path, name and an id, that keeps two tables created on
 * first use. The cache maps a size key "width:height" to the path of a file holding that size, and
 * is filled by saveToFile and putCachedPath. The streams table maps the same key to an open
 * InputStream and maps "width#height" to the Long passed in as the time stamp. Subclasses
 * implement the abstract per-size methods.
 */
package com.hp.mobile.components.image;

import com.hp.mobile.components.FileUtil;
import com.hp.mobile.components.exception.FileException;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;

abstract class ImageSource {

	protected String path; 
	protected String name;
	
	/**
	 * The id ImageManager hands out: negative for listed entries.
	 */
	protected int id;
	
	protected int status;
	protected Hashtable cache;
	protected Hashtable streams = null;
	/**
	 * Shared by every instance; supplies the numeric suffix of saved file names.
	 */
	protected static Random random = new Random();
	
	public ImageSource(String path, String name, String location){
		
		this.path = path;
		this.name = name;
	
	}
		
	public final String getPath(){
		
		return path;
	
	}
	
	public final String getName(){
		
		return name;
	
	}
	
	public final int getId(){
		
		return id;
	
	}
	
	public final void setId(int id){
		
		this.id = id;
	
	}
	
	public final int getStatus(){
		
		return status;
	
	}
	
	public final void setStatus(int status){
		
		this.status = status;
	
	}
	
	public final Hashtable getCache(){
		
		return cache;
	
	}

	public abstract InputStream openStream(int requestedWidth, int requestedHeight);

	public abstract boolean updateFlag(int width, int height, boolean flag);

	public abstract Image loadImage(int width, int height);

	public abstract long getTimestamp(int imageWidth, int imageHeight);

	public abstract void remove(int width, int height);
	
	/**
	 * Returns the saved path, or null when frame is null or writeFile reports failure; in both
	 * cases the cache table is still created.
	 */
	public final String saveToFile(ImageFrame frame) throws FileException{
		
		if(cache == null){
			
			cache = new Hashtable();
				
		}
		
		if(frame != null){
			
			// File names combine the current time with a random number below 100; a name already
			// taken by an earlier save in the same millisecond is drawn again.
			String path = null;
			
			do {
				
				path = "file:///c:/other/PSMImages/regular/" + System.currentTimeMillis() + "R" + 
				random.nextInt(100);
			
			} while(FileUtil.fileExists(path));
			
			if(FileUtil.writeFile(frame.getData(), path)){
				
				// A 640 by 480 frame is recorded under "640:480".
				cache.put(new StringBuffer().append("").append(frame.getWidth()).append(":")
						.append(frame.getHeight()).toString(), path);
						
				return path;
			
			}
		
		}
		
		return null;
	
	}
	
	public final void putCachedPath(String cacheKey, String path){
		
		if(cache == null){
			
			cache = new Hashtable();
			
		}
		
		cache.put(cacheKey, path);
	
	}
	
	public final void putStream(String streamKey, InputStream inputStream){
		
		if(streams == null){
			
			streams = new Hashtable();
		
		}
		
		streams.put(streamKey, inputStream);
	
	}
	
	public final void putStreamKeyed(int width, int height, InputStream inputStream){
		
		putStream(new StringBuffer().append("").append(width).append(":").append(height).toString(), inputStream);
	
	}
	
	public final void putStreamTimed(int width, int height, InputStream inputStream, long timeStamp){
	
		putStreamKeyed(width, height, inputStream);
		// putStreamKeyed has just created streams if it was needed, so this put never meets a null
		// table; 640 by 480 gives the time key "640#480".
		streams.put(new StringBuffer().append("").append(width).append("#").append(height).
				toString(), new Long(timeStamp));
	
	}
	
	public final void putStreamWithTime(String streamKey, InputStream inputStream, long timeStamp){
	
		putStream(streamKey, inputStream);
		// Swaps the first colon for '#', so "640:480" gives "640#480"; a key without a colon makes
		// substring(0, -1) throw.
		String timeKey = new StringBuffer().append(streamKey.substring(0, streamKey.indexOf(":")))
				.append("#").append(streamKey.substring(streamKey.indexOf(":") + 1)).toString();
		streams.put(timeKey, new Long(timeStamp));
	
	}
	
}
