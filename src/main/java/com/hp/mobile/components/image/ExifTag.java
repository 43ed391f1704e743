/*
 * Holds the tag number and four-byte value field of one EXIF directory entry.
 */
package com.hp.mobile.components.image;

final class ExifTag {
    
	public int tag;
    public int value;
    
    ExifTag(){ 

    }

}
