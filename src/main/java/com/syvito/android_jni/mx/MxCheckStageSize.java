/*
 * Reads the stage width and height from a content file's header without loading the whole file.
 * The Context/path overload opens an asset or a plain file and passes the stream to the stream
 * overload. That overload checks an 11-byte signature, skips fixed header bytes and an optional
 * platform header, then reads properties either directly or through a zlib inflater. readStageSize
 * walks property tokens, using readInt for the two sizes. Every path returns null when the
 * signature, layout or data does not match or an IOException occurs.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class MxCheckStageSize {
    private static final int MXE_ANDROID_CHECKER_COUNT = 64;

    private static final int IDPub_Property = 0x00;
    private static final int IDPub_ZLibData = 17;
    private static final int IDPub_ZLibData2 = 18;
    private static final int IDPub_RangeCoder = 19;
    private static final int IDPub_PlatformHeader = 0xC0;
    private static final int IDPub_ScriptIntFormat = 0xfb;
    private static final int IDPub_ScriptFloatFormat = 0xfc;
    private static final int IDPub_ContentsUnicode = 0xfe;
    private static final int IDPub_ScriptUnicode = 0xfd;
    private static final int IDPub_SectorFormatVersion = 0xfa;
    private static final int IDPub_ContentFixedFormat = 0xf9;

    private static final int IDPub_Property_ScreenWidth = 16;
    private static final int IDPub_Property_ScreenHeight = 17;
    private static final int IDPub_Property_TextCastMultiLang = 0xc4;

    
    public static int[] getStageSize(Context context, String fileName){
    	int[] dim = null;
    	
    	try{
    		InputStream in = null;
    		// The prefix "/assets/" has 8 characters, so "/assets/a.mxp" opens the asset "a.mxp".
    		if(fileName.startsWith("/assets/")){
    			AssetManager assetMgr = context.getAssets();
    			in = assetMgr.open(fileName.substring(8));
    		}
    		else{
    			in = new FileInputStream(fileName);
    		}
    		if(in!=null){
    			dim = getStageSize(in);
    		}
			in.close();
    	} catch (IOException e) {
    	}
    	
    	return dim;
    }
    
    public static int[] getStageSize(InputStream in){
    	int[] dim = null;
    	
    	try {
			byte[] checker = new byte[11];
			in.read(checker, 0, 11);
			String checkerStr = new String(checker);
			
			// The signature is 11 bytes, so a shorter read never equals either string and the
			// result stays null.
			if(checkerStr.equals("DIGILOCAPLY")||checkerStr.equals("MXENGINEMXR")){
				in.skip(12);
				int nextTk = in.read();
				// Skip the platform header and read the token after it
				if(nextTk == IDPub_PlatformHeader){
					in.skip(81);
					nextTk = in.read();
				}
				switch(nextTk){
				case IDPub_Property:
					return readStageSize(in);
				case IDPub_ZLibData:
					{
						// The returned length is not used; the call only consumes the
						// variable-length size prefix so the inflater starts at the compressed
						// bytes.
						readChunkSize(in);
						InflaterInputStream z = new InflaterInputStream(in); 
						dim = readStageSize(z);
						z.close();
						return dim;
					}
					
				case IDPub_ZLibData2:
				case IDPub_RangeCoder:
					int len = 2;
					if (nextTk == IDPub_RangeCoder) {
						len = 3;
					}
					// Range coded data is not read
					switch(len){
					case 2:
						{
							in.skip(4);
							InflaterInputStream z = new InflaterInputStream(in);
							dim = readStageSize(z);
							z.close();
						}
						break;
					}
					break;
				}
			}
		} catch (IOException e) {
		}
		
		return dim;
    }

    private static int readChunkSize(InputStream in) throws IOException{
    	int result = in.read();
    	// A first byte below 128 is the size itself. Otherwise three little-endian bytes follow;
    	// for example 0x81 then 0x10 0x00 0x00 gives 0x10 + (1<<24) = 16777232. An end of stream
    	// part way through gives -1.
    	if(result>=128){
    		int b;
    		b = in.read();
    		if(b==-1) result = -1;
    		else{
    			int value = b;
    			b = in.read();
    			if(b==-1) result = -1;
    			else{
    				value += b<<8;
    				b = in.read();
    				if(b==-1) result = -1;
    				else{
    					value += b<<16;
	    				// The low 7 bits of the first byte form the top byte
	    				result = value + ((result & 0x7f)<<24);
    				}
    			}
    		}
    	}
    	return result;
    }
    
    private static int readInt(InputStream in) throws IOException{
    	int result = 0;
    	
    	for(int i=0;i<4;i++){
    		int b = in.read(); 
        	if(b==-1){
        		throw new IOException();
        	}
        	// Little-endian: the bytes 0x40 0x01 0x00 0x00 give 320.
        	result += b<<i*8;
    	}
    	
    	return result;
    }
    
    private static int[] readStageSize(InputStream in) throws IOException {
    	int err=0;
    	int width=0;
    	int height=0;
    	int size[] = null;
    	
    	// End of stream makes read() return -1, which reaches the default case and stops the loop
    	// with an error.
    	while(err==0&&(width==0||height==0)){
    		int tokn = in.read();

    		switch(tokn){
            case IDPub_Property_ScreenWidth:
            	width = readInt(in);
                break;

            case IDPub_Property_ScreenHeight:
            	height = readInt(in);
                break;

            case IDPub_SectorFormatVersion:
            case IDPub_ScriptIntFormat:
            case IDPub_ScriptFloatFormat:
            case IDPub_ScriptUnicode:
            case IDPub_ContentsUnicode:
            	// These tokens carry a one-byte argument, which is skipped.
            	in.skip(1);
            	break;

            case IDPub_Property_TextCastMultiLang:
                in.skip(4);
                break;

            case IDPub_ContentFixedFormat:
                break;

            default:
            	err = 1;
            	break;
    		}
    	}
    	
    	// A width or height of zero yields null, even when both tokens were read.
    	if(err==0&&width!=0&&height!=0){
    		size = new int[] {width,height};
    	}
    	
    	return size;
    }

}
