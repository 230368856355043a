/*
 * Wraps a native color quantizer from the gif.android library. The constructor builds a native
 * instance from the pixel bytes and keeps its int handle. mapColor, getColorMap and destroy each
 * pass that handle back to the matching native call.
 */
package com.sellarel.utils.gif;

public class NeuQuant {
	
	static {
        // Runs once at class initialization, before any native method can be called.
        System.loadLibrary("gif.android");
    }
    
    // Instance handle.
    private int handle;
    
    public NeuQuant(byte[] thepic, int len) {
    	
    	handle = nativeCreate(thepic, len);
    }
    
    public final int mapColor(int r, int g, int b) {
       
        return  nativeMapColor(handle, r, g, b);
    }
    
    public final byte[] getColorMap() {
    	
        return nativeGetColorMap(handle);
    }
    
    public final void destroy() {
    	
        nativeDelete(handle);
    }

    public native int nativeCreate(byte[] thepic, int len);

    public native byte[] nativeGetColorMap(int nq);

    public native int nativeMapColor(int nq, int r, int g, int b);

    public native void nativeDelete(int nq);
}
