/*
 * Base for listener-backed operations run by execute; done starts false and isDone reports
 * whatever subclasses set.
 */
package com.hp.mobile.components.image;

abstract class ImageOperation {
	
	protected boolean done;
	protected ImageEventListener listener;
	
	public ImageOperation(ImageEventListener listener){
		
		this.listener = listener;		
		done = false;
	
	}
	
	public abstract void execute();
	
	public final boolean isDone(){
		
		return done;
	
	}

}
