package com.hp.mobile.components.image;

import com.hp.mobile.SnapfishPrints.SnapfishPrints;
import com.hp.mobile.components.FileUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Image cache that keys loaded images by "id:row:col". Negative ids name listed entries in
 * entryById and negativeMetaTable, and non-negative ids name file entries in fileEntries and
 * positiveMetaTable. Tables that the loader thread builds are null until that thread finishes, so
 * queued tasks go through runAfterLoad and lookups through getSource, which both wait for it.
 */
public final class ImageManager implements ImageEventListener {

	/** The recent id primary. */
	private static int recentIdPrimary = 1;

	/** The next negative id to hand out. */
	private static int negativeIdCounter = -1;
	
	/** The recent id secondary. */
	private static int recentIdSecondary = 1;
	
	/** The thread priority of the task queue's worker. */
	private static int workerPriority = 1;
	
	/** The image store. */
	private PhotoFileLoader imageStore;

	/** The meta table. */
	private Hashtable negativeMetaTable = null;

	/** The meta table. */
	private Hashtable positiveMetaTable = null;

	/** The entry table. */
	private Hashtable entryById = null;

	/** The file entries. */
	private Hashtable fileEntries = null;

	/** The unused table. */
	private Hashtable unusedTable = null;
	
	/** The image cache. */
	private Hashtable imageCache = null;

	/** The access times. */
	private Hashtable accessTimes = null;

	/** The cache path. */
	private String cachePath = null;

	/** The loader thread. */
	private Thread loaderThread = null;

	/** The lock. */
	private Object lock = new Object();


	/**
	 * Instantiates a new image manager.
	 */
	public ImageManager() {
		// The task queue is initialised before any task can be enqueued, because every fetch goes
		// through ImageTaskQueue.enqueue.
		ImageTaskQueue.init(workerPriority);
		
		new Random();
		
		
		// These three tables and the store are ready when the constructor returns. The other four
		// wait on the loader thread.
		this.unusedTable = new Hashtable();
		this.imageCache = new Hashtable();
		this.accessTimes = new Hashtable();
		this.imageStore = new PhotoFileLoader();
		// The stored CACHEPATH takes precedence over the application property. The property value
		// is copied into the store only when no value is stored yet.
		this.cachePath = SnapfishPrints.storage.getString("CACHEPATH");
		// On a first start the property value is used. Later starts read it back from storage.
		if (this.cachePath == null) {
			this.cachePath = SnapfishPrints.getProperty("SnapfishPrints-CachePath");
			SnapfishPrints.storage.putString("CACHEPATH", this.cachePath);
		}
		if (SnapfishPrints.storage.getString("CACHESIZE") == null) {
			SnapfishPrints.storage.putString("CACHESIZE", SnapfishPrints.getProperty(
					"SnapfishPrints-CacheSize"));
		}
		// Parses CACHESIZE and discards the result. A stored value that is not numeric throws
		// NumberFormatException here, inside the constructor.
		Long.parseLong(SnapfishPrints.storage.getString("CACHESIZE"));
		// The directory reset and table creation run on their own thread. The four tables created
		// here stay null until it ends, and runAfterLoad joins this thread before any task is
		// queued.
		this.loaderThread = new Thread( new Runnable() {
			public final void run() {
				// The image directory is deleted and recreated on every start, so files on disk do
				// not outlive a session. Only the counters restored by readRecentIds carry over.
				FileUtil.deleteDirectory("file:///c:/other/PSMImages/");                                
				FileUtil.createDirectory("file:///c:/other/", false);                              
				FileUtil.createDirectory("file:///c:/other/PSMImages/", true);
				FileUtil.createDirectory("file:///c:/other/PSMImages/regular/", true);
				positiveMetaTable = new Hashtable();
				negativeMetaTable = new Hashtable();
				fileEntries = new Hashtable();
				entryById = new Hashtable();
				// This runs on the loader thread, so the restored counters are visible to any
				// caller that has joined that thread.
				readRecentIds();
			}
		});
		this.loaderThread.start();
	}
    
	/**
	 * Save state.
	 */
	public final void saveState() {
        // The directory is deleted and the counters saved before clearTables nulls the tables. The
        // thread is joined, so saveState returns only after all three steps finish.
        Thread stateThread = new Thread(new Runnable() {
            public final void run() {
                FileUtil.deleteDirectory("file:///c:/other/PSMImages/");                            
            	ImageManager.saveRecentIds();
                clearTables();
            }
        });
	
		stateThread.start();

		try {
			// An interrupt while joining is printed and ignored, so saveState can return before
			// the state thread finishes.
			stateThread.join();
		} catch (Exception foo) {
			foo.printStackTrace();
		}
	}

