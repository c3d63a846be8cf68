/*
 * Holds three queues for one command exchange: parameters, results and return values.
 * receivingCommand empties the result and return-value queues and reopens parameter intake.
 * receivingParameter then empties the parameter queue only on its first call after that, so
 * parameters queued through getParamQueue survive later notifications within the same command.
 */
package com.galratix.games.kimitokurio.mxe.container;

/**
 * MxCMD(MxFramework支援クラス検討用) のReceive系コマンドのプレースホルダ
 */
public class MxeCommandIO {
	private static final String TAG = "MxeInterface";

	private boolean mIsReceivingParameter;
	private MxeCommandIOQueue mParams;
	private MxeCommandIOQueue mResults;
	private MxeCommandIOQueue mReturnValues;

	/**
	 * コンストラクタ
	 */
	public MxeCommandIO() {
		mIsReceivingParameter=false;
		mParams = new MxeCommandIOQueue();
		mResults = new MxeCommandIOQueue();
		mReturnValues = new MxeCommandIOQueue();
	}

	/**
	 * C++側から 受信コマンドの通知を受けた際に呼び出される 結果格納用キューのクリアを担う。
	 */
	public void receivingCommand() {
		mResults.clear();
		mReturnValues.clear();
		
		// Resetting the flag lets the next receivingParameter clear the parameter queue again.
		mIsReceivingParameter=false;
	}

	/**
	 * C++側から 受信コマンドのパラメータの通知を受けた際に呼び出される
	 */
	public boolean receivingParameter() {
		// パラメータキューのクリアを担う。
		if(mIsReceivingParameter){
			// A repeated notification within one command keeps the queued parameters and reports
			// false.
			return false;
		}
		mParams.clear();
		mIsReceivingParameter=true;
		return true;
	}

	public MxeCommandIOQueue getParamQueue() {
		return mParams;
	}

	public MxeCommandIOQueue getResultQueue() {
		return mResults;
	}
	

	public MxeCommandIOQueue getReturnValueQueue() {
		return mReturnValues;
	}	
}
