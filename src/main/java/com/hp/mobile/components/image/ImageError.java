/*
 * Immutable pairing of an error code and message; PhotoFileLoader reports its failures with code
 * 1003.
 */
package com.hp.mobile.components.image;

public final class ImageError {
	
	private int code;
	private String message;

	public ImageError(int code, String message){
		
		this.code = code;
		this.message = message;
	
	}

	public final int getCode(){
		
		return code;
	
	}
	
	public final String getMessage(){
		
		return message;
	
	}
}
