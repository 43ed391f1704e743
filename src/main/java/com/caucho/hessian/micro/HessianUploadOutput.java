package com.caucho.hessian.micro;

import com.hp.mobile.modules.upload.UploadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes binary values as a run of 'b' chunks of at most 16384 bytes, ended by a single 'B' chunk.
 * Chunked writes stop early once cancel() has been called.
 */
public final class HessianUploadOutput extends MicroHessianOutput
{
  /**
   * The cancel flag is set by cancel() and checked between chunks; nothing clears it.
   */
  private boolean cancelRequested = false;

  /**
   * Creates the writer with an output stream.
   */
  public HessianUploadOutput(OutputStream out)
  {
    super(out);
    this.cancelRequested = false;
  }

  public HessianUploadOutput(MicroHessianOutput base)
  {
    // Shares the output stream of base; the cancel flag starts out false.
    this(base.os);
	  
  }
  
  /**
   * Requests that pending chunked writes stop.
   */
  public final void cancel(){ this.cancelRequested = true; }
  
  public final void writeBytes(byte[] buffer)
    throws IOException
  {
    if (buffer == null) {
      // A null array is written as the null value 'N', with no chunks.
      os.write('N');
      
      return;
    }
    
    writeBytes(buffer, 0, buffer.length, null);
  }
  
  public final boolean writeBytes(byte[] buffer, UploadListener progressMonitor)
  throws IOException
  {
	    if (buffer == null) {
	      os.write('N');
	      
	      // false means not cancelled, the same result as a completed write.
	      return false;
	    }
	    
	    
	  return writeBytes(buffer, 0, buffer.length, progressMonitor);  

  }

  

  /**
   * Sends len bytes from stream as chunked binary and reports progress as int, so len must fit in
   * an int. A len of zero writes 'N' instead of an empty binary. Returns true only when a cancel
   * stopped the loop.
   */
  public final boolean writeBytes(InputStream stream, long len, UploadListener progressMonitor)
    throws IOException
  {
    long length = len;
    int size = 0;
    boolean cancelled = false;
    
    try
	{    
	    if (length != 0) {
	        
	        // Chunks of 16384 bytes fit well within the two-byte chunk length.
	        byte[] buffer = new byte[0x4000];
		     	// more becomes false when a read returns -1 or 0. The final chunk is then written
		     	// with nothing in it.
		     	boolean more = true;
			    // The test is strictly greater than, so a remainder of 16384 bytes or fewer goes
			    // out after the loop as the final 'B' chunk.
			    while( length > buffer.length ){
			    	if( this.cancelRequested ){
			    		cancelled = true;
			    		break;
			    	}
			    	int read = stream.read( buffer, 0, buffer.length );
			    	// Note: read=-1 indicates end of stream, not an error condition.
			    	if( read > 0 ){
	                    writeChunk(buffer, 0, read, false);
		    	
		    			size += read;
		    			length -= read;
		                if( null != progressMonitor ){
		                    progressMonitor.onProgress(size, (int)len);
		                }
		    		  } else {
			    		more = false;
			    		break;
			    	  }
			     }
	
			    
	           // After a cancel, no final 'B' chunk is written, the same as in the array version.
	           if (!this.cancelRequested ) {
	             // Unless the stream ended early, length is now at most 16384, so the cast to int is
	             // exact. A read may return fewer bytes than asked, so reads go on until the rest is in
	             // or the stream ends; the final chunk is written even when short or empty, as it ends
	             // the binary value.
	             size = 0;
	             int read;
	             while( more && size < length && (read = stream.read( buffer, size, (int) length - size)) > 0 ){
	               size += read;
	             }
                       writeChunk(buffer, 0, size, true);
	            }
	     

	    }
	    else {
	      os.write('N');
	    }
	}catch (IOException e){
		e.printStackTrace();
		throw e;
	}finally{
		// The stream is closed on every path, including cancel and error, so callers must not
		// reuse it.
		if( null != stream ){
			stream.close();
		}
	}
    
	// Only a cancel detected before a read makes this true.
	return cancelled;
  }

 
  /**
   * Splits the array into full 16384-byte 'b' chunks and a last 'B' chunk with the rest. For
   * example, 40000 bytes give two 'b' chunks and a 'B' chunk of 7232 bytes. Returns true only when
   * cancelled.
   */
  private boolean writeBytes(byte[] buffer, int offset, int len, UploadListener progressMonitor)
  	throws IOException
  {
      int length = len;

      if (buffer == null) {
      	os.write('N');
      } else {
	      // An array of exactly 16384 bytes goes out as a single 'B' chunk.
	      while (length > 0x4000) {
	      	
	      	// A cancel returns before the final 'B' chunk is written.
	      	if( this.cancelRequested ) return true;
	      	
	        int sublen = 0x4000;
	
	        writeChunk(buffer, offset, sublen, false);
	
	        length -= sublen;
	        offset += sublen;
	        
	        if( null != progressMonitor ){
	            // The progress value is offset, which is the number of bytes sent so far.
	            progressMonitor.onProgress(offset, len);
	        }
	      }
	
	      writeChunk(buffer, offset, length, true);  
      }
      
      return false;
  }
  
  
  /**
   * Writes one binary chunk: 'b' for a partial chunk, 'B' for the last one.
   */
  private void writeChunk( byte[] buffer, int offset, int len, boolean last)
    	throws IOException
  {
	try{
		if( last ){
			os.write('B'); 
		}else{
			os.write('b'); 
		}
	    
		// The length is two bytes, big-endian, so len must not exceed 65535.
		os.write(len >> 8);
	    // write keeps only the low eight bits, so 16384 goes out as 0x40 0x00.
	    os.write(len);
	    os.write(buffer, offset, len);
	    
	}catch (IOException e) {
		throw e;
		
	}
  }
  

}
