package com.sellarel.utils.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF LZW compressor for 8-bit palette indices. Output is data sub-blocks of at most 254 bytes,
 * ended by a zero byte.
 */
public final class LZWEncoder {
    
  private int width, height;
  private byte[] pixels;
  private int litBits;

  LZWEncoder(int width, int height, byte[] pixels) {
    this.width = width;
    this.height = height;
    this.pixels = pixels;
    // Always 8, so clearCode is 256, endCode 257, the first free code 258, and the starting width
    // 9 bits.
    litBits = Math.max(2, 8);
  }

  int maxBits = 12;
  int maxTableSize = 1 << maxBits;
  int initCodeSize;

  /**
   * 5003 slots for at most 4096 codes keeps empty slots, so every probe sequence ends.
   */
  int[] hashKeys = new int[ 5003 ];
  int[] hashCodes = new int[ 5003 ];
  
  int hashSize = 5003;

  int freeCode = 0;                 // first unused entry 
  
  final void encode(OutputStream outputStream) throws IOException {
    outputStream.write(litBits); // write "initial code size" byte
    remaining = width * height; // reset navigation variables
    inputPos = 0;
    initCodeSize = litBits+1;

    clearPending = false; // clear flags
    
    codeSize = initCodeSize;
    maxCode = (1 << codeSize) - 1;
    
    clearCode = 1 << (initCodeSize-1); 
    endCode = clearCode+1;
    freeCode = clearCode+2;

    // clear packet
    packetLength = 0;

    int ent = readPixel();
   
    // hash shift
    int hashShift = 0;
    // 5003 doubles four times before reaching 65536, so hashShift is 8 - 4 = 4. Then (c << 4) ^
    // ent stays below 4096, inside the table.
    for (int code = hashSize;  code < 65536;  code *= 2)
      ++hashShift;
    hashShift = 8 - hashShift; // set hash code range bound
    
    // clear hash table
    int hsize = hashSize;          
          
    clearHashTable( hsize );
          
    output( clearCode, outputStream );

    // Open addressing with double hashing on the prefix code / next pixel combination.
    outer_loop:
      
    while ( true ) {
      
      int c = readPixel();
      if ( c == -1 ) // end of input
        break;

      // ent is below 4096, so each prefix/pixel pair gives a distinct key.
      int fcode = (c << maxBits) + ent; // combine two codes
      int i = (c << hashShift) ^ ent; // xor hashing

      if ( hashKeys[ i ] == fcode ) {
        ent = hashCodes[ i ];
        continue;
      }

      // non-empty slot
      if ( hashKeys[ i ] >= 0 ) {
        int disp = hsize - i; // secondary hash
        // A step of hsize would return to the same slot.
        if ( i == 0 )
          disp = 1;
          do {
            if ( (i -= disp) < 0 )
              i += hsize;

            if ( hashKeys[ i ] == fcode ) {
              ent = hashCodes[ i ];
              continue outer_loop;
            }
          }
          while ( hashKeys[ i ] >= 0 );
      }

      output( ent, outputStream );
      ent = c;
      // When the table is full, a clear code is emitted and codes restart at 258. clearPending
      // makes output() reset the width after the clear code is written.
      if ( freeCode < maxTableSize ) {
        hashCodes[ i ] = freeCode++; // code -> hashtable
        hashKeys[ i ] = fcode;
      }
      else {
        clearHashTable( hashSize );
        freeCode = clearCode + 2;
        clearPending = true;
        output( clearCode, outputStream );
      }
    }

    // Put out the final code.
    output( ent, outputStream );
    output( endCode, outputStream );
    
    outputStream.write(0);   
  }

  private int remaining;
  
  private int inputPos;

  private int readPixel() {
    if (remaining == 0)
      return - 1;
    --remaining;
    // Bytes are signed, so the mask gives 0..255.
    int pix = pixels[ inputPos++ ];
    return pix & 0xff;
  } 

  int codeSize;
  int clearCode;
  int endCode;
  int maxCode;
  boolean clearPending = false;   

  int accumulator = 0;
  int bitCount = 0;

  // The accumulator is a 32-bit int but it never holds more than 24 bits (3 bytes).
  // When "bitCount" reaches or exceeds 8 we store the lowest byte in "packet".
  private void output( int code, OutputStream outputStream ) throws IOException {

    // Maximum accumulator capacity is 32 bits.
    // masks accumulator to contain "bitCount" number of rightmost bits.
    // AND first, then OR afterwards.    
    accumulator &= masks[ bitCount ];

    if ( bitCount > 0 )
      accumulator |= ( code << bitCount );
    else
      accumulator = code;
    bitCount += codeSize;

    while ( bitCount >= 8 ) {
      byte nextByte = (byte)( accumulator & 0xff );
      writeByte( nextByte, outputStream );
      accumulator >>= 8;
      bitCount -= 8;
    }

    // The width grows only after a code has been written at the old width. At 12 bits maxCode is
    // 4096, which freeCode never exceeds.
    if ( freeCode > maxCode || clearPending ) {
      if ( clearPending ) {
        maxCode = ( 1 << ( codeSize = initCodeSize ) ) - 1;
        clearPending = false;
      }
      else {
        ++codeSize;
        if ( codeSize == maxBits )
          maxCode = maxTableSize;
        else
          maxCode = ( 1 << codeSize ) - 1;
      }
    }

    if ( code == endCode ) {
      // at EOF, write the rest of the buffer
      while ( bitCount > 0 ) {
        byte nextByte = (byte)( accumulator & 0xff );
        writeByte( nextByte, outputStream );
        accumulator >>= 8;
        bitCount -= 8;
      }
      // Flush the packet to the stream, and reset the packetLength
      flushPacket( outputStream );
    }
  }  

  private void writeByte( byte nextByte, OutputStream outputStream ) throws IOException {
    packet[ packetLength++ ] = nextByte;
    // Flushing at 254 keeps each sub-block length within one length byte.
    if ( packetLength >= 254 ) {
      flushPacket( outputStream );
    }
  }

  private void flushPacket( OutputStream outputStream ) throws IOException {
    if ( packetLength > 0 ) {
      outputStream.write( packetLength );
      outputStream.write( packet, 0, packetLength );
      packetLength = 0;
    }
  }

  private void clearHashTable( int hsize ) {
    for ( int  i = 0 ; i < hsize ; ++i ) {
      hashKeys[ i ] = -1;
    }    
  }    

  byte[] packet = new byte[ 256 ];
  int packetLength;

  int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
                  0x001F, 0x003F, 0x007F, 0x00FF,
                  0x01FF, 0x03FF, 0x07FF, 0x0FFF,
                  0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

}
