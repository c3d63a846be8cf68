package com.syvito.android_jni.mx;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream over an asset that tracks an absolute file position so callers can seek. The
 * first 100 KiB block is read in the constructor.
 */
public class MxAssetInputStream extends InputStream {

	private static final String TAG = MxAssetInputStream.class.getSimpleName();
	
	private static final int BUFSIZE = 100*1024;
	
	private InputStream in;
	private int fileSize;
	
	private byte[] buf = new byte[BUFSIZE];
	private int curBufPos = 0;
	private int curGlobalPos = 0;

	private int markBufPos = 0;
	/**
	 * -1 means the underlying stream has reached its end. Reads then return -1 or stop.
	 */
	private int availableBufSize = -1;
	
	public MxAssetInputStream(AssetManager assetManager, String fileName ) throws IOException{
		in = assetManager.open(fileName);
		// The file size is taken from available() right after opening. available() and isEof() of
		// this class depend on that value.
		fileSize = in.available();

		availableBufSize = in.read(buf);
	}
	
	public int getFileSize(){
		return fileSize;
	}
	
	public boolean isEof(){
		return availableBufSize<0||curGlobalPos>=fileSize;
	}
	
    /**
     * Reads a single byte from this stream and returns it as an integer in the
     * range from 0 to 255. Returns -1 if the end of the stream has been
     * reached. Blocks until one byte has been read, the end of the source
     * stream is detected or an exception is thrown.
     *
     * @throws IOException
     *             if the stream is closed or another IOException occurs.
     */
	@Override
	public int read() throws IOException {
		int ch;
		while(availableBufSize>=0){
			int currentAvailableBufSize = availableBufSize-curBufPos;
			if(currentAvailableBufSize<=0){
				updateBuffer();
				continue;
			}
			ch = buf[curBufPos++];
			curGlobalPos++;
			// Bytes are signed in Java, so a stored 0xFF, read as -1, is returned as 255.
			if(ch<0) ch+=256;
			return ch;
		}
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		return fileSize - curGlobalPos;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] b) throws IOException {
		return read( b, 0, b.length );
	}

	private void updateBuffer() throws IOException{
		availableBufSize = in.read(buf);
		curBufPos = 0;
		// A refill makes the mark invalid, so reset() after a refill throws.
		markBufPos = -1;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(in==null) throw new IOException();
		int destBufPos = off;
		while(availableBufSize>=0){
			int currentAvailableBufSize = availableBufSize-curBufPos;
			// Bytes still wanted. For example, with off=10, len=100 and 30 bytes already copied
			// (destBufPos=40), needLen is 70.
			int needLen = (len-destBufPos+off);
			if(currentAvailableBufSize < needLen){
				if(currentAvailableBufSize > 0){
					System.arraycopy(buf, curBufPos, b, destBufPos, currentAvailableBufSize );
					curGlobalPos += currentAvailableBufSize;
					curBufPos += currentAvailableBufSize;
					destBufPos += currentAvailableBufSize;
				}
				updateBuffer();
				continue;
			}
			System.arraycopy(buf, curBufPos, b, destBufPos, needLen );
			curGlobalPos += needLen;
			curBufPos += needLen;
			return destBufPos+needLen-off;
		}
		// Returns -1 only when the end is reached before any byte was copied. Otherwise it returns
		// the partial count.
		return destBufPos==off?-1:destBufPos-off;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		if(in==null) throw new IOException();
		if( n < 0 ) return 0;
		if(availableBufSize<0) return 0;
		
		int currentAvailableBufSize = availableBufSize-curBufPos;
		// The jump stays inside the buffer only when more bytes than n remain. An equal count goes
		// through the underlying stream.
		if(currentAvailableBufSize > n){
			curGlobalPos += n;
			curBufPos += n;
			return n;
		}
		
		int skipLen = currentAvailableBufSize + (int) in.skip(n-currentAvailableBufSize);
		curGlobalPos += skipLen;

		updateBuffer();
		return skipLen;
	}

	@Override
	public void close() throws IOException{
		if(in!=null){
			in.close();
		}
	}
	
    /* (non-Javadoc)
	 * @see java.io.InputStream#mark(int)
	 */
    @Override
	public void mark(int readlimit) {
		// Only the buffer position is recorded, and readlimit is ignored. The mark stays valid
		// until the next refill.
		markBufPos = curBufPos;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public void reset() throws IOException {
		if(markBufPos>=0){
			curGlobalPos -= curBufPos - markBufPos;
			curBufPos = markBufPos;
		}
		else{
			throw new IOException();
		}
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return true;
	}

	/**
	 * Move the read position to an absolute offset in the file.
	 * @param pos absolute position
	 * @throws IOException
	 */
	public void seek(int pos) throws IOException{
		// A forward seek uses skip(). A backward seek rewinds the asset stream with reset(), skips
		// pos bytes and refills the buffer. Either way, a short skip throws.
		if( curGlobalPos != pos ){
			if( curGlobalPos < pos ){
				long skipLen = pos-curGlobalPos;
				if(skip(skipLen)!=skipLen){
					throw new IOException();
				}
			}
			else{
				in.reset();
				int skipLen = (int)in.skip(pos);
				if(skipLen!=pos){
					throw new IOException();
				}
				curGlobalPos = pos;
				updateBuffer();
			}
		}
	}

	/**
	 * @return current absolute read position
	 * @throws IOException
	 */
	public int getPos() throws IOException{
		return curGlobalPos;
	}
}