	/**
	 * Clear tables.
	 */
	private void clearTables() {
		// Leaves every table null. Any later call that reads these tables throws
		// NullPointerException until a new instance builds them again.
		this.positiveMetaTable.clear();
		this.positiveMetaTable = null;
		this.fileEntries.clear();
		this.fileEntries = null;
		this.unusedTable.clear();
		this.unusedTable = null;
		this.negativeMetaTable.clear();
		this.negativeMetaTable = null;
		this.entryById.clear();
		this.entryById = null;
		this.imageCache.clear();
		this.imageCache = null;
		this.accessTimes.clear();
		this.accessTimes = null;
	}
    
    /**
     * Run after load.
     * 
     * @param task the task
     */
    final private synchronized void runAfterLoad(ImageOperation task) {
        // runAfterLoad is synchronized, so callers that arrive during the join queue up behind it
        // one at a time.
        if (this.loaderThread != null) {
            if (loaderThread.isAlive()) {
                try {
                    loaderThread.join();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
        ImageTaskQueue.enqueue(task);
    }

    final private void queueLoad(ImageEventListener listener, int sourceKind, Vector sources) {
        // Only a negative kind makes the task list anything. resolveIds passes -1.
        runAfterLoad(new ListLoadTask(listener, sourceKind, sources));
    }

    /**
     * Fetch image.
     * 
     * @param listener the listener
     * @param imageId the image id
     * @param row the row
     * @param column the column
     * @param doConnect the do connect
     */
    public final void fetchImage(ImageEventListener listener, int imageId, int row, int column, boolean doConnect) {
        // A hit in the in-memory image table is reported straight away without queuing a task.
        // Otherwise the task is queued with its last argument true.
        if (! this.isCached(imageId, row, column)) {
            queueImageLoad(listener, imageId, row, column, doConnect, true);
        } else {
            // A cache hit calls the listener on the caller's thread instead of on the queue
            // worker.
            listener.onProgress(imageId, row, column);
        }
    }

    /**
     * Fetch images.
     * 
     * @param listener the listener
     * @param images the images
     * @param row the row
     * @param column the column
     * @param doConnect the do connect
     */
    public final void fetchImages(ImageEventListener listener, int[] images, int row, int column, boolean doConnect) {
        // Unlike fetchImage, this skips the in-memory cache check, but queueImageLoad still drops
        // any id, row and column combination that is already queued.
        for (int i = 0; i < images.length; i++) {
            queueImageLoad(listener, images[i], row, column, doConnect, true);
        }
    }

    /**
     * Fetch image or cache.
     * 
     * @param listener the listener
     * @param imageId the image id
     * @param row the row
     * @param column the column
     * @param doConnect the do connect
     */
    public final void fetchImageOrCache(ImageEventListener listener, int imageId, int row, int column, boolean doConnect) {
        // Asks the source without connecting (doConnect false). If the image is not ready, the
        // task is queued with useCacheOnly false.
        if (! this.isImageReady(imageId, row, column, false)) {
            queueImageLoad(listener, imageId, row, column, doConnect, false);
        } else {
            listener.onProgress(imageId, row, column);
        }
    }

    /**
     * Queue image load.
     * 
     * @param listener the listener
     * @param imageId the image id
     * @param row the row
     * @param column the column
     * @param doConnect the do connect
     * @param useCacheOnly the use cache only
     */
    final private void queueImageLoad(ImageEventListener listener, int imageId, int row, int column, boolean doConnect, boolean useCacheOnly) {
        // Duplicate requests for the same id, row and column are dropped while one is still
        // queued.
        if (! ImageTaskQueue.isQueued(imageId, row, column)) {
        	runAfterLoad(new ImageFetchTask(listener, imageId, row, column, useCacheOnly));
        }    
    }

    /**
     * Source kind of.
     * 
     * @param id the id
     * 
     * @return the int
     */
    public final static int sourceKindOf(int id) {
        // Any negative id maps to kind -2 and everything else, including 0, maps to kind 1.
        // getSourceKind uses the same rule.
        if (id < 0) {
            return -2;
        }
        return 1;
    }

    /**
     * Gets the source kind.
     * 
     * @param id the id
     * 
     * @return the source kind
     */
    public final static int getSourceKind(int id) {
        if (id < 0) {
            return -2;
        }
        return 1;
    }

    /**
     * Evict image.
     * 
     * @param ID the iD
     * @param row the row
     * @param column the column
     */
    public static void evictImage(int ID, int row, int column) {
        // This does not touch imageCache. removeCached drops an image held in memory.
        ImageTaskQueue.cancel(ID, row, column);
    }

    /**
     * Evict images.
     * 
     * @param IDs the i ds
     * @param row the row
     * @param col the col
     */
    public static void evictImages(int[] IDs, int row, int col) {
        for (int i = 0; i < IDs.length; i++) {
            ImageTaskQueue.cancel(IDs[i], row, col);
        }
    }

    /**
     * Gets the image path.
     * 
     * @param id the id
     * 
     * @return the image path
     */
    public final String getImagePath(int id) {
        ImageSource localStore = null;

        if ((localStore = getSource(id)) != null) {
            // getImageUrl returns the same getPath value for a known id.
            return localStore.getPath();
        }

        // Returns an empty string rather than null when the id has no source, while getImageUrl
        // returns null in the same case.
        return "";
    }
    
    /**
     * Gets the image url.
     * 
     * @param imageId the image id
     * 
     * @return the image url
     */
    public final String getImageUrl(int imageId) {
        ImageSource localStore = null;

        if ((localStore = getSource(imageId)) != null) {
            return localStore.getPath();
        }

        return null;
    }

    /**
     * Checks if is image ready.
     * 
     * @param id the id
     * @param row the row
     * @param col the col
     * @param doConnect the do connect
     * 
     * @return true, if is image ready
     */
    final private boolean isImageReady(int id, int row, int col, boolean doConnect) {
        ImageSource localStore = null;
        // Stays false when the id has no source.
        boolean status = false;
        
        if ((localStore = getSource(id)) != null) {
            status = localStore.updateFlag(row, col, doConnect);
        }

        return status;
    }

    /**
     * Checks if is cached.
     * 
     * @param id the id
     * @param row the row
     * @param col the col
     * 
     * @return true, if is cached
     */
    final private boolean isCached(int id, int row, int col) {
        // Uses the same "id:row:col" key format as putCached, getImage and removeCached. All four
        // must build the key the same way.
        String key = "" + id + ":" + row + ":" + col;
        boolean status = false;

        if (this.imageCache.get(key) != null) {
            status = true;
        }

        return status;
    }

    /**
     * Open image stream.
     * 
     * @param id the id
     * @param row the row
     * @param col the col
     * 
     * @return the input stream
     */
    public final InputStream openImageStream(int id, int row, int col) {
        ImageSource localStore = null;

        if ((localStore = getSource(id)) != null) {
            // Returns null when the id has no source.
            return localStore.openStream(row, col);
        }

        return null;
    }

    /**
     * Gets the image length.
     * 
     * @param id the id
     * @param row the row
     * @param column the column
     * 
     * @return the image length
     */
    public final long getImageLength(int id, int row, int column) {
        ImageSource localStore = null;
        long stamp = 0;

        if ((localStore = getSource(id)) != null) {
            // Returns 0 when the id has no source.
            stamp = localStore.getTimestamp(row, column);
        }

        return stamp;
    }

    /**
     * Gets the image.
     * 
     * @param id the id
     * @param row the row
     * @param col the col
     * 
     * @return the image
     */
    public final Image getImage(int id, int row, int col) {
        ImageSource localStore = null;
        String key = "" + id + ":" + row + ":" + col;

        if ((localStore = getSource(id)) != null) {
            // The in-memory copy is returned when present. Otherwise the image is loaded from the
            // source each time and is not stored here.
            if (this.imageCache.get(key) != null) {
                return (Image) this.imageCache.get(key);
            } else {
                return localStore.loadImage(row, col);
            }
        }
        
        return null;
    }

    /**
     * Gets the source.
     * 
     * @param imageId the image id
     * 
     * @return the source
     */
    final private ImageSource getSource(int imageId) {
        ImageSource localStore = null;

        // join is called on every lookup, and it returns at once after the loader has ended.
        try {
            // The tables are built by the loader thread, so a lookup waits for it to end.
            this.loaderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (getSourceKind(imageId) == -2) {
            // Negative ids are looked up in entryById, which holds ImageCache entries under both
            // their id and their key. Other ids are looked up in fileEntries.
            localStore = (ImageCache) this.entryById.get("" + imageId);
        } else {
            localStore = (FileImageSource) this.fileEntries.get("" + imageId);
        }

        return localStore;
    }

    /**
     * Gets the meta.
     * 
     * @param id the id
     * 
     * @return the meta
     */
    final private FrameInfo getMeta(int id) {
        // Unlike getSource, this does not join the loader thread, so callers must run after the
        // tables exist.
        FrameInfo metaInfo = null;

        if (sourceKindOf(id) == -2) {
            metaInfo = (FrameInfo) this.negativeMetaTable.get("" + id);
        } else {
            metaInfo = (FrameInfo) this.positiveMetaTable.get("" + id);
        }

        return metaInfo;
    }

    /**
     * Adds the entries.
     * 
     * @param entries the entries
     * @param handle the handle
     * 
     * @return the int[]
     */
    final private synchronized int[] addEntries(ImageCache[] entries, int handle) {
        // synchronized so that two batches do not interleave their id assignment and index writes.
        FrameInfo info = null;

        // On the first call, a FrameInfo for "-1" is created with no pixels, so the first batch
        // takes the branch that allocates fresh ids.
        if (this.negativeMetaTable.size() == 0) {
            // -1 is also the handle resolveIds passes, so getMeta(-1) in onEntriesLoaded finds
            // this FrameInfo.
            info = new FrameInfo(-1, "", "");
            this.negativeMetaTable.put("-1", info);
        } else {
            // For an unknown handle getMeta returns null, and the branch that allocates fresh ids
            // runs.
            info = getMeta(handle);
        }

        int[] pixels = null;
        int[] elements = null;

        if (info != null) {
            pixels = info.getPixels();
        }

        if (pixels == null) {
            // With no earlier id list, each entry gets a fresh negative id and is indexed under
            // that id and under its key.
            elements = nextNegativeIds(entries.length);

            // With the counter at -1, three entries get -1, -2 and -3, and the counter ends at -4.
            for (int i = 0; i < entries.length; i++) {
                entries[i].setId(elements[i]);
                this.entryById.put("" + elements[i], entries[i]);
                this.entryById.put("" + entries[i].getPath(), entries[i]);
            }    
        } else {
            // Appends the new ids after the existing ones. For example, 3 existing ids plus 2
            // entries gives a 5-element array, with the new ids at index 3 and 4.
            elements = new int[pixels.length + entries.length];
            System.arraycopy(pixels, 0, elements, 0, pixels.length);

            int index = pixels.length;

            for (int i = 0; i < entries.length; i++) {
                // Ids come from the shared static counter, so they keep decreasing from one batch
                // to the next.
                int newId = nextNegativeId();
                entries[i].setId(newId);
                this.entryById.put("" + entries[i].getId(), entries[i]);
                // Each entry is also indexed by its key, which is how resolveIds maps identifiers
                // to ids.
                this.entryById.put("" + entries[i].getPath(), entries[i]);
                elements[index++] = entries[i].getId();
            }
        }

        // The index is rewritten in full after every batch, including the entries from earlier
        // batches.
        writeIndex("file:///c:/other/PSMImages/LocalImage");

        return elements;
    }

    /**
     * Write index.
     * 
     * @param path the path
     */
    final private void writeIndex(String path) {
        FileConnection fconn = null;
        DataOutputStream outs = null;
        ImageCache entry = null;
        int thisSize = 0;
        // entryById holds each entry under two keys, so ids are collected into a list of distinct
        // values first. This writes each entry once.
        Enumeration enumeration = this.entryById.elements();
        Vector effective = new Vector();

        while (enumeration.hasMoreElements()) {
            ImageCache thisEntry = (ImageCache) enumeration.nextElement();

            if (! effective.contains("" + thisEntry.getId())) {
                effective.addElement("" + thisEntry.getId());
            }
        }

        try {
            // Opened read-write so that exists, delete and create can all use the same connection.
            fconn = (FileConnection) Connector.open(path, Connector.READ_WRITE);

            // The index file is deleted and recreated so no data from an earlier, longer index
            // remains.
            if (! fconn.exists()) {
                fconn.create();
            } else {
                fconn.delete();
                fconn.create();
            }

            outs = fconn.openDataOutputStream();
            // File layout: an entry count, then for each entry four UTF strings (id, key, path,
            // name), a count of cached sizes, and the UTF "width:height"/file pairs.
            outs.writeInt(effective.size());

            for (int i = 0; i < effective.size(); i++) {
                entry = (ImageCache) this.entryById.get("" + effective.elementAt(i));
                if (entry != null) {
                    outs.writeUTF("" + entry.getId());
                    outs.writeUTF("" + entry.getPath());
                    // getPath fills both the key field and the path field.
                    outs.writeUTF("" + entry.getPath());
                    outs.writeUTF("" + entry.getName());
                    
                    Hashtable entryTable = null;

                    if ((entryTable = entry.getCache()) != null) {
                        outs.writeInt(entryTable.size());

                        if (entryTable.size() > 0) {
                            Enumeration enumer = entryTable.keys();

                            while (enumer.hasMoreElements()) {
                                String key = "" + enumer.nextElement();
                                outs.writeUTF(key);
                                outs.writeUTF("" + entryTable.get(key));
                            }
                        }
                    } else {
                        outs.writeInt(0);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            if (outs != null) {
                try {
                    // Close errors are ignored. The stream is closed before its connection.
                    outs.close();
                } catch (IOException e2) {
                }
            }

            if (fconn != null) {
                try {
                    fconn.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * On complete.
     */
    public final void onComplete() {
        // Wakes resolveIds, which waits on the same lock.
        synchronized (this.lock) {
            // Every thread waiting in resolveIds shares this lock, so all of them wake, not only
            // the one whose load finished.
            lock.notifyAll();
        }
    }

    /**
     * On result.
     * 
     * @param code the code
     * @param msg the msg
     * @param id the id
     */
    public final void onResult(int code, String msg, int id) {
    }

    /**
     * On progress.
     * 
     * @param imageId the image id
     * @param row the row
     * @param column the column
     */
    public final void onProgress(int imageId, int row, int column) {
        // Only negative-id images are loaded into the in-memory cache when progress is reported
        // here.
        if (getSourceKind(imageId) == -2) {
            ImageSource localStore = getSource(imageId);

            if (localStore != null) {
                // putCached may first evict older images when free memory is below 512000 bytes.
                putCached("" + imageId + ":" + row + ":" + column, localStore.loadImage(row, column));
            }
        }
    }

    /**
     * Scale image.
     * 
     * @param src the src
     * @param dstWidth the dst width
     * @param dstHeight the dst height
     * 
     * @return the image
     */
    public static Image scaleImage(Image src, int dstWidth, int dstHeight) { 
        // Nearest-neighbour scaling. Each destination pixel copies the source pixel at x*srcW/dstW
        // and y*srcH/dstH. For example, scaling 100 to 50 wide takes source columns 0, 2, 4 and so
        // on. The integer division in the row offset happens before the multiply by w, so the
        // offset is always the start of a whole source row.
        int w = src.getWidth(); 
        int srcW = src.getWidth(); 
        int srcH = src.getHeight();
        int srcRGB[] = new int[srcW * srcH]; 

        src.getRGB(srcRGB, 0, w, 0, 0, srcW, srcH);

        int dstRGB[] = new int[dstWidth * dstHeight];
        int dstW = dstWidth, dstH = dstHeight;

        for (int y = 0; y < dstH; y++) { 
            int dstOff = y * dstW; 
            int srcOff = y * srcH / dstH * w; 

            for (int x = 0; x < dstW; x++) { 
                int u = x * srcW / dstWidth; 
                int offset = srcOff + u; 
                dstRGB[dstOff + x] = srcRGB[offset]; 
            } 
        }

        // The true argument keeps the alpha channel from getRGB.
        return Image.createRGBImage(dstRGB, dstW, dstH, true);
    }

    /**
     * Next negative id.
     * 
     * @return the int
     */
    private static synchronized int nextNegativeId() {
        // Post-decrement returns the current value and then moves the counter one lower, so from
        // -1 the first call returns -1.
        return negativeIdCounter--;
    }

    /**
     * Next negative ids.
     * 
     * @param size the size
     * 
     * @return the int[]
     */
    private static synchronized int[] nextNegativeIds(int size) {
        // The class lock is the same one nextNegativeId uses, so the ids in one batch are
        // consecutive.
        int[] resultSet = new int[size];

        for (int i = 0; i < size; i++) {
            resultSet[i] = negativeIdCounter--;
        }

        return resultSet;
    }

    /**
     * Save recent ids.
     */
    private static void saveRecentIds() {
        Vector temp = new Vector();
        // Saved as strings in a fixed order: primary, secondary, then the negative counter.
        // readRecentIds parses them back by position.
        temp.addElement("" + recentIdPrimary);
        temp.addElement("" + recentIdSecondary);
        temp.addElement("" + negativeIdCounter);

        try {
            // A storage failure becomes an unchecked exception. In saveState it ends the state
            // thread before clearTables runs.
            SnapfishPrints.storage.putVector("RecentIDs", temp);
        } catch (Exception foo) {
            throw new RuntimeException("Error when trying to write  RecentCounters to rms");
        }
    }

    /**
     * Read recent ids.
     */
    private static void readRecentIds() {
        Vector buffer = null;
        
        try {
            // A failure here is thrown on the loader thread after the tables are built, so lookups
            // go ahead with the default counters.
            buffer = SnapfishPrints.storage.getVector("RecentIDs");
        } catch (Exception err) {
            throw new RuntimeException("Error when trying to open RecentContacts");
        }

        // A missing or empty vector leaves the defaults (1, 1, -1). A shorter, non-empty vector
        // throws while being parsed.
        if (buffer != null && buffer.size() > 0) {
            recentIdPrimary = Integer.parseInt((String) buffer.elementAt(0));
            recentIdSecondary = Integer.parseInt((String) buffer.elementAt(1));
            negativeIdCounter = Integer.parseInt((String) buffer.elementAt(2));
        }
    }




    /**
     * Evict oldest.
     */
    private void evictOldest() {
        // Linear scan for the smallest access time. If accessTimes is empty, thisKey stays null
        // and Hashtable.remove(null) throws NullPointerException.
        Enumeration enumeration = this.accessTimes.keys();
        // Any recorded time is smaller than Long.MAX_VALUE, so the first key always replaces this
        // starting value.
        Long least = new Long(Long.MAX_VALUE);
        String thisKey = null;

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Long thisTime = null;

            // Because the test is strictly less than, a tie keeps the first key seen.
            if ((thisTime = ((Long) this.accessTimes.get(key))).longValue() < least.longValue()) {
                least = thisTime;
                thisKey = key;
            }
        }

        this.accessTimes.remove(thisKey);
        this.imageCache.remove(thisKey);
    }

    /**
     * Touch access.
     * 
     * @param thisKey the this key
     */
    private void touchAccess(String thisKey) {
        // Times are wall-clock milliseconds, so images cached in the same millisecond tie.
        this.accessTimes.put(thisKey, new Long((new Date()).getTime()));
    }

    /**
     * Put cached.
     * 
     * @param key the key
     * @param thisImage the this image
     */
    private void putCached(String key, Image thisImage) {
        // Drop the least recently used images while free memory is low
        while ((this.imageCache.size() > 0) &&
            (Runtime.getRuntime().freeMemory() < 512000L)) {
            // Each pass drops one image. freeMemory rises only after the collector runs, so this
            // loop may empty the whole cache.
            evictOldest();
        }

        this.imageCache.put(key, thisImage);
        touchAccess(key);
    }

    /**
     * Removes the cached.
     * 
     * @param imageId the image id
     * @param row the row
     * @param column the column
     */
    public final void removeCached(int imageId, int row, int column) {
        String key = "" + imageId + ":" + row + ":" + column;

        if (this.imageCache.get(key) != null) {
            this.imageCache.remove(key);
        }
    }



    /**
     * Resolve ids.
     * 
     * @param identifiers the identifiers
     * 
     * @return the int[]
     */
    public final int[] resolveIds(Vector identifiers) {
        // Blocks the caller until onComplete calls notifyAll on lock. The load is queued while
        // the lock is held, so its notify cannot come before this wait starts.
        synchronized (this.lock) {
            queueLoad(this, -1, identifiers);
            try {
                lock.wait();
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
        }

        // Identifiers are looked up directly as keys, which works because addEntries also stores
        // each entry under its key.
        int[] localIds = new int[identifiers.size()];
        ImageCache entry = null;
        
        for (int i = 0; i < identifiers.size(); i++) {
            if ((entry = (ImageCache) this.entryById.get((String)
                            identifiers.elementAt(i))) != null) {
                localIds[i] = entry.getId();
            } else {
                // 0 marks an identifier that did not resolve. Real ids for listed entries are
                // negative.
                localIds[i] = 0;
            }
        }

        return localIds;
    }


    /**
     * Find stamp.
     * 
     * @param stamp the stamp
     */
    public final void findStamp(long stamp) {
        Enumeration enumeration = this.positiveMetaTable.elements();
        Vector handles = new Vector();
        FrameInfo thisFrame = null;

        while (enumeration.hasMoreElements()) {
            FrameInfo nextFrame = (FrameInfo) enumeration.nextElement();

            if (! handles.contains("" + nextFrame.getKind())) {
                handles.addElement("" + nextFrame.getKind());
            }
        }

        for (int i = 0; i < handles.size(); i++) {
            thisFrame = (FrameInfo) this.positiveMetaTable.get((String)
                                    handles.elementAt(i));

            if (thisFrame.getTimestamp() == stamp) {

                return;
            }
        }

        return;
    }

    /**
     * Removes the image of the id at this size from its source.
     * 
     * @param id the id
     * @param row the row
     * @param column the column
     */
    final public void removeImage(int id, int row, int column) {
        ImageSource localStore = null;

        localStore = getSource(id);
        // getSource returns null for an unknown id, and this call then throws
        // NullPointerException.
        localStore.remove(row, column);
    }

    /**
     * Lists the identifiers that are not yet known through imageStore and records the resulting
     * entries under sourceKind.
     */
    final class ListLoadTask extends ImageOperation implements ImageSink {

        /** The source kind. */
    	private int sourceKind;
        
        /** The pending ids. */
        private Vector pendingIds;

        /**
         * Instantiates a new list load task.
         * 
         * @param listener the listener
         * @param handle the handle
         * @param value the value
         */
        public ListLoadTask(ImageEventListener listener, int handle, Vector value) {
            super(listener);
            sourceKind = handle;
            pendingIds = value;
        }    

        /* (non-Javadoc)
         * @see com.hp.mobile.components.image.ImageOperation#execute()
         */
        public final void execute() {
            // Lists only for negative handles, after dropping identifiers that entryById already
            // holds.
            if (sourceKindOf(sourceKind) == -2) {
                pendingIds = filterUncached(pendingIds);
                // The handle passed is -1, whatever sourceKind holds.
                imageStore.startListing(-1, pendingIds, this);                    
            }
        }


        /**
         * Filter uncached.
         * 
         * @param ids the ids
         * 
         * @return the vector
         */
        private Vector filterUncached(Vector ids) {
            Vector uniques = new Vector();

            for (int i = 0; i < ids.size(); i++) {
                if (entryById.get((String) ids.elementAt(i)) == null) {
                    uniques.addElement((String) ids.elementAt(i));
                }
            }

            return uniques;
        }
        
        
        /* (non-Javadoc)
         * @see com.hp.mobile.components.image.ImageSink#onEntriesLoaded(com.hp.mobile.components.image.ImageCache[])
         */
        public final void onEntriesLoaded(ImageCache[] entries) {
            // sourceKind is used as the meta handle. The returned array, with earlier ids plus new
            // ones, replaces that frame's pixel list.
            int[] ids = addEntries(entries, sourceKind);
            FrameInfo metaInfo = getMeta(sourceKind);
            metaInfo.setPixels(ids);
            // The counter is saved after every batch, so ids handed out survive a restart even
            // without saveState.
            saveRecentIds();
            // When the listener is the ImageManager, this onComplete call is what releases
            // resolveIds.
            listener.onComplete();
            synchronized (this) {
            	done = true;
                notifyAll();
            }
        }

        /* (non-Javadoc)
         * @see com.hp.mobile.components.image.ImageSink#onImageReady(com.hp.mobile.components.image.ImageError)
         */
		public final void onImageReady(ImageError result) {
            synchronized (this) {
            	done = true;
                // An error ends the task without calling listener.onComplete, so resolveIds is not
                // woken from here.
                notifyAll();
            }
		}
    }

    /**
     * The Class ImageFetchTask.
     */
    final class ImageFetchTask extends ImageOperation implements ImageCallback {
        
        /** The image id. */
        private int imageId = 0;
        
        /** The row. */
        private int row = 0;
        
        /** The column. */
        private int column = 0;
        
        /** The use cache only. */
        private boolean useCacheOnly = false;
        
        /** The source. */
        ImageSource source;


        /**
         * Instantiates a new image fetch task.
         * 
         * @param listener the listener
         * @param imageId the image id
         * @param row the row
         * @param column the column
         * @param doConnect the do connect
         */
        public ImageFetchTask(ImageEventListener listener, int imageId, int row, int column, boolean doConnect) {
            super(listener);
            this.imageId = imageId;
            this.row = row;
            this.column = column;
            // The constructor argument named doConnect is stored as useCacheOnly, and callers pass
            // useCacheOnly in that position.
            this.useCacheOnly = doConnect;
        }

        /**
         * Tells whether this task fetches the given id at the given size.
         */
        final boolean matches(int imageId, int row, int column) {
            // All three fields must match, so the same id at another size counts as a different
            // task.
            return (this.imageId == imageId) && (this.row == row) && (this.column == column);
        }

        /* (non-Javadoc)
         * @see com.hp.mobile.components.image.ImageOperation#execute()
         */
        public final void execute() {
            // The readiness check runs first for both kinds, and a ready image is reported without
            // going through imageStore.
            if (getSourceKind(imageId) == 1) {
                if (isImageReady(imageId, row, column, this.useCacheOnly)) {	
                    listener.onProgress(imageId, row, column);
                    synchronized (this) {  
                    	done = true;
                    	notifyAll();
                    }
                    return;
                }
            }

            if (getSourceKind(imageId) == -2) {
                if (isImageReady(imageId, row, column, this.useCacheOnly)) {
                    listener.onProgress(imageId, row, column);
                    synchronized (this) {
                    	done = true;
                    	notifyAll();
                    }
                    return;
                }
            }

            // Reached only when the image is not ready. For a negative id this starts an update of
            // that single entry.
            source = getSource(imageId);

            if (source != null) {
                // Non-negative ids that are not ready end here without any callback, and done is
                // never set for them.
                if (getSourceKind(imageId) == 1) {
                    return;
                }
                ImageCache[] buffer = new ImageCache[1];
                buffer[0] = (ImageCache) source;
                // done is set later, in onFetchDone or onImageReady.
                imageStore.startUpdate(buffer, row, column, useCacheOnly, this);
            } else {
                // An id with no source is reported through onResult with code -10002.
                listener.onResult(-10002, "", imageId);
            }
        }


        /* (non-Javadoc)
         * @see com.hp.mobile.components.image.ImageCallback#onFetchDone()
         */
        public final void onFetchDone () {
            ImageSource localStore = null;
            String key = null;

            // Non-negative ids never reach imageStore, so only the negative branch has work to do
            // here.
            if (getSourceKind(imageId) == -2) {
                if ((localStore = getSource(imageId)) != null) {
                    key = "" + imageId + ":" + row + ":" + column;
                    ImageCache localCache = (ImageCache) localStore;
                    
                    // In every branch done is set before the listener is called.
                    if (this.useCacheOnly) {
                        // A readable entry with a saved thumbnail has its image loaded and cached
                        // before progress is reported. Codes 1003 and 1002 report the other
                        // states.
                        if (! localCache.isUnreadable() && localCache.isThumbnailSaved()) {
                            putCached(key, localStore.loadImage(row, column));
                            signalDone(this);
                            listener.onProgress(imageId, row, column);
                        } else if (localCache.isUnreadable()) {
                            signalDone(this);
                            listener.onResult(1003, null, imageId);
                        } else if (! localCache.isThumbnailSaved()) {
                            signalDone(this);
                            listener.onResult(1002, null, imageId);
                        }
                    } else {                            
                        if (localCache.isUnreadable()) {
                            signalDone(this);
                            listener.onResult(1003, SnapfishPrints.localization.getString2(73), imageId);
                        } else {
                            signalDone(this);
                            listener.onProgress(imageId, row, column);
                        }
                    }
                }
            }
        }
        
        
        /**
         * Signal done.
         * 
         * @param task the task
         */
        private void signalDone(ImageFetchTask task) {
            synchronized (task) {
            	task.done = true;
                // Locks the given task, but the notifyAll runs on this object. It only matches
                // because every caller passes this.
                notifyAll();
            }
        }

		public final void onImageReady(ImageError error) {
            synchronized (this) {
            	done = true;
                notifyAll();
            }
            // done is set before the listener is called, so the queue can move on even if the
            // listener throws.
            listener.onResult(error.getCode(), error.getMessage(), imageId);
		}

    }
}

// Local variables:
// c-basic-offset: 4
// End:
