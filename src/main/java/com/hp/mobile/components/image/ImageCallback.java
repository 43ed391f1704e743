/*
 * Package-private interface that inherits ImageListener and declares nothing of its own.
 */
package com.hp.mobile.components.image;

import com.hp.mobile.components.ImageListener;

interface ImageCallback extends ImageListener {

}
