package com.hp.mobile.components.image;

import com.hp.mobile.components.ImageListener;

/**
 * <p>
 * This empty interface is used to tag image listeners
 * </p>
 *
 */
interface ImageSink extends ImageListener
{
}
