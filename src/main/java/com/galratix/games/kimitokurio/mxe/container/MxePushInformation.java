/*
 * Pairs a push-information type with a result queue that starts empty and is filled by subclasses
 * through the protected mResults.
 */
package com.galratix.games.kimitokurio.mxe.container;

import com.galratix.games.kimitokurio.mxe.MxeConst;

public class MxePushInformation {
	
	protected MxeCommandIOQueue mResults;
	
	protected MxeConst.MxePushInformationType mType;
	
	public MxePushInformation(MxeConst.MxePushInformationType type){
		mType=type;
		mResults = new MxeCommandIOQueue();
	}

	public MxeConst.MxePushInformationType getType(){
		return mType;
	}
	
	public MxeCommandIOQueue getResultQueue() {
		return mResults;
	}	
}
