/*
 * Lists three JPEG file-name suffixes, each with its leading dot, in one Vector.
 */
package com.hp.mobile.SnapfishPrints;

import java.util.Vector;

public interface ImageExtensions {
	static Vector extensions = new Vector() {
		{
			addElement( ".jpeg" );
			addElement( ".jpg" );
			addElement( ".jpe" );
	    }
	};
}
