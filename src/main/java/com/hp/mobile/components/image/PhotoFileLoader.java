/*
 * Runs image file jobs on a background thread, one at a time: listing image files into ImageCache
 * entries, and reading or resizing those entries into saved sized copies. startListing and
 * startUpdate block their caller while a job runs, then set busy and start a thread; that thread
 * clears busy and wakes the waiters when its job ends. Listing either keeps the given paths that
 * exist or scans every file system root, newest file first. Updating reports each entry to the
 * task through onFetchDone, or an ImageError through onImageReady, and uses JpegExifReader to pull
 * the EXIF thumbnail.
 */
package com.hp.mobile.components.image;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.SnapfishPrints.ImageExtensions;
import com.hp.mobile.components.FileUtil;
import com.hp.mobile.components.exception.FileException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class PhotoFileLoader {

	/**
	 * Set by the start methods when they start a job, and cleared by the worker thread when its
	 * job ends.
	 */
	private boolean busy = false;

	public PhotoFileLoader() {
	
	}

	/**
	 * Returns once the thread starts; results reach task on the worker thread.
	 */
	public final synchronized void startListing(final int sourceKind, final Vector vector, final ImageManager.ListLoadTask task) {
		
		// A request made while a job runs waits until that job ends, so its task is still called
		// back.
		while(busy){
			
			waitForJob();
		
		}
		
		Thread thread = new Thread(new Runnable() {
			public final void run() { 
			
				try {
					
					listFiles(sourceKind, vector, task);
				
				} finally {
					
					// Cleared even when listFiles throws, so later jobs still run.
					endJob();
				
				}
			
			}
		});
		
		// Set while the lock is still held, so no other start call can run before this job is
		// marked.
		busy = true;
		thread.start();
	
	}
	
	/**
	 * Uses the same waiting and thread handoff as startListing. readInfo selects the EXIF
	 * thumbnail mode of updateEntries; otherwise width and height choose between the original file
	 * and a resized copy.
	 */
	public final synchronized void startUpdate(final ImageCache[] entries, final int width, final int height, final boolean readInfo, final ImageManager.ImageFetchTask task) {
		
		while(busy){
			
			waitForJob();
		
		}

		Thread thread = new Thread(new Runnable() {
					
			public final void run() {
				
				try {
					
					updateEntries(entries, width, height, readInfo, task);
				
				} finally {
					
					endJob();
				
				}
			
			}
		});
				
		busy = true;
		thread.start();
	
	}
	
	/**
	 * Called only from synchronized start methods, so the lock is held. An interrupt just returns,
	 * and the caller's loop checks busy again.
	 */
	private void waitForJob() {
		
		try {
			
			wait();
		
		} catch (InterruptedException e) {}
	
	}
	
	/**
	 * notifyAll wakes every waiting start call; each one re-checks busy, so only one goes ahead.
	 */
	private synchronized void endJob() {
		
		busy = false;
		notifyAll();
	
	}
	
	/**
	 * Only sourceKind -1 does anything; any other value returns without calling the task. Paths
	 * from vector keep vector order, the scan is sorted newest first, and an empty result is still
	 * reported as a zero-length array.
	 */
	private void listFiles(int sourceKind, Vector vector, ImageManager.ListLoadTask task) {
		
		Hashtable fileTable = new Hashtable();
		
		switch(sourceKind){

			case (-1):
				
				if(vector != null){
				
					// The first pass counts existing paths so the array can be sized before the
					// second pass fills it.
					int count = 0;
	
					for(int i = 0; i < vector.size(); i++){
						
						if(FileUtil.fileExists((String)vector.elementAt(i))){
						
							count++;
						
						}
					
					}
					
					ImageCache[] entries = null;
					
					if(count > 0) {
						
						entries = new ImageCache[count];
						
						int curr = 0;
						String path = null;
					
						for(int i = 0; i < vector.size(); i++){
						
							path = (String)vector.elementAt(i);
							
							if(FileUtil.fileExists(path)){
					
								// The name is the part after the last '/', so a path ending
								// "/dir/b.jpg" gives "b.jpg".
								entries[curr++] = new ImageCache(path, path.substring(path.lastIndexOf('/') + 1),
										FileUtil.getFormattedModifiedDate(path));
							
							}
						
						}
						
					} else {
						
						entries = new ImageCache[0];
					
					}
										
					task.onEntriesLoaded(entries);
				
				} else {

					for (Enumeration root = FileSystemRegistry.listRoots(); root.hasMoreElements();) {
				
						StringBuffer sb = new StringBuffer("file:///");
						sb.append((String) root.nextElement());
						scanDirectory(sb.toString(), fileTable);
					
					}
				
					task.onEntriesLoaded(sortedEntries(fileTable));
			
				}		
		
		}
	
	}
		
	/**
	 * Recursively collects files whose extension appears in ImageExtensions.extensions, keyed by
	 * last-modified time. A file whose time is already a key takes the next earlier free
	 * millisecond, so files with the same timestamp are all kept.
	 */
	private void scanDirectory(String dir, Hashtable fileTable) {

		FileConnection file = null;
		String name = null;
		String file_ext = null;
		Enumeration filesEnu = null;
		
		try {
			
			file = (FileConnection)Connector.open(dir);
			
			if(file != null && file.isDirectory()){
			
				filesEnu = file.list();
				file.close();
			
				while (filesEnu.hasMoreElements()) {
				
					name = (String) filesEnu.nextElement();
					
					// A name ending in '/' is a subdirectory and is scanned recursively as dir +
					// name, which relies on dir ending in '/'.
					if (name.lastIndexOf('/') == name.length() - 1) {
					
						scanDirectory(new StringBuffer().append(dir).append(name).toString(), fileTable);
				
					} else if (name.lastIndexOf('.') > 0){
						
						// The extension keeps its dot and is lowercased, so "IMG.JPG" is looked up
						// as ".jpg"; a name whose only dot is at index 0 is skipped.
						file_ext = name.substring(name.lastIndexOf('.'));
						
						if(ImageExtensions.extensions.contains(file_ext.toLowerCase())){
							
							try {
								
								if((file = (FileConnection)Connector.open(new StringBuffer().append(dir).append(name).toString())) != null){
									
									Long stamp = new Long(file.lastModified());
									
									// For example, two files modified at 1000 ms are stored under
									// the keys 1000 and 999.
									while(fileTable.containsKey(stamp)){
										
										stamp = new Long(stamp.longValue() - 1);
									
									}
									
									fileTable.put(stamp, 
											new ImageCache(new StringBuffer().append(dir).append(name).toString(),
													name, FileUtil.formatDate(file.lastModified())));
									
									file.close();
								
								}
							
							} catch (Exception e){
								
								// a file that fails is skipped and the rest of the directory is scanned
							
							}
						
						}
					
					}
				
				}
			
			}
		
		} catch (Exception e){
			
			// a failing directory ends the scan of this directory
			
		}
	
	}
	
	/**
	 * Collects the Long keys, sorts them newest first and looks each entry back up, giving one
	 * entry per table key.
	 */
	private ImageCache[] sortedEntries(Hashtable fileTable){
		
		long[] stamps = new long[fileTable.size()];
		Enumeration keys = fileTable.keys();
		int index = 0;
		Object object = null;
		
		while(keys.hasMoreElements()){
			
			object = keys.nextElement();
			stamps[index++] = ((Long)object).longValue();
		
		}
		
		ImageCache[] thumbs = new ImageCache[fileTable.size()];
		
		sortDescending(stamps);
		
		for(int i = 0; i < stamps.length; i++){
			
			thumbs[i] = ((ImageCache)fileTable.get(new Long(stamps[i])));
		
		}
		
		return thumbs;
	
	}

	/**
	 * Insertion sort in place; the strict < moves each larger value ahead of smaller ones, so {3,
	 * 9, 5} becomes {9, 5, 3}.
	 */
	private static void sortDescending(long[] x){
		
		for(int i = 1; i < x.length; i++){
			
			int j = i;
			long B = x[i];
			
			while ((j > 0) && (x[j-1] < B)){
				
				x[j] = x[j-1];
				j--;
			
			}
			
			x[j] = B;
		
		}
	
	}
	
	/**
	 * update reads each entry's EXIF thumbnail. Otherwise, width and height of -1 stream each
	 * original file, and any other size resizes each file. Each entry gets onFetchDone, or an
	 * ImageError 1003 through onImageReady when no frame results. A FileException stops the
	 * remaining entries and reports one ImageError 1003 carrying its text.
	 */
	private void updateEntries(ImageCache[] entries, int width, int height, boolean update, 
			ImageManager.ImageFetchTask task){
		
		String path = null;
		ImageFrame frame = null;
		
		try{
		
			if(update){
			
				for(int i = 0; i < entries.length; i++){
					
					frame = readImageInfo(entries[i].getPath());
	
					if(frame != null){
						
						// Only a readable cacheable frame is written out and recorded
						// under the key "width:height".
						if(!frame.isUnreadable() && frame.cacheable){
							
							path = entries[i].saveToFile(frame);
							
							entries[i].putStreamTimed(frame.getWidth(), frame.getHeight(),
									FileUtil.openFileStream(path), 
									FileUtil.getFileSize(path));
							
							entries[i].setCurrentKey(new StringBuffer().append(frame.getWidth()).append(":")
									.append(frame.getHeight()).toString());
						
						}
						
						// The flags are copied from every frame, saved or not, so a non-cacheable
						// frame marks the entry as having no saved thumbnail.
						if(frame.isUnreadable()){
							
							entries[i].setUnreadable(true);
						
						} else {
							
							entries[i].setUnreadable(false);
						
						}
						
						if(!frame.isCacheable()){
						
							entries[i].setThumbnailSaved(false);
						
						} else {
							
							entries[i].setThumbnailSaved(true);
							
						}
						
						task.onFetchDone();						
						
					} else {
			
						task.onImageReady(new ImageError(1003, SnapfishPrints.localization.getString2(73)));
					
					}
				
				}
			
			} else{
				
				// The original file is used as it is: its path goes into the cache under "-1:-1",
				// and its stream under the same key.
				if(width == -1 && height == -1){
					
					for(int i = 0; i < entries.length; i++){
						
						entries[i].putCachedPath(new StringBuffer().append("").append(width).append(":")
								.append(height).toString(), entries[i].getPath());
						
						entries[i].putStreamTimed(width, height, FileUtil.openFileStream(entries[i].getPath()),
								FileUtil.getFileSize(entries[i].getPath()));
						
						task.onFetchDone();
					
					}
					
				} else {
					
					for(int i = 0; i < entries.length; i++){
						
						frame = FileUtil.resizeJpeg(entries[i].getPath(), width, height);
							
						// A null frame is reported as an error for that entry, and the loop goes
						// on to the next one.
						if(frame != null){
							
							// A kept-original frame has no data of its own, so the original
							// path is streamed instead of a copy being saved.
							if(!frame.isOriginal()){
								
								path = entries[i].saveToFile(frame);
							
							} else {
								
								path = entries[i].getPath();
							
							}
							
							entries[i].putStreamTimed(frame.getWidth(), frame.getHeight(), 
									FileUtil.openFileStream(path),
									FileUtil.getFileSize(path));
							
							task.onFetchDone();						
							
						} else {
				
							task.onImageReady(new ImageError(1003, SnapfishPrints.localization.getString2(73)));
						
						}
					
					}
				
				}
			
			}
		
		} catch(FileException e){
			
			task.onImageReady(new ImageError(1003, e.toString()));
			
		}
	
	}
	
	private static ImageFrame readImageInfo(String path){
		
		return parseImageInfo(path);
	
	}

	/**
	 * Never returns null. An exception while opening or parsing gives ImageFrame(false, true);
	 * parse returning false or a failed thumbnail read gives ImageFrame(false, false). Success
	 * gives a frame with the thumbnail bytes, the reader's size and the rotation.
	 */
	private static ImageFrame parseImageInfo(String path){
		
		JpegExifReader reader = new JpegExifReader();
		boolean isOpen = false;
		boolean ok = false;

		// isOpen stays false when opening or parsing the file fails
		try{
	
			reader.open(path);
			ok = reader.parse();
			isOpen = true;
		
		} catch (IOException e){
			
			isOpen = false;
		
		}
		
		ImageFrame frame = null;
		
		if(!isOpen){
			
			frame = new ImageFrame(false, true);
		
		} else {
			
			if(!ok){
				
				frame = new ImageFrame(false, false);
			
			} else {
	
				InputStream in = null;
				ByteArrayOutputStream out = null;
				int length = reader.getThumbnailLength();
					
				try{
					
					in = reader.getThumbnailStream();
					
					byte[] buffer = new byte[1024];
					int read = 0;
					int start = 0;
					out = new ByteArrayOutputStream(length);
					
					// Copies at most length bytes, trimming the last chunk: a length of 2500 read
					// in 1024-byte chunks copies 1024, 1024, then 452. A stream that ends early
					// leaves a shorter thumbnail.
					while((read = in.read(buffer)) > 0 && start < length){
					
						int copy = 0;
						
						if((start + read) >= length){
							
							copy = length - start;
						
						} else {
							
							copy = read;
						
						}
						
						start += copy;
						out.write(buffer, 0, copy);
					
					}
								
					frame = new ImageFrame(reader.getWidth(), reader.getHeight(), out.toByteArray(),
							true, false, reader.getRotation());
				
				} catch (IOException e){
					
					e.printStackTrace();
					frame = new ImageFrame(false, false);
					
				} finally {
					
					// in is the reader's own stream, so after this only the connection is left for
					// closeConnection.
					if(in != null){
						
						try{
							
							in.close();
						
						} catch (IOException x){}
					
					}
					
					if(out != null){
						
						try{
							
							out.close();
						
						} catch (IOException x){}
					
					}
					
				}
				
			}
					
		}
		
		// Runs on every path, including a failed open; a failing close is ignored.
		try{
			
			reader.closeConnection();
		
		} catch (IOException e){}
		
		return frame;
		
	}
	
}
