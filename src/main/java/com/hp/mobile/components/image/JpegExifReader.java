/*
 * Reads EXIF data from a JPEG file opened through a FileConnection: orientation, the offset of the
 * Exif sub-directory, and the position, length and pixel size of the embedded thumbnail. Every
 * read goes through one DataInputStream, and seek reopens it from the file start to reach an
 * absolute position. Most private readers begin with such a seek, while readByteOrder and readIfd0
 * continue from where readExifHeader stopped. Callers open a path, call parse, use the getters or
 * getThumbnailStream, then close the connection. buildThumbnail joins the original file's leading
 * APP segments, with the Exif pixel dimensions rewritten, to a scaled JPEG held in memory.
 */
package com.hp.mobile.components.image;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class JpegExifReader {
    
	/**
	 * Replaced on every absolute seek, so a reference handed out by getThumbnailStream is closed
	 * by the next one.
	 */
	private DataInputStream stream;
    private javax.microedition.io.file.FileConnection connection;

    /**
     * Raw orientation value from IFD0; stays 1 when that entry is absent.
     */
    private int orientation = 1;
    /**
     * Zeroed, together with thumbOffset, whenever the thumbnail entries are missing or out of
     * range.
     */
    private int thumbLength = 0;
    /**
     * Becomes an absolute file offset once readThumbnailIfd accepts it.
     */
    private int thumbOffset = 0;
    /**
     * Next-IFD offset after IFD0, relative to the TIFF header; 0 means there is no thumbnail
     * directory.
     */
    private int thumbIfdOffset = 0;
    /**
     * Relative to the TIFF header; buildThumbnail uses it to find the pixel dimension entries.
     */
    private int exifIfdOffset;
    /**
     * Filled from the thumbnail's own frame header, not from the main image.
     */
    private int imageHeight = 0;
    private int imageWidth = 0;
    /**
     * Size of the main image, taken from the first frame header after SOI.
     */
    private int frameHeight = 0;
    private int frameWidth = 0;
    
    private boolean parsed = false;

    /**
     * Whole APP0 segment size, counting its marker and length field, or 0 when the file has no
     * APP0.
     */
    private int app0Size;
    /**
     * Value of the APP1 length field, which counts its own two bytes.
     */
    private int exifSize;
    /**
     * Holds the file offset of the APP1 length field.
     */
    private int tiffOffset;
    /**
     * 1 for "II" byte order and 0 otherwise; passed as the endian argument of the read and write
     * helpers.
     */
    private int littleEndian;

    public JpegExifReader() {
    
    }

    /**
     * Must come before parse or buildThumbnail; the connection is also what every absolute seek
     * reopens the stream from.
     */
    public final void open(String absoluteFilePath) throws IOException {
        
    	connection = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(absoluteFilePath, javax.microedition.io.Connector.READ);
        stream = connection.openDataInputStream();
    
    }

    /**
     * Closes only the connection; the current stream is closed by closeStream.
     */
    public final void closeConnection() throws IOException {
        
    	if (connection != null) {
        
    		connection.close();
        
    	}
    
    }

    /**
     * A failing close is ignored.
     */
    public final void closeStream() {
        
    	if (stream != null) {
            
    		try{
    			
    			stream.close();
            
    		} catch (IOException e) {
    		
    		}
        
    	}
    
    }

    /**
     * Returns true only when the EXIF header, IFD0, a thumbnail directory with an in-range offset
     * and length, and the thumbnail's frame size were all read; after that, later calls return
     * true without reading again. A file with APP0 but no APP1 gives false. A file starting with
     * neither marker, a bad Exif identifier or a main image without a readable frame header throws
     * IOException.
     */
    public final boolean parse() throws IOException {
       
    	if (!parsed) {

        	if (!readExifHeader()) {
                
        		// The main frame size is still read, so a file without any frame header throws
        		// even here.
        		readFrameSize();
                return false;
            
        	}
            
        	readByteOrder();
            readIfd0( );
            readFrameSize();

            // A zero next-IFD offset leaves no thumbnail directory to read.
            if (thumbIfdOffset == 0) {
            	
                return false;
            
            }

            if (readThumbnailIfd()) {

                if (readJpegDimensions()) {

                    parsed = true;
                    
                } else {
                	
                	return false;
                	
                }

            } else {
            	
            	return false;
            
            }

        }

        return true;
    
    }

    /**
     * Zero until readThumbnailIfd accepts the thumbnail entries.
     */
    public final int getThumbnailLength() {
        
    	return thumbLength;
    
    }

    /**
     * The caller should read getThumbnailLength bytes; before a successful parse thumbOffset is 0,
     * so the stream starts at the file's first byte.
     */
    public final DataInputStream getThumbnailStream() throws IOException {
        
    	seek(1, thumbOffset);
        return stream;
    
    }

    /**
     * Returns null for a null out. The scaled bytes must start with SOI (0xFFD8) then APP0
     * (0xFFE0); a start of SOI then APP1 is returned as it is, and any other start throws. The
     * original file supplies the header, and when that file has APP0 but no APP1 the scaled bytes
     * come back unchanged.
     */
    public final byte[] buildThumbnail(ByteArrayOutputStream out) throws IOException {
        
    	byte[] thumb = null;
    	int b1 = 0;
    	int b2 = 0;
    	int length = 0;
    	
    	if(out != null){
    	
    		byte[] scaled = out.toByteArray();

    		if (readShortAt(scaled, 0, 0) != 0xFFD8 || readShortAt(scaled, 2, 0) != 0xFFE0) {

    			// an already EXIF tagged image is returned unchanged
    			if (readShortAt(scaled, 0, 0) == 0xFFD8 && readShortAt(scaled, 2, 0) == 0xFFE1) {

    				return scaled;

    			}

    			throw new IOException("JPEG formatting error: scaled image beginning");

    		}

    		// position right after the APP0 segment of the scaled image
    		int index = 4 + readShortAt(scaled, 4, 0);
    		// With an APP0 length of 16, index = 4 + 16 = 20: two bytes of SOI, two of marker and
    		// the 16 counted by the length field.
    		int pos = index;
    		boolean j = true;

    		while (j) {

    			int tempInt = readShortAt(scaled, pos, 0);

    			// Markers 0xFFC0 to 0xFFCF other than 0xFFC4 are taken as the frame header. Height
    			// sits 5 bytes past the marker, after the length field and precision byte, and
    			// width follows it, so b2 holds height and b1 width.
    			if (tempInt >= 0xFFC0 && tempInt <= 0xFFCF && tempInt != 0xFFC4) {

    				pos += 5;
    				b2 = readShortAt(scaled, pos, 0);
    				pos += 2;
    				b1 = readShortAt(scaled, pos, 0);
    				j = false;
    				
    			} else {
    				
    				// Any other segment must start with 0xFF; after stepping over the marker, its
    				// length, which counts its own two bytes, is added.
    				if ((scaled[pos] & 0xFF) != 0xFF) {

    					throw new IOException("JPEG formatting error: " + "scaled image");

    				}

    				pos += 2;
    				pos += readShortAt(scaled, pos, 0);
    				
    			}

    		}

    		// Re-reads the original file's header from its first byte, refreshing app0Size,
    		// tiffOffset, exifSize, byte order and the IFD0 values.
    		if (!readImageHeaders()) {
    			
    			return scaled;
    		
    		}

    		// The sum is the first byte after APP1; for example, an 18-byte APP0 and an APP1
    		// length of 5000 give 22 + 5000 = 5022.
    		int exifEnd = tiffOffset + exifSize;
    		seek(1, exifEnd);
    		int tempInt = readUnsignedShort();
    		
    		j = true;
    		
    		while (j) {
    			
    			if (((tempInt >>> 8) & 0xFF) != 0xFF) {

    				throw new IOException("JPEG formatting error: " + "original image");
    			}

    			// Each APPn segment (0xFFE0 to 0xFFEF) that directly follows is added to the
    			// copied header: a length of 100 grows exifEnd by 102, counting its marker. The
    			// first non-APP marker ends the header.
    			if ((tempInt & 0xFF) >= 0xE0 && (tempInt & 0xFF) <= 0xEF) {

    				int tmpLen = readUnsigned(0);
    				seek(2, tmpLen - 2);
    				exifEnd += tmpLen + 2;
    				tempInt = readUnsignedShort();
    			
    			} else {
    				
    				length = exifEnd;
    				j = false;
    			
    			}

    		}

    		// The copied header is the original's first length bytes: SOI, APP0 if present, APP1
    		// and any APP segments after it.
    		byte[] exif = new byte[length];
    		seek(1, 0);
    		readFully(exif);
    		
    		// temp is the file offset of the Exif directory's two-byte entry count, and it must
    		// lie inside the copied header.
    		int temp = app0Size + 12 + exifIfdOffset;
    		
    		if (temp < 0 || temp + 2 > exif.length) {
    			
    			throw new IOException("JPEG formatting error: " + "original image");
    		
    		}
    		
    		int entries = readShortAt(exif, temp, littleEndian);
    		temp += 2;
    		
    		// store the scaled image's dimensions in the pixel dimension tags
    		for (int i = 0; i < entries && temp + 12 <= exif.length; i += 1) {

    			// Entries are 12 bytes apiece with the value field 8 bytes in; the loop stops
    			// early rather than read past the copied header.
    			ExifTag tag = readTagAt(exif, temp);
    			// A SHORT (type 3) value fills the first two bytes of the value field, which in
    			// big-endian order are the high half of the int written there.
    			int shift = (littleEndian == 0 && readShortAt(exif, temp + 2, littleEndian) == 3) ? 16 : 0;
    			
    			// Tag 40962 takes the width b1 and tag 40963 the height b2; for example, a
    			// big-endian SHORT width of 640 is written as 640 << 16, bytes 02 80 00 00.
    			if (tag.tag == 40962) {
    				
    				writeIntAt(b1 << shift, exif, temp + 8, littleEndian);
    			
    			} else if (tag.tag == 40963) {
    				
    				writeIntAt(b2 << shift, exif, temp + 8, littleEndian);
    			
    			}
    			
    			temp += 12;
    		
    		}
    		
    		// The original header is followed by the scaled image from the end of its APP0, so the
    		// scaled SOI and APP0 are dropped; a 5100-byte header and a 30000-byte scaled image
    		// with index 20 give 35080 bytes.
    		thumb = new byte[exif.length + (scaled.length - index)];
    		System.arraycopy(exif, 0, thumb, 0, exif.length);
    		System.arraycopy(scaled, index, thumb, exif.length, scaled.length - index);
    		
    	}
    	
    	return thumb;

    }

    /**
     * Orientation 3, 6 and 8 give 180, 90 and 270 degrees; any other value, including the default
     * 1, gives 0.
     */
    public final int getRotation() {
    	
    	int rotation = 0;
    	
    	if(orientation == 3){
    		
    		rotation = 180;
    	
    	} else if(orientation == 6){
    		
    		rotation = 90;
    	
    	} else if(orientation == 8){
    		
    		rotation = 270;
    	
    	}
    	
    	return rotation;
    
    }
    
    /**
     * Runs the same header steps as parse without the thumbnail checks; returns false only when
     * APP0 has no APP1 after it.
     */
    private boolean readImageHeaders() throws IOException {
 
    	if (!readExifHeader()) {
        
    		return false;
        
    	}
    		
        readByteOrder();
        readIfd0();
        readFrameSize();
        
        return true;
    
    }
    
    /**
     * On true, leaves the stream just past the six-byte Exif identifier, where the TIFF header
     * begins. Returns false when APP0 is followed by something other than APP1. Throws when the
     * second marker is neither APP0 nor APP1, or when the identifier's first four bytes are not
     * "exif" in any letter case.
     */
    private boolean readExifHeader() throws IOException {
        
    	app0Size = 0;
    	// read from the file start, wherever an earlier parse or read left the stream, then skip
    	// the SOI marker
    	seek(1, 0);
    	readUnsignedShort();
    	int b = readUnsignedShort();
        
    	if (b == 0xFFE0) {
            
        	// The length field counts itself but not the marker, so 2 is added: a length of 16
        	// gives app0Size 18, and the 14 bytes left after the marker and length are skipped.
        	app0Size = readUnsigned(0) + 2;
            skipBytes(app0Size - 4);
            b = readUnsignedShort();
        
        }
        
    	if (b != 0xFFE1) {
        
    		if (app0Size > 0) {
                
    			return false;
            
    		}

            throw new IOException("Invalid JPEG file");
        
    	}
        
    	// The APP1 length field follows SOI and the APP1 marker, with the whole APP0 in between
    	// when present: 4 or 4 + app0Size.
    	if (app0Size == 0) {
            
    		tiffOffset = 4;
        
    	} else {
            
    		tiffOffset = 4 + app0Size;
        
    	}

        exifSize = readUnsigned(0);
        byte[] buf = new byte[6];
        readFully(buf);
        String check = new String(buf, 0, 4);

        if (!check.equalsIgnoreCase("exif")) {
        
        	throw new IOException("Bad EXIF header");
        
        }

        return true;
    
    }

    private void readByteOrder() throws IOException {
       
    	int bom = readUnsigned(0);
    	
    	// "II" marks Intel (little-endian) byte order
        if (bom == 18761) {
        	
            littleEndian = 1;
        
        } else {
            
        	littleEndian = 0;
        
        }
        
        // The magic number and the IFD0 offset are read past without checks; readIfd0 then reads
        // from the byte right after this 8-byte header.
        readUnsigned(littleEndian);
        readInt(littleEndian);
    
    }

    /**
     * n is the IFD0 entry count. The int after the entries is the next-IFD offset, which is stored
     * in thumbIfdOffset and locates the thumbnail IFD.
     */
    private void readIfd0() throws IOException {
        
    	int n = readUnsigned(littleEndian);
        
    	for (int i = 0; i < n; i += 1) {
            
        	ExifTag tag = readTag();
            
        	// Tag 34665 gives the Exif directory offset that buildThumbnail uses.
        	if (tag.tag == 34665) {
            	
                exifIfdOffset = tag.value;
            
            } else if (tag.tag == 274) {
                
        		// The SHORT value fills the first two bytes of the value field, which readInt puts
        		// in the high half for big-endian order and the low half for little-endian order;
        		// big-endian bytes 00 06 00 00 give 0x00060000 >> 16 = 6.
        		if (littleEndian == 0) {
                
        			orientation = tag.value >> 16;
                
        		} else {
                    
        			orientation = tag.value;
                
        		}
            
        	}
        
    	}
        
    	thumbIfdOffset = readInt(littleEndian);
    
    }

    /**
     * Takes entries 513 and 514 as the thumbnail offset and length. Returns false, with both
     * zeroed, when either is missing or not positive, or when the absolute range does not fit
     * inside the file.
     */
    private boolean readThumbnailIfd() throws IOException {
     
    	thumbOffset = 0;
        thumbLength = 0;
        
        if (thumbIfdOffset == 0) {
            
        	return false;
        
        }
        
        // TIFF offsets are relative to the TIFF header, which begins app0Size + 12 bytes into the
        // file.
        seek(1, app0Size + 12 + thumbIfdOffset);
        
        int entries = readUnsigned(littleEndian);
        
        for (int i = 0; i < entries; i += 1) {
        	
            ExifTag tag = readTag();
            
            if (tag.tag == 513) {
            	
                thumbOffset = tag.value;
            
            }
            
            if (tag.tag == 514) {
            	
                thumbLength = tag.value;
            
            }
        
        }

        if (thumbOffset <= 0 || thumbLength <= 0) {
        	
            thumbOffset = 0;
            thumbLength = 0;
            return false;
        
        }

        // For example, with app0Size 18 a relative offset of 5000 becomes 5030.
        thumbOffset += app0Size + 12;
        
        long fileSize = connection.fileSize();
        
        // thumbOffset <= 0 catches an int sum that wrapped, the range is summed in long
        // arithmetic, and a negative fileSize skips the size check.
        if (thumbOffset <= 0 || (fileSize >= 0 && (long) thumbOffset + (long) thumbLength > fileSize)) {
        	
            thumbOffset = 0;
            thumbLength = 0;
            return false;
        
        }
        
        return true;
    
    }

    /**
     * Needs SOI at thumbOffset and steps over the segment right after SOI without checking it. It
     * then walks segments until a frame header; a word whose high byte is not 0xFF ends the walk
     * with a zero size and a false result.
     */
    private boolean readJpegDimensions() throws IOException {
        
    	seek(1, thumbOffset);
        int b = readUnsignedShort();

        if (b != 0xFFD8) {
         
        	return false;
        
        }

        readUnsignedShort();
        
        int len = readUnsigned(0);
        seek(2, len - 2);
        
        b = readUnsignedShort();
        
        while (((b >>> 8) & 0xFF) == 0xFF) {
        	
            if ((b & 0xFF) >= 0xC0 && (b & 0xFF) <= 0xCF
                    && (b & 0xFF) != 0xC4) {

                // Skips the two-byte length and the precision byte; height comes before width.
                seek(2, 3);
                imageHeight = readUnsigned(0);
                imageWidth = readUnsigned(0);
                break;
            
            }
                
            len = readUnsigned(0);
            seek(2, len - 2);
            
            b = readUnsignedShort();
            
        }
        
        if (imageHeight == 0 || imageWidth == 0) {
                        
        	return false;
        
        }

        return true;
    }

    /**
     * Walks segments from just after the main image's SOI. Unlike readJpegDimensions, it throws on
     * a word without a 0xFF high byte and when height or width is zero.
     */
    private void readFrameSize() throws IOException {
        
        seek(1, 2);
        int b;
     
        boolean j = true;
        
        while (j) {
            
        	b = readUnsigned(0);

            if (b >= 0xFFC0 && b <= 0xFFCF && b != 0xFFC4) {
                
            	seek(2, 3);
                frameHeight = readUnsigned(0);
                frameWidth = readUnsigned(0);
                j = false;
            
            } else {
                
            	if ((b & 0xFF00) != 0xFF00) {
                
            		throw new IOException("JPEG formatting error");
                
            	}
            	
                int len = readUnsigned(0);
                seek(2, len - 2);
            }
        
        }

        if (frameHeight == 0 || frameWidth == 0) {
        	
            throw new IOException("JPEG formatting error: error reading image width and height");
        
        }

    }

    /**
     * Always big-endian; used for reading marker words.
     */
    private int readUnsignedShort() throws IOException {
        
    	return readUnsigned(0);
    
    }

    // endian 0 reads big-endian, any other value little-endian
    private int readUnsigned(int endian) throws IOException {
        
    	if (endian == 0) {
            
        	return stream.readUnsignedShort();
        
        } 
    	
        int b1 = stream.readUnsignedByte();
        int b2 = stream.readUnsignedByte();
        int value = (b2 << 8) | b1;
        
        return value;
    
    }

    /**
     * Array counterpart of readUnsigned with the same endian rule: bytes 12 34 give 0x1234 for
     * endian 0 and 0x3412 otherwise. No bounds check is made, so offset + 1 must be inside data.
     */
    private static int readShortAt(byte[] data, int offset, int endian) {
        
    	int value;
        int b1;
        int b2;
        
        if (endian == 0) {
            
        	b1 = data[offset] & 0xFF;
            b2 = data[offset + 1] & 0xFF;
        
        } else {
            
        	b1 = data[offset + 1] & 0xFF;
            b2 = data[offset] & 0xFF;
        
        }

        value = (b1 << 8) | b2;
        
        return value;
    
    }

    /**
     * With a non-zero endian the first byte is least significant, so bytes 01 00 00 00 give 1; a
     * top byte of 0x80 or more gives a negative int.
     */
    private int readInt(int endian) throws IOException {
        
    	if (endian == 0) {
            
        	return stream.readInt();
        
        }
    	
        int byte1 = stream.readUnsignedByte();
        int byte2 = stream.readUnsignedByte();
        int byte3 = stream.readUnsignedByte();
        int byte4 = stream.readUnsignedByte();
        int value = (byte4 << 24) | (byte3 << 16) | (byte2 << 8) | byte1;
        
        return value;
    
    }

    /**
     * Array counterpart of readInt: byte1 always ends up most significant, whichever order the
     * bytes are stored in.
     */
    private static int readIntAt(byte[] data, int offset, int endian) {
        
    	int byte1;
        int byte2;
        int byte3;
        int byte4;
        
        if (endian == 0) {
            
        	byte1 = data[offset] & 0xFF;
            byte2 = data[offset + 1] & 0xFF;
            byte3 = data[offset + 2] & 0xFF;
            byte4 = data[offset + 3] & 0xFF;
        
        } else {
            
        	byte1 = data[offset + 3] & 0xFF;
            byte2 = data[offset + 2] & 0xFF;
            byte3 = data[offset + 1] & 0xFF;
            byte4 = data[offset] & 0xFF;
        
        }

        int value = (byte1 << 24) | (byte2 << 16) | (byte3 << 8) | byte4;
        
        return value;
    
    }

    /**
     * Inverse of readIntAt: writing v and then calling readIntAt with the same offset and endian
     * returns v.
     */
    private static void writeIntAt(int value, byte[] data, int offset, int endian) {
        
    	if (endian == 0) {
            
    		data[offset] = (byte) ((value >>> 24) & 0xFF);
            data[offset + 1] = (byte) ((value >>> 16) & 0xFF);
            data[offset + 2] = (byte) ((value >>> 8) & 0xFF);
            data[offset + 3] = (byte) (value & 0xFF);
            
        } else {
            
        	data[offset] = (byte) (value & 0xFF);
            data[offset + 1] = (byte) ((value >>> 8) & 0xFF);
            data[offset + 2] = (byte) ((value >>> 16) & 0xFF);
            data[offset + 3] = (byte) ((value >>> 24) & 0xFF);
        
        }

    }
    
    /**
     * Reads one 12-byte directory entry: the tag, then type and count (both discarded), then the
     * four-byte value field as an int in the file's byte order.
     */
    private ExifTag readTag() throws IOException {
        
    	ExifTag tag = new ExifTag();
        tag.tag = readUnsigned(littleEndian);
        readUnsigned(littleEndian);
        readInt(littleEndian);
        tag.value = readInt(littleEndian);
        
        return tag;
    
    } 

    /**
     * Uses the same entry layout as readTag, read from an array; offset + 12 must not exceed
     * data.length.
     */
    private ExifTag readTagAt(byte[] data, int offset) {

    	ExifTag tag = new ExifTag();
        int index = offset;
        tag.tag = readShortAt(data, index, littleEndian);
        index += 2;
        index += 2;
        index += 4;
        tag.value = readIntAt(data, index, littleEndian);
        
        return tag;
    
    }

    // start 1 reopens the stream and skips from the file start, otherwise skips forward
    private void seek(int start, int offset) throws IOException {
        
    	// Each reopen closes the previous stream, including any handed out by getThumbnailStream;
    	// the stream is only ever skipped forward, so an earlier position is reached this way
    	// alone.
    	if (start == 1) {
            
        	stream.close();
        	stream = connection.openDataInputStream();
        
        } 
    	
        skipBytes(offset);
    
    }

    /**
     * Width of the embedded thumbnail, or 0 until a parse has fully succeeded.
     */
    public final int getWidth() {
        
    	if (parsed) {
            
        	return imageWidth;
        
        }
        
    	return 0;
    
    }

    /**
     * Height of the embedded thumbnail, or 0 until a parse has fully succeeded.
     */
    public final int getHeight() {
        
    	if (parsed) {
            
    		return imageHeight;
        
    	}
        
    	return 0;
    
    }
    
    /**
     * Reads until the buffer is full, however small the chunks the stream returns; the end of the
     * stream before that throws.
     */
    private void readFully(byte[] buf) throws IOException {
        
    	int left;
        int offset;
        int read;
        
        for(offset = 0, left = buf.length; left > 0; left -= read, offset += read) {
        
        	read = stream.read(buf, offset, left);
        	
        	if (read < 0) {
            	
                throw new IOException();
            
            }
        
        }
    
    }
    
    /**
     * Makes at most ten skip calls, since skip may move fewer bytes than asked; anything still
     * left after that is not skipped and no error is raised. A zero or negative offset skips
     * nothing.
     */
    private void skipBytes(long offset) throws IOException {
        
    	long left;
        long skipped;
        int tries = 10;
        
        for(left = offset; left > 0 && tries > 0; tries--, left -= skipped) {
        
        	skipped = stream.skip(left);
        
        }
    
    }
}
