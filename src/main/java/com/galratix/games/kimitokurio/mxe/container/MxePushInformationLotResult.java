/*
 * Builds a LotSuccess entry whose result queue holds five ints in order, the four obtained types
 * and then decoItemsSize; the no-argument constructor makes a LotFail entry with an empty queue.
 */
package com.galratix.games.kimitokurio.mxe.container;

import com.galratix.games.kimitokurio.mxe.MxeConst;
import com.galratix.games.kimitokurio.util.MyLog;

public class MxePushInformationLotResult extends MxePushInformation {
	private static final String TAG = "MxeInterface";

	public MxePushInformationLotResult(int[] obtainKurioTypes, int decoItemsSize) {
		super(MxeConst.MxePushInformationType.LotSuccess);
		MyLog.d(TAG, "MxePushInformationLotResult param: obtainKurioTypes.length="
				+obtainKurioTypes.length+", decoItemsSize="+decoItemsSize);
		
		// Any other length writes four zeros instead, so the queue still has five values; a
		// three-element array gives 0, 0, 0, 0, decoItemsSize.
		if(obtainKurioTypes.length == 4){
			mResults.setIntValue(obtainKurioTypes[0]);
			mResults.setIntValue(obtainKurioTypes[1]);
			mResults.setIntValue(obtainKurioTypes[2]);
			mResults.setIntValue(obtainKurioTypes[3]);
		}else{
			MyLog.d(TAG, "MxePushInformationLotResult: invalid size of obtainKurioTypes.");
			mResults.setIntValue(0);
			mResults.setIntValue(0);
			mResults.setIntValue(0);
			mResults.setIntValue(0);
		}
		mResults.setIntValue(decoItemsSize);
	}

	public MxePushInformationLotResult() {
		super(MxeConst.MxePushInformationType.LotFail);
	}
}
