/*
 * Serves images for cells addressed by row and column from files whose paths are listed in cache,
 * keeping an open stream per cell in streams under the "row:column" key. updateFlag is the gate
 * the read methods here go through. It reports whether a stream is held and, if none is, opens the
 * cached file on a helper thread and waits for it. loadImage decodes the held stream and
 * openStream hands it to the caller. Either way the entry is removed, so the next read reopens the
 * file.
 */
package com.hp.mobile.components.image;

import com.hp.mobile.components.FileUtil;
import com.hp.mobile.components.exception.FileException;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The Class FileImageSource.
 */
final class FileImageSource extends ImageSource {
	
	/** The found. */
	boolean found;

	public FileImageSource(String path, String name, String location) {
		super(path, name, location);
	}

    /* (non-Javadoc)
     * @see com.hp.mobile.components.image.ImageSource#loadImage(int, int)
     */
    public final Image loadImage(int row, int column) {
        Image result = null;
        InputStream buffer = null;
        
        // On false no stream could be held or opened, so the result stays null.
        if (updateFlag(row, column, true)) {
            try {
                // A cell key is "row:column"; for example, row 2, column 3 gives "2:3".
                buffer = (InputStream) this.streams.get("" + row + ":" + column);
                result = Image.createImage(buffer); 
                // The stream is single use: once decoded it is closed and dropped, so a later load
                // reopens the file through updateFlag.
                buffer.close();
                this.streams.remove("" + row + ":" + column);
            } catch (Throwable err) {
                err.printStackTrace();
                // A stream that failed to decode is closed and dropped as well.
                try { buffer.close(); } catch (Throwable e) { }
                this.streams.remove("" + row + ":" + column);
            }
        } else {
            result = null;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.hp.mobile.components.image.ImageSource#openStream(int, int)
     */
    public final InputStream openStream(int row, int column) {
        InputStream buffer = null;

        // With no streams held at all, null is returned before updateFlag runs, so a cell listed
        // only in cache is not opened here.
        if ( (this.streams == null) || (this.streams.size() == 0)) {
            return buffer;
        }

        if (updateFlag(row, column, true)) {
            buffer = (InputStream) this.streams.get("" + row + ":" + column);
            // Removing the entry passes the stream to the caller, who must close it.
            this.streams.remove("" + row + ":" + column);
        }

        return buffer;
    }

    /* (non-Javadoc)
     * @see com.hp.mobile.components.image.ImageSource#updateFlag(int, int, boolean)
     */
    public final boolean updateFlag(final int row, final int column, boolean doConnect) {
        // found is shared with the helper thread, and it is reset so that a result from an earlier
        // call is not reported.
        this.found = false;

        if (hasEntry(row, column)) {
            this.found = true;
        } else {
            final String key = row + ":" + column;

            if ((this.cache != null) && (this.cache.containsKey(key))) {
                // The thread is joined right after it starts, so the call blocks until the file is
                // opened. The join also makes the thread's write to found visible here.
                Thread getFileThread = new Thread(new Runnable() {
                        public final void run() {
                            InputStream readStream = null;
                            long size = 0;

                            try {
                                readStream = FileUtil.openFileStream("" + cache.get(key));
                                size = FileUtil.getFileSize("" + cache.get(key));

                                // The stream is stored only when it opened and the size came back
                                // other than -1.
                                if ((readStream != null) && (size != -1)) {
                                    putStreamTimed(row, column, readStream, size);
                                    found = true;
                                }
                            } catch (FileException foo) {
                                // A failed open leaves found false, so the finally block closes
                                // any stream it got.
                                found = false;
                            } finally {
                                // A stream that is not stored is closed here.
                                if (! found && (readStream != null)) {
                                    try { readStream.close(); } catch (IOException e) { }
                                }
                            }
                        }
                    });

                getFileThread.start();

                try {
                    getFileThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return this.found;
    }

    /**
     * Checks if is entry.
     * 
     * @param row the row
     * @param column the column
     * 
     * @return true, if is entry
     */
    private boolean hasEntry(int row, int column) {
        // Only streams is checked, not cache, so a file that is listed but not yet opened counts
        // as no entry.
        if (this.streams == null) {
            return false;
        }

        if (this.streams.get("" + row + ":" + column) != null) {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.hp.mobile.components.image.ImageSource#getTimestamp(int, int)
     */
    public final long getTimestamp(int row, int column) {
        if (updateFlag(row, column, true)) {
            // The value comes from the "row#column" key, for example "2#3", which is separate from
            // the stream's "2:3" key. The result is 0 when no stream could be had.
            return ((Long) this.streams.get("" + row + "#" + column)).longValue();
        } else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see com.hp.mobile.components.image.ImageSource#remove(int, int)
     */
    public final void remove(int row, int column) {
        String key = "" + row + ":" + column;

        // The file is deleted only when cache lists this cell. The stream, closed if it is still
        // held, and the length entries are always removed.
        if (this.cache.containsKey(key)) {
            FileUtil.deleteFile((String) this.cache.get(key));
        }

        if (this.streams.get(key) != null) {
            try { ((InputStream) this.streams.get(key)).close(); } catch (IOException e) { }
        }

        this.streams.remove(key);
        this.streams.remove("" + row + "#" + column);
    }

}
