/*
 * Dispatches engine commands to handlers that move values between an MxeCommandIO and the app's
 * UserManager and MasterDataManager singletons: getters push values onto the result queue, and
 * setters read the param queue and write back. Each getter and its setter must agree on the exact
 * order of values, because the queues carry no field names. The lottery command calls the server
 * and reports back through push information. The purchase command chains five task stages (start,
 * inventory, request, consume, receipt) through callback objects that runTask attaches. Those
 * stages share the task fields, the retry counter and the transaction count, and the chain ends in
 * finishSuccessOrder or finishFailureOrder, which clear every task field.
 */
package com.galratix.games.kimitokurio.mxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.manager.MasterDataManager;
import com.galratix.games.kimitokurio.manager.UserManager;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeBoolean;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeCommand;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeGameTableType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxePushInformationType;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeSyncPhaseContents;
import com.galratix.games.kimitokurio.mxe.MxeConst.MxeUnreadInformation;
import com.galratix.games.kimitokurio.mxe.container.MxeCommandIO;
import com.galratix.games.kimitokurio.mxe.container.MxePushInformation;
import com.galratix.games.kimitokurio.mxe.container.MxePushInformationLotResult;
import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.DecoItemGetStateEntity;
import com.galratix.games.kimitokurio.net.entity.EggGetStateEntity;
import com.galratix.games.kimitokurio.net.entity.GeneratorGetStateEntity;
import com.galratix.games.kimitokurio.net.entity.KurioEntity;
import com.galratix.games.kimitokurio.net.entity.KurioGetStateEntity;
import com.galratix.games.kimitokurio.net.entity.LotteryEntity;
import com.galratix.games.kimitokurio.purchase.custom.IPurchaseBaseTask;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseConsumeTask;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseEntity;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseInventoryTask;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseReceiptTask;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseRequestTask;
import com.galratix.games.kimitokurio.purchase.custom.PurchaseStartTask;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.util.MyLog;
import com.metaps.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * MxEngine Command Process
 *
 */

public class MxeCommandDecoderDataAccess extends MxeCommandDecoder {
	/** Log Tag */
	private static final String TAG = "MxeInterface";
	
	/**
	 * MxeCommandDecoderDataAccess
	 * 
	 */
	public MxeCommandDecoderDataAccess(MxeInterface mxeInterface) {
		// The mxeInterface argument is not kept; every handler gets its MxeInterface from
		// executeCommand's own parameter instead.
		super();
	}
	
	/**
	 * Library Command Process
	 */
	@Override
	public void executeCommand(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Each case passes the same three arguments to one private handler. A command with no case
		// is only logged, so its io queues are not touched here.
		switch (command) {
		case GetEnepoData:
			IF_GetEnepoData(mxe, command, io);
			break;
		case SetEnepoData:
			IF_SetEnepoData(mxe, command, io);
			break;
		case GetUserData:
			IF_GetUserData(mxe, command, io);
			break;
		case SetUserData:
			IF_SetUserData(mxe, command, io);
			break;
		case GetGameTableData:
			IF_GetGameTableData(mxe, command, io);
			break;
		case GetGameData:
			IF_GetGameData(mxe, command, io);
			break;
		case SetGameData:
			IF_SetGameData(mxe, command, io);
			break;
		case GetGameConst:
			IF_GetGameConst(mxe, command, io);
			break;
		case NotifyLotStart:
			IF_NotifyLotStart(mxe, command, io);
			break;
		case NotifyItemOrder:
			IF_NotifyItemOrder(mxe, command, io);
			break;
		case NotifyDataSyncRequest:
			IF_NotifyDataSyncRequest(mxe, command, io);
			break;
		case NotifyUnreadInfomationRequest:
			IF_NotifyUnreadInfomationRequest(mxe, command, io);
			break;
		case SendMetapsAnalytics:
			IF_SendMetapsAnalytics(mxe, command, io);
			break;
		default:
			MyLog.d(TAG, "unknown command=" + command);
			break;
		}
	}

	/**
	 * GetEnepoData
	 */
	private void IF_GetEnepoData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Reads the current point values from UserManager's in-memory pointData without reloading
		// them.
		MyLog.d(TAG, "> IF_GetEnepoData");
		
		int enepoYellow = UserManager.getsInstance().pointData.yellowPoint;
		int enepoGreen = UserManager.getsInstance().pointData.greenPoint;
		int enepoRed = UserManager.getsInstance().pointData.redPoint;
		int enepoSpecial = UserManager.getsInstance().pointData.specialPoint;

		// Pushed in the order yellow, green, red, special. IF_SetEnepoData reads the same order
		// back by index 0 to 3, so both must change together.
		io.getResultQueue().setIntValue(enepoYellow);
		io.getResultQueue().setIntValue(enepoGreen);
		io.getResultQueue().setIntValue(enepoRed);
		io.getResultQueue().setIntValue(enepoSpecial);

		MyLog.d(TAG, "IF_GetEnepoData result: "
					+ "enepoYellow=" + enepoYellow + ", "
					+ "enepoGreen=" + enepoGreen + ", "
					+ "enepoRed=" + enepoRed + ", "
					+ "enepoSpecial=" + enepoSpecial);

		MyLog.d(TAG, "< IF_GetEnepoData");
	}
	
	/**
	 * SetEnepoData
	 */
	private void IF_SetEnepoData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// The parameters are read by fixed index 0 to 3, not popped, matching the push order of
		// IF_GetEnepoData.
		MyLog.d(TAG, "> IF_SetEnepoData");
		
		int enepoYellow = io.getParamQueue().getIntValue(0);
		int enepoGreen = io.getParamQueue().getIntValue(1);
		int enepoRed = io.getParamQueue().getIntValue(2);
		int enepoSpecial = io.getParamQueue().getIntValue(3);

		MyLog.d(TAG, "IF_SetEnepoData param: "
					+ "enepoYellow=" + enepoYellow + ", "
					+ "enepoGreen=" + enepoGreen + ", "
					+ "enepoRed=" + enepoRed + ", "
					+ "enepoSpecial=" + enepoSpecial);

		// All four fields are assigned before the save, so savePointData writes one consistent set
		// of values from this call.
		UserManager.getsInstance().pointData.yellowPoint = enepoYellow;
		UserManager.getsInstance().pointData.greenPoint = enepoGreen;
		UserManager.getsInstance().pointData.redPoint = enepoRed;
		UserManager.getsInstance().pointData.specialPoint = enepoSpecial;

		// Needs a Context from the engine to save; a failure inside savePointData is not caught
		// here.
		UserManager.getsInstance().savePointData(mxe.getContext());		

		MyLog.d(TAG, "< IF_SetEnepoData");
	}

	/**
	 * GetUserData
	 */
	private void IF_GetUserData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		MyLog.d(TAG, "> IF_GetUserData");
		
		// The ID comes from the Server helper's storage through a Context, while the name comes
		// from the in-memory UserManager, so the two values have different sources.
		String userID = Server.getUserId(mxe.getContext());
		String userName = UserManager.getsInstance().userData.name;

		// The result order is ID first and then name; IF_SetUserData reads them back by index 0
		// and 1.
		io.getResultQueue().setStringValue(userID);
		io.getResultQueue().setStringValue(userName);

		MyLog.d(TAG, "IF_GetUserData result: "
					+ "userID=" + userID + ", "
					+ "userName=" + userName);

		MyLog.d(TAG, "< IF_GetUserData");
	}
	
	/**
	 * SetUserData
	 */
	private void IF_SetUserData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		MyLog.d(TAG, "> IF_SetUserData");
		
		String userID = io.getParamQueue().getStringValue(0);
		String userName = io.getParamQueue().getStringValue(1);

		MyLog.d(TAG, "IF_SetUserData param: "
					+ "userID=" + userID + ", "
					+ "userName=" + userName);

		// Only the ID is stored through Server with a Context. The name is just assigned to the
		// in-memory userData, and this handler makes no save call for it.
		Server.setUserId(mxe.getContext(), userID);
		UserManager.getsInstance().userData.name = userName;

		MyLog.d(TAG, "< IF_SetUserData");
	}

	/**
	 * GetGameTableData
	 */
	private void IF_GetGameTableData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Returns one whole master table as a single newline-joined string.
		MyLog.d(TAG, "> IF_GetGameTableData");
		
		// get first parameter
		MxeGameTableType type = MxeConst.self.MxeGameTableTypeIntToEnum.get(io.getParamQueue().getIntValue(0));
		// The type comes from MxeConst's int-to-enum lookup table applied to the first int
		// parameter.
		MyLog.d(TAG, "IF_GetGameTableData param: "
					+ "type=" + type);

		// Each row is appended followed by a newline, so a table with rows "a" and "b" gives
		// "a\nb\n". A type with no case leaves the buffer empty.
		StringBuffer buffer = new StringBuffer();

		List<String> data = null;
		// Each case picks one MasterDataManager key and copies its rows in their stored order. The
		// rows are passed on as-is, with no parsing or filtering.
		switch (type) {
			case GeneratorList:
				data = MasterDataManager.getsInstance().getMasterData("GeneratorTypeData");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case StoreList:
				data = MasterDataManager.getsInstance().getMasterData("EnepoShopData");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case KurioList:
				data = MasterDataManager.getsInstance().getMasterData("KurioTypeData");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case FoodList:
				data = MasterDataManager.getsInstance().getMasterData("CockTable");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case GeneratorShopList:
				data = MasterDataManager.getsInstance().getMasterData("GeneratorShopData");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case DecoItemList:
				data = MasterDataManager.getsInstance().getMasterData("DecoItemTypeData");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case GameBalanceList:
				data = MasterDataManager.getsInstance().getMasterData("GameBalanceSettingRecord");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case CampaignList:
				data = MasterDataManager.getsInstance().getMasterData("CampaignTypeDataRecord");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case RandomTalkList:
				data = MasterDataManager.getsInstance().getMasterData("RandomTalkTypeDataRecord");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case LevelTableList:
				data = MasterDataManager.getsInstance().getMasterData("LevelTable");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case EventTableList:
				data = MasterDataManager.getsInstance().getMasterData("EventListRecord");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			case MapTableList:
				data = MasterDataManager.getsInstance().getMasterData("MapTableRecord");
				for (String line : data) {
					buffer.append(line + "\n");
				}
				break;
			default:
				break;
		}

		// set result parameter
		io.getResultQueue().setStringValue(buffer.toString());
		MyLog.d(TAG, "IF_GetGameTableData result: "
					+ "data=" + buffer.toString());
		MyLog.d(TAG, "< IF_GetGameTableData");
	}
	
	/**
	 * GetGameData
	 */
	private void IF_GetGameData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Pushes 27 scalar ints, then 4 per kurio type, 2 per generator type, 3 per deco item
		// type, 3 per kurio status and 1 per egg. For example, with 2 kurio types, 1 generator, 1
		// deco item, 1 status and no eggs, that is 27+8+2+3+3 = 43 ints.
		MyLog.d(TAG, "> IF_GetGameData");
		
		// get game master data
		int kurioStatusTotal = UserManager.getsInstance().gameData.kurioStatusTotal;
		// Every scalar is read from the same UserManager gameData object before anything is
		// pushed.
		int childStatusTotal = UserManager.getsInstance().gameData.childStatusTotal;
		int eggStatusTotal = UserManager.getsInstance().gameData.eggStatusTotal;
		int totalChildCount = UserManager.getsInstance().gameData.totalChildCount;
		int totalKurioCount = UserManager.getsInstance().gameData.totalKurioCount;
		int usingGeneratorType = UserManager.getsInstance().gameData.usingGeneratorType;
		int eggLastSpawnTime = UserManager.getsInstance().gameData.eggLastSpawnTime;
		int obtainKurio00 = UserManager.getsInstance().gameData.obtainKurio00;
		int obtainKurio01 = UserManager.getsInstance().gameData.obtainKurio01;
		int obtainKurio02 = UserManager.getsInstance().gameData.obtainKurio02;
		int obtainKurio03 = UserManager.getsInstance().gameData.obtainKurio03;
		int obtainObject = UserManager.getsInstance().gameData.obtainObject;
		int mapPlayStage = UserManager.getsInstance().gameData.mapPlayStage;
		int mapPlayArea = UserManager.getsInstance().gameData.mapPlayArea;
		int mapClearStage = UserManager.getsInstance().gameData.mapClearStage;
		int mapClearArea = UserManager.getsInstance().gameData.mapClearArea;
		int contentsLastAutoPointTime = UserManager.getsInstance().gameData.contentsLastAutoPointTime;
		// Booleans travel as MxeBoolean int values, True or False, because the result queue here
		// only carries ints.
		int mainTutorial00 = (UserManager.getsInstance().gameData.mainTutorial00 == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
		int mapTutorial00 = (UserManager.getsInstance().gameData.mapTutorial00 == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
		int mapTutorial01 = (UserManager.getsInstance().gameData.mapTutorial01 == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
		int mapTutorial02 = (UserManager.getsInstance().gameData.mapTutorial02 == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
		int lotFoodType = UserManager.getsInstance().gameData.lotFoodType;
		int totalFeverCount = UserManager.getsInstance().gameData.totalFeverCount;
		int totalNushinushiHeipyuCount = UserManager.getsInstance().gameData.totalNushinushiHeipyuCount;
		int expenditureYellow = UserManager.getsInstance().gameData.expenditureYellow;
		int expenditureGreen = UserManager.getsInstance().gameData.expenditureGreen;
		int expenditureRed = UserManager.getsInstance().gameData.expenditureRed;

		// set result parameter
		io.getResultQueue().setIntValue(kurioStatusTotal);
		// These 27 values are pushed in exactly the order IF_SetGameData pops them. Adding,
		// removing or reordering a field means changing both handlers in step.
		io.getResultQueue().setIntValue(childStatusTotal);
		io.getResultQueue().setIntValue(eggStatusTotal);
		io.getResultQueue().setIntValue(totalChildCount);
		io.getResultQueue().setIntValue(totalKurioCount);
		io.getResultQueue().setIntValue(usingGeneratorType);
		io.getResultQueue().setIntValue(eggLastSpawnTime);
		io.getResultQueue().setIntValue(obtainKurio00);
		io.getResultQueue().setIntValue(obtainKurio01);
		io.getResultQueue().setIntValue(obtainKurio02);
		io.getResultQueue().setIntValue(obtainKurio03);
		io.getResultQueue().setIntValue(obtainObject);
		io.getResultQueue().setIntValue(mapPlayStage);
		io.getResultQueue().setIntValue(mapPlayArea);
		io.getResultQueue().setIntValue(mapClearStage);
		io.getResultQueue().setIntValue(mapClearArea);
		io.getResultQueue().setIntValue(contentsLastAutoPointTime);
		io.getResultQueue().setIntValue(mainTutorial00);
		io.getResultQueue().setIntValue(mapTutorial00);
		io.getResultQueue().setIntValue(mapTutorial01);
		io.getResultQueue().setIntValue(mapTutorial02);
		io.getResultQueue().setIntValue(lotFoodType);
		io.getResultQueue().setIntValue(totalFeverCount);
		io.getResultQueue().setIntValue(totalNushinushiHeipyuCount);
		io.getResultQueue().setIntValue(expenditureYellow);
		io.getResultQueue().setIntValue(expenditureGreen);
		io.getResultQueue().setIntValue(expenditureRed);
		MyLog.d(TAG, "IF_GetGameData result: "
					+ "kurioStatusTotal=" + kurioStatusTotal + ", "
					+ "childStatusTotal=" + childStatusTotal + ", "
					+ "eggStatusTotal=" + eggStatusTotal + ", "
					+ "totalChildCount=" + totalChildCount + ", "
					+ "totalKurioCount=" + totalKurioCount + ", "
					+ "usingGeneratorType=" + usingGeneratorType + ", "
					+ "eggLastSpawnTime=" + eggLastSpawnTime + ", "
					+ "obtainKurio00=" + obtainKurio00 + ", "
					+ "obtainKurio01=" + obtainKurio01 + ", "
					+ "obtainKurio02=" + obtainKurio02 + ", "
					+ "obtainKurio03=" + obtainKurio03 + ", "
					+ "obtainKurio02=" + obtainObject + ", "
					+ "mapPlayStage=" + mapPlayStage + ", "
					+ "mapPlayArea=" + mapPlayArea + ", "
					+ "mapClearStage=" + mapClearStage + ", "
					+ "mapClearArea=" + mapClearArea + ", "
					+ "contentsLastAutoPointTime=" + contentsLastAutoPointTime + ", "
					+ "mainTutorial00=" + mainTutorial00 + ", "
					+ "mapTutorial00=" + mapTutorial00 + ", "
					+ "mapTutorial01=" + mapTutorial01 + ", "
					+ "mapTutorial02=" + mapTutorial02 + ", "
					+ "lotFoodType=" + lotFoodType + ", "
					+ "totalFeverCount=" + totalFeverCount + ", "
					+ "totalNushinushiHeipyuCount=" + totalNushinushiHeipyuCount + ", "
					+ "expenditureYellow=" + expenditureYellow + ", "
					+ "expenditureYellow=" + expenditureYellow + ", "
					+ "expenditureGreen=" + expenditureGreen + ", "
					+ "expenditureRed=" + expenditureRed);

		// The master table sizes fix how many per-type entries are emitted, so the engine gets one
		// entry per master row even if saved user data has a different length.
		MasterDataManager mgr = MasterDataManager.getsInstance();
		// get master data
		int kurioTypeTotal = mgr.getMasterData("KurioTypeData").size();
		// Only the row counts are used; the table contents are not read here.
		int generatorTypeTotal = mgr.getMasterData("GeneratorTypeData").size();
		int decoItemTypeTotal = mgr.getMasterData("DecoItemTypeData").size();
		
		// initialize user kurio type list
		// マスターデータとユーザデータの個数が合わない場合にリストを初期化する
		int existingListSize = UserManager.getsInstance().gameData.userKurioList.size();
		// If the saved list length differs from the master count, initUserKurioList rebuilds it to
		// exactly kurioTypeTotal entries. The loop below relies on that size, since it indexes 0
		// to kurioTypeTotal-1. For example, 5 master types with saved ids 1 to 3 give a 5-entry
		// list whose ids 4 and 5 are zeroed.
		if (existingListSize != kurioTypeTotal) {
			initUserKurioList(kurioTypeTotal);
		}
		
		// Four ints per kurio type: id, count, launchTime, obtainTime. IF_SetGameData pops them in
		// the same order.
		for (int i = 0; i < kurioTypeTotal; i++) {
			KurioGetStateEntity entity = UserManager.getsInstance().gameData.userKurioList.get(i);
			int kurioId = entity.id;
			int obtainCount = entity.count;
			int contentsLaunchTime = entity.launchTime;
			int obtainTime = entity.obtainTime;

			// set result parameter
			io.getResultQueue().setIntValue(kurioId);
			io.getResultQueue().setIntValue(obtainCount);
			io.getResultQueue().setIntValue(contentsLaunchTime);
			io.getResultQueue().setIntValue(obtainTime);
			MyLog.d(TAG, "kurioType: "
					+ "kurioId=" + kurioId + ", "
					+ "obtainCount=" + obtainCount + ", "
					+ "contentsLaunchTime=" + contentsLaunchTime + ", "
					+ "obtainTime=" + obtainTime);
		}
		
		// initialize user generator type list
		// マスターデータとユーザデータの個数が合わない場合にリストを初期化する
		if (UserManager.getsInstance().gameData.userGeneratorList.size() != generatorTypeTotal) {
			// Same rebuild as for kurios. Afterwards the generator list has exactly
			// generatorTypeTotal entries, placed by id.
			initUserGeneratorList(generatorTypeTotal);
		}
		
		// The id is not sent: position i stands for id i+1, which is how IF_SetGameData restores
		// it.
		for (int i = 0; i < generatorTypeTotal; i++) {
			GeneratorGetStateEntity entity = UserManager.getsInstance().gameData.userGeneratorList.get(i);
			// Each flag becomes MxeBoolean True or False, giving two ints per generator:
			// isObtained, then isNew.
			int isObtained = (entity.isObtained == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
			int isNew = (entity.isNew == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();

			// set result parameter
			io.getResultQueue().setIntValue(isObtained);
			io.getResultQueue().setIntValue(isNew);
			MyLog.d(TAG, "generatorType: "
					+ "No." + i + ", "
					+ "isObtained=" + isObtained + ", "
					+ "isNew=" + isNew);
		}

		// initialize user decoItem type list
		// マスターデータとユーザデータの個数が合わない場合にリストを初期化する
		if (UserManager.getsInstance().gameData.userDecoItemList.size() != decoItemTypeTotal) {
			// The deco item list is brought to decoItemTypeTotal entries before it is indexed, in
			// the same way.
			initUserDecoItemList(decoItemTypeTotal);
		}
		
		// Three ints per deco item, in the order isObtained, isUsing, isNew, again with position
		// standing for id.
		for (int i = 0; i < decoItemTypeTotal; i++) {
			DecoItemGetStateEntity entity = UserManager.getsInstance().gameData.userDecoItemList.get(i);
			int isObtained = (entity.isObtained == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
			int isUsing = (entity.isUsing == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
			int isNew = (entity.isNew == true) ? MxeBoolean.True.getValue() : MxeBoolean.False.getValue();
			
			// set result parameter
			io.getResultQueue().setIntValue(isObtained);
			io.getResultQueue().setIntValue(isUsing);
			io.getResultQueue().setIntValue(isNew);
			MyLog.d(TAG, "decoItemType: "
					+ "No." + i + ", "
					+ "isObtained=" + isObtained + ", "
					+ "isUsing=" + isUsing + ", "
					+ "isNew=" + isNew);
		}

		// kurioの状態を初期化
		int existingStatusListSize = UserManager.getsInstance().gameData.userKurioStatusList.size();
		// The status list is sized by kurioStatusTotal from gameData, not by a master table, so
		// the scalar total decides how many status entries follow.
		if (existingStatusListSize != kurioStatusTotal) {
			initUserKurioStatusList(kurioStatusTotal);
		}

		// get kurioStatus data
		for (int i = 0; i < kurioStatusTotal; i++) {
			// Three ints per status entry: type, enepoType, touchTime. The entry id is not sent.
			KurioEntity entity = UserManager.getsInstance().gameData.userKurioStatusList.get(i);
			int kurioType = entity.type;
			int enepoType = entity.enepoType;
			int touchTime = entity.touchTime;
			// set result parameter
			io.getResultQueue().setIntValue(kurioType);
			io.getResultQueue().setIntValue(enepoType);
			io.getResultQueue().setIntValue(touchTime);
			MyLog.d(TAG, "kurioStatus: "
						+ "No." + i + ", "
						+ "kurioType=" + kurioType + ", "						
						+ "enepoType=" + enepoType + ", "
						+ "touchTime=" + touchTime);
		}

		// get eggStatus data
		for (int i = 0; i < eggStatusTotal; i++) {
			// One int per egg, its age, for the first eggStatusTotal entries of userEggList.
			EggGetStateEntity entity = UserManager.getsInstance().gameData.userEggList.get(i);
			int age = entity.age;

			// set result parameter
			io.getResultQueue().setIntValue(age);

			MyLog.d(TAG, "eggStatus: "
						+ "No." + i + ", "
						+ "age=" + age);
		}
		
		MyLog.d(TAG, "< IF_GetGameData");
	}
	
	/**
	 * SetGameData
	 */
	private void IF_SetGameData(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Mirror of IF_GetGameData: consumes the same value stream in the same order and replaces
		// the stored game data.
		MyLog.d(TAG, "> IF_SetGameData");

		// get first parameter
		int kurioStatusTotal = io.getParamQueue().popIntValue();
		// Values are popped one after another, so their position alone decides which field each
		// fills. The order here must match the push order in IF_GetGameData.
		int childStatusTotal = io.getParamQueue().popIntValue();
		int eggStatusTotal = io.getParamQueue().popIntValue();
		int totalChildCount = io.getParamQueue().popIntValue();
		int totalKurioCount = io.getParamQueue().popIntValue();
		int usingGeneratorType = io.getParamQueue().popIntValue();
		int eggLastSpawnTime = io.getParamQueue().popIntValue();
		int obtainKurio00 = io.getParamQueue().popIntValue();
		int obtainKurio01 = io.getParamQueue().popIntValue();
		int obtainKurio02 = io.getParamQueue().popIntValue();
		int obtainKurio03 = io.getParamQueue().popIntValue();
		int obtainObject = io.getParamQueue().popIntValue();
		int mapPlayStage = io.getParamQueue().popIntValue();
		int mapPlayArea = io.getParamQueue().popIntValue();
		int mapClearStage = io.getParamQueue().popIntValue();
		int mapClearArea = io.getParamQueue().popIntValue();
		int contentsLastAutoPointTime = io.getParamQueue().popIntValue();
		int mainTutorial00 = io.getParamQueue().popIntValue();
		int mapTutorial00 = io.getParamQueue().popIntValue();
		int mapTutorial01 = io.getParamQueue().popIntValue();
		int mapTutorial02 = io.getParamQueue().popIntValue();
		int lotFoodType = io.getParamQueue().popIntValue();
		int totalFeverCount = io.getParamQueue().popIntValue();
		int totalNushinushiHeipyuCount = io.getParamQueue().popIntValue();
		int expenditureYellow = io.getParamQueue().popIntValue();
		int expenditureGreen = io.getParamQueue().popIntValue();
		int expenditureRed = io.getParamQueue().popIntValue();
		MyLog.d(TAG, "IF_SetGameData param: "
					+ "kurioStatusTotal=" + kurioStatusTotal + ", "
					+ "childStatusTotal=" + childStatusTotal + ", "
					+ "eggStatusTotal=" + eggStatusTotal + ", "
					+ "totalChildCount=" + totalChildCount + ", "
					+ "totalKurioCount=" + totalKurioCount + ", "
					+ "usingGeneratorType=" + usingGeneratorType + ", "
					+ "eggLastSpawnTime=" + eggLastSpawnTime + ", "
					+ "obtainKurio00=" + obtainKurio00 + ", "
					+ "obtainKurio01=" + obtainKurio01 + ", "
					+ "obtainKurio02=" + obtainKurio02 + ", "
					+ "obtainKurio03=" + obtainKurio03 + ", "
					+ "obtainObject=" + obtainObject + ", "
					+ "mapPlayStage=" + mapPlayStage + ", "
					+ "mapPlayArea=" + mapPlayArea + ", "
					+ "mapClearStage=" + mapClearStage + ", "
					+ "mapClearArea=" + mapClearArea + ", "
					+ "contentsLastAutoPointTime=" + contentsLastAutoPointTime + ", "
					+ "mainTutorial00=" + mainTutorial00 + ", "
					+ "mapTutorial00=" + mapTutorial00 + ", "
					+ "mapTutorial01=" + mapTutorial01 + ", "
					+ "mapTutorial02=" + mapTutorial02 + ", "
					+ "lotFoodType=" + lotFoodType + ", "
					+ "totalFeverCount=" + totalFeverCount + ", "
					+ "totalNushinushiHeipyuCount=" + totalNushinushiHeipyuCount + ", "
					+ "expenditureYellow=" + expenditureYellow + ", "
					+ "expenditureGreen=" + expenditureGreen + ", "
					+ "expenditureRed=" + expenditureRed);

		// The scalars are written straight into the in-memory gameData. Nothing is saved until
		// saveGameData at the end.
		UserManager.getsInstance().gameData.kurioStatusTotal = kurioStatusTotal;
		UserManager.getsInstance().gameData.childStatusTotal = childStatusTotal;
		UserManager.getsInstance().gameData.eggStatusTotal = eggStatusTotal;
		UserManager.getsInstance().gameData.totalChildCount = totalChildCount;
		UserManager.getsInstance().gameData.totalKurioCount = totalKurioCount;
		UserManager.getsInstance().gameData.usingGeneratorType = usingGeneratorType;
		UserManager.getsInstance().gameData.eggLastSpawnTime = eggLastSpawnTime;
		UserManager.getsInstance().gameData.obtainKurio00 = obtainKurio00;
		UserManager.getsInstance().gameData.obtainKurio01 = obtainKurio01;
		UserManager.getsInstance().gameData.obtainKurio02 = obtainKurio02;
		UserManager.getsInstance().gameData.obtainKurio03 = obtainKurio03;
		UserManager.getsInstance().gameData.obtainObject = obtainObject;
		UserManager.getsInstance().gameData.mapPlayStage = mapPlayStage;
		UserManager.getsInstance().gameData.mapPlayArea = mapPlayArea;
		UserManager.getsInstance().gameData.mapClearStage = mapClearStage;
		UserManager.getsInstance().gameData.mapClearArea = mapClearArea;
		UserManager.getsInstance().gameData.contentsLastAutoPointTime = contentsLastAutoPointTime;
		// Only the MxeBoolean True value counts as true; any other int, including unexpected ones,
		// becomes false.
		UserManager.getsInstance().gameData.mainTutorial00 = (mainTutorial00 == MxeBoolean.True.getValue());
		UserManager.getsInstance().gameData.mapTutorial00 = (mapTutorial00 == MxeBoolean.True.getValue());
		UserManager.getsInstance().gameData.mapTutorial01 = (mapTutorial01 == MxeBoolean.True.getValue());
		UserManager.getsInstance().gameData.mapTutorial02 = (mapTutorial02 == MxeBoolean.True.getValue());
		UserManager.getsInstance().gameData.lotFoodType = lotFoodType;
		UserManager.getsInstance().gameData.totalFeverCount = totalFeverCount;
		UserManager.getsInstance().gameData.totalNushinushiHeipyuCount = totalNushinushiHeipyuCount;
		UserManager.getsInstance().gameData.expenditureYellow = expenditureYellow;
		UserManager.getsInstance().gameData.expenditureGreen = expenditureGreen;
		UserManager.getsInstance().gameData.expenditureRed = expenditureRed;
		
		// The per-type sections are sized by master table counts, not by any count in the params.
		// The sender must therefore pack exactly kurioTypeTotal, generatorTypeTotal and
		// decoItemTypeTotal entries, as IF_GetGameData emits them.
		MasterDataManager mgr = MasterDataManager.getsInstance();
		// get master data
		int kurioTypeTotal = mgr.getMasterData("KurioTypeData").size();
		int generatorTypeTotal = mgr.getMasterData("GeneratorTypeData").size();
		int decoItemTypeTotal = mgr.getMasterData("DecoItemTypeData").size();

		// get kurioType data
		UserManager.getsInstance().gameData.userKurioList = Collections.synchronizedList(new ArrayList<KurioGetStateEntity>());
		// The old list has already been replaced by an empty synchronized list, so entries are
		// rebuilt from params alone and none of the old entries survive.
		for (int i = 0; i < kurioTypeTotal; i++) {
			KurioGetStateEntity entity = new KurioGetStateEntity();
			// The kurio id is taken from the params, unlike the other lists, whose ids are derived
			// from position.
			entity.id = io.getParamQueue().popIntValue();
			entity.count = io.getParamQueue().popIntValue();
			entity.launchTime = io.getParamQueue().popIntValue();
			entity.obtainTime = io.getParamQueue().popIntValue();

			// set result parameter
			UserManager.getsInstance().gameData.userKurioList.add(entity);
			MyLog.d(TAG, "kurioType: "
						+ "id=" + entity.id + ", "
						+ "obtainCount=" + entity.count + ", "
						+ "contentsLaunchDate=" + entity.launchTime + ", "
						+ "contentsLaunchTime=" + entity.obtainTime);
		}
		
		// get generatorType data
		UserManager.getsInstance().gameData.userGeneratorList = Collections.synchronizedList(new ArrayList<GeneratorGetStateEntity>());
		// A fresh synchronized list replaces the generator list. Each entry consumes two pops.
		for (int i = 0; i < generatorTypeTotal; i++) {
			GeneratorGetStateEntity entity = new GeneratorGetStateEntity();
			// Setting id = i+1 lets initUserGeneratorList later place the entry at index id-1.
			entity.id = i + 1;
			entity.isObtained = (io.getParamQueue().popIntValue() == MxeBoolean.True.getValue());
			entity.isNew = (io.getParamQueue().popIntValue() == MxeBoolean.True.getValue());

			// set result parameter
			UserManager.getsInstance().gameData.userGeneratorList.add(entity);
			MyLog.d(TAG, "generatorType: "
					+ "id=" + entity.id + ", "
					+ "isObtained=" + entity.isObtained + ", "
					+ "isNew=" + entity.isNew);
		}
		
		// get decoItemType data
		UserManager.getsInstance().gameData.userDecoItemList = Collections.synchronizedList(new ArrayList<DecoItemGetStateEntity>());
		for (int i = 0; i < decoItemTypeTotal; i++) {
			DecoItemGetStateEntity entity = new DecoItemGetStateEntity();
			// Deco item ids follow the same position rule. Each entry consumes three pops, in the
			// order isObtained, isUsing, isNew.
			entity.id = i + 1;
			entity.isObtained = (io.getParamQueue().popIntValue() == MxeBoolean.True.getValue());
			entity.isUsing = (io.getParamQueue().popIntValue() == MxeBoolean.True.getValue());
			entity.isNew = (io.getParamQueue().popIntValue() == MxeBoolean.True.getValue());

			// set result parameter
			UserManager.getsInstance().gameData.userDecoItemList.add(entity);
			MyLog.d(TAG, "decoItemType: "
					+ "id=" + entity.id + ", "
					+ "isObtained=" + entity.isObtained + ", "
					+ "isUsing=" + entity.isUsing + ", "
					+ "isNew=" + entity.isNew);
		}

		// get kurioStatus data
		UserManager.getsInstance().gameData.userKurioStatusList = Collections.synchronizedList(new ArrayList<KurioEntity>());
		// The count of status entries is the kurioStatusTotal popped at the start, so the first
		// scalar controls how much of the stream this loop reads.
		for (int i = 0; i < kurioStatusTotal; i++) {
			KurioEntity entity = new KurioEntity();
			// Status ids are numbered from 1 by position, which initUserKurioStatusList relies on
			// for its index id-1.
			entity.id = i + 1;
			entity.type = io.getParamQueue().popIntValue();
			entity.enepoType = io.getParamQueue().popIntValue();
			entity.touchTime = io.getParamQueue().popIntValue();

			// set result parameter
			UserManager.getsInstance().gameData.userKurioStatusList.add(entity);
			MyLog.d(TAG, "kurioStatus: "
					+ "kurioType=" + entity.type + ", "
					+ "enepoType=" + entity.enepoType + ", "
					+ "touchTime=" + entity.touchTime);
		}

		// get eggStatus data
		UserManager.getsInstance().gameData.userEggList = Collections.synchronizedList(new ArrayList<EggGetStateEntity>());
		// Egg count comes from the popped eggStatusTotal, with one age per egg.
		for (int i = 0; i < eggStatusTotal; i++) {
			EggGetStateEntity entity = new EggGetStateEntity();
			entity.age = io.getParamQueue().popIntValue();

			// set result parameter
			UserManager.getsInstance().gameData.userEggList.add(entity);
			MyLog.d(TAG, "eggStatus: "
					+ "age=" + entity.age);
		}

		// Saved once, after every scalar and list has been replaced, so the stored game data
		// reflects the whole stream from this call.
		UserManager.getsInstance().saveGameData(mxe.getContext());

		MyLog.d(TAG, "< IF_SetGameData");
	}
		
	/**
	 * GetGameConst
	 */
	private void IF_GetGameConst(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Reports how many rows each master table has, so the engine knows how many entries to
		// expect elsewhere.
		MyLog.d(TAG, "> IF_GetGameConst");
		
		MasterDataManager mgr = MasterDataManager.getsInstance();
		// get master data
		int kurioTypeTotal = mgr.getMasterData("KurioTypeData").size();
		int generatorTypeTotal = mgr.getMasterData("GeneratorTypeData").size();
		int decoItemTypeTotal = mgr.getMasterData("DecoItemTypeData").size();
		int campaignTypeTotal = mgr.getMasterData("CampaignTypeDataRecord").size();
		int randomTalkTypeTotal = mgr.getMasterData("RandomTalkTypeDataRecord").size();
		int levelTableTotal = mgr.getMasterData("LevelTable").size();
		int eventTableTotal = mgr.getMasterData("EventListRecord").size();
		int mapTableTotal = mgr.getMasterData("MapTableRecord").size();
		// These default to 0 and keep that value when DateTimeRecord has no rows.
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;

		List<String> date = MasterDataManager.getsInstance().getMasterData("DateTimeRecord");
		// The first row is split on commas and fields 0 to 5 are parsed as ints. A non-numeric
		// field throws NumberFormatException, and fewer than six fields throws
		// ArrayIndexOutOfBoundsException.
		if (date.size() > 0) {
			// Convert human time.
			String[] values = date.get(0).split(",");
			year = Integer.parseInt(values[0]);
			month = Integer.parseInt(values[1]);
			day = Integer.parseInt(values[2]);
			hour = Integer.parseInt(values[3]);
			min = Integer.parseInt(values[4]);
			sec = Integer.parseInt(values[5]);
		}

		// set result parameter
		io.getResultQueue().setIntValue(kurioTypeTotal);
		// Eight counts are pushed in a fixed order: kurio, generator, deco item, campaign, random
		// talk, level, event, map.
		io.getResultQueue().setIntValue(generatorTypeTotal);
		io.getResultQueue().setIntValue(decoItemTypeTotal);
		io.getResultQueue().setIntValue(campaignTypeTotal);
		io.getResultQueue().setIntValue(randomTalkTypeTotal);
		io.getResultQueue().setIntValue(levelTableTotal);
		io.getResultQueue().setIntValue(eventTableTotal);
		io.getResultQueue().setIntValue(mapTableTotal);

		MyLog.d(TAG, "IF_GetGameConst result: "
					+ "kurioTypeTotal=" + kurioTypeTotal + ", "
					+ "generatorTypeTotal=" + generatorTypeTotal + ", "
					+ "decoItemTypeTotal=" + decoItemTypeTotal + ", "
					+ "campaignTypeTotal=" + campaignTypeTotal + ", "
					+ "randomTalkTypeTotal=" + randomTalkTypeTotal + ", "
					+ "levelTableTotal=" + levelTableTotal + ", "
					+ "eventTableTotal=" + eventTableTotal + ", "
					+ "mapTableTotal=" + mapTableTotal + ", "
					+ "year=" + year + ", "
					+ "month=" + month + ", "
					+ "day=" + day + ", "
					+ "hour=" + hour + ", "
					+ "min=" + min + ", "
					+ "sec=" + sec);

		MyLog.d(TAG, "< IF_GetGameConst");
	}
	
	/**
	 * NotifyLotStart
	 */
	private void IF_NotifyLotStart(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Forwards the lottery inputs to the server and reports the outcome to the engine through
		// push information, not through the result queue.
		MyLog.d(TAG, "> IF_NotifyLotStart");

		// Get the first parameter.
		int enepoYellow = io.getParamQueue().getIntValue(0);
		// Params are read by index 0 to 4: four point values and then the food id.
		int enepoGreen = io.getParamQueue().getIntValue(1);
		int enepoRed = io.getParamQueue().getIntValue(2);
		int enepoSpecial = io.getParamQueue().getIntValue(3);
		int foodId = io.getParamQueue().getIntValue(4);

		MyLog.d(TAG, "IF_NotifyLotStart param: "
					+ "enepoYellow=" + enepoYellow + ", "
					+ "enepoGreen=" + enepoGreen + ", "
					+ "enepoRed=" + enepoRed + ", "
					+ "enepoSpecial=" + enepoSpecial + ", "
					+ "foodId=" + foodId);
		
		// Execute the lottery request to the server.
		Bundle params = new Bundle();
		// These Bundle keys are the names APIClient.requestExecuteLottery receives; renaming one
		// changes what is sent.
		params.putInt("EnePointYellow", enepoYellow);
		params.putInt("EnePointGreen", enepoGreen);
		params.putInt("EnePointRed", enepoRed);
		params.putInt("EnePointSpecial", enepoSpecial);
		params.putInt("FoodID", foodId);

		// APIClient returns the Response directly, so the lottery outcome is handled before this
		// handler returns.
		requestExecuteLottery(mxe, params);

		MyLog.d(TAG, "< IF_NotifyLotStart");
	}
	
	/**
	 * A static handler on the main looper, shared by every instance, so dialogs built in
	 * requestExecuteLottery are shown on the main thread.
	 */
	private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
	/**
	 * Set to true only for session and auth errors, so that dialog's button also finishes the
	 * activity. It is reset to false before each error is handled.
	 */
	private boolean mIsFinish = false;
	/**
	 * Title, message and button text are kept in fields so the Runnable posted to MAIN_THREAD can
	 * read them when it runs.
	 */
	String mTitle = null;
	String mMessage = null;
	String mPositive = null;
	/**
	 * Counts consecutive E0001 receipt failures. It is compared against 3 in _recRunnable and
	 * reset to 0 by both finish methods.
	 */
	int _retryCountPurchase = 0;
	/**
	 * Holds the running start task. While it is non-null, IF_NotifyItemOrder rejects a new order,
	 * and finishTask clears it.
	 */
	PurchaseStartTask _staTask;
	PurchaseInventoryTask _invTask;
	PurchaseRequestTask _reqTask;
	PurchaseConsumeTask _conTask;
	PurchaseReceiptTask _recTask;

	/**
	 * The start stage either continues to an inventory check or, if a transaction is still
	 * pending, resends its receipt first.
	 */
	private PurchaseStartTask.IPurchaseStartRunnable _staRunnable = new PurchaseStartTask.IPurchaseStartRunnable() {
		/**
		 *
		 * 購入開始に成功し、購入可能かの在庫管理することを開始する
		 * @param mxe MxEngineインターフェース
		 * @param productId 商品ID
		 */
		@Override
		public void success(final MxeInterface mxe, String productId) {
			// PurchaseReceiptTask.isTransactionCount is fed by countUpTransaction after a consume
			// and countDownTransaction after a receipt. While it reports true, no new purchase is
			// started.
			if (!PurchaseReceiptTask.isTransactionCount(mxe)) {
				MyLog.d(TAG, "purchase PurchaseStart -> PurchaseInventory");
				PurchaseEntity entity = new PurchaseEntity(productId);
				runTask(new PurchaseInventoryTask(mxe, entity));
			}else{
				// Not cancelable, so the user's only way forward is OK, which resends the receipt
				// for the entity PurchaseReceiptTask.findPurchaseEntity returns.
				AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
						.setCancelable(false)
						.setTitle(R.string.alert_title_retry_purchase)
						.setMessage(R.string.alert_message_purchase_retry)
						.setPositiveButton(R.string.alert_action_title_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyLog.d(TAG, "purchase PurchaseStart onClick Positive -> PurchaseReceipt");
										PurchaseEntity entity = PurchaseReceiptTask.findPurchaseEntity(mxe);
										runTask(new PurchaseReceiptTask(mxe, entity));
									}
								})
						.create();
				dialog.show();
			}

		}
	};

	private PurchaseInventoryTask.IPurchaseInventoryRunnable _invRunnable = new PurchaseInventoryTask.IPurchaseInventoryRunnable() {
		/*
		 * 在庫の管理が成功し、購入できる状態でなければ、消費前確認ダイアログを表示する
		 */
		@Override
		public void success(final PurchaseInventoryTask.IPurchaseInventoryRunnable.State state, final MxeInterface mxe, PurchaseEntity entity, IabResult result, final Purchase info) {
			// SUCCESS_HAS_PURCHASE means an owned purchase already exists. After the user
			// confirms, that purchase (info) is consumed rather than a new one requested.
			if (PurchaseInventoryTask.IPurchaseInventoryRunnable.State.SUCCESS_HAS_PURCHASE == state) {
				AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
						.setCancelable(false)
						.setTitle(R.string.alert_title_purchase)
						.setMessage(R.string.alert_message_purchase_retry)
						.setPositiveButton(R.string.alert_action_title_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyLog.d(TAG, "purchase PurchaseInventory success onClick Positive -> PurchaseConsume");
										runTask(new PurchaseConsumeTask(mxe, info));
									}
								})
						.create();
				dialog.show();
			}else {
				MyLog.d(TAG, "purchase PurchaseInventory success -> PurchaseRequest");
				// Any other success state goes straight to a new purchase request for the same
				// entity.
				runTask(new PurchaseRequestTask(mxe, entity));
			}
		}

		@Override
		public void failure(PurchaseInventoryTask.IPurchaseInventoryRunnable.State state, final MxeInterface mxe, PurchaseEntity entity, IabResult result) {
			// An inventory failure offers no retry: the single button ends the order as failed,
			// which pushes OrderFail and clears the tasks.
			AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
					.setCancelable(false)
					.setTitle(R.string.alert_title_purchase)
					.setMessage(R.string.alert_message_purchase_request)
					.setPositiveButton(R.string.alert_action_title_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyLog.d(TAG, "purchase onClick Negative PurchaseInvntory failure");
									finishFailureOrder(mxe);
								}
							})
					.create();
			dialog.show();
		}
	};

	private PurchaseRequestTask.IPurchaseRequestRunnable _reqRunnable = new PurchaseRequestTask.IPurchaseRequestRunnable() {
		@Override
		public void success(PurchaseRequestTask.IPurchaseRequestRunnable.State state, final MxeInterface mxe, PurchaseEntity entity, IabResult result, final Purchase info) {
			// Only State.SUCCESS moves on to consuming the returned purchase. Any other state
			// reported through success shows the invalid-purchase dialog and fails the order.
			if (state == PurchaseRequestTask.IPurchaseRequestRunnable.State.SUCCESS) {
				MyLog.d(TAG, "purchase PurchaseRequest success -> PurchaseConsume");
				runTask(new PurchaseConsumeTask(mxe, info));
			}else {
				AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
						.setCancelable(false)
						.setTitle(R.string.alert_title_purchase)
						.setMessage(R.string.alert_message_purchase_invalid)
						.setPositiveButton(R.string.alert_action_title_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyLog.d(TAG, "purchase PurchaseRequest success  but DifferentID onClick Positive");
										finishFailureOrder(mxe);
									}
								})
						.create();
				dialog.show();
			}

		}

		@Override
		public void failure(PurchaseRequestTask.IPurchaseRequestRunnable.State state, final MxeInterface mxe, PurchaseEntity entity, IabResult result, Purchase info) {
			// A request failure ends the order after the user acknowledges the dialog.
			AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
					.setCancelable(false)
					.setTitle(R.string.alert_title_purchase)
					.setMessage(R.string.alert_message_purchase_request)
					.setPositiveButton(R.string.alert_action_title_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyLog.d(TAG, "purchase PurchaseRequest failure onClick Positive");
									finishFailureOrder(mxe);
								}
							})
					.create();
			dialog.show();
		}
	};

	private PurchaseConsumeTask.IPurchaseConsumeRunnable _conRunnable = new PurchaseConsumeTask.IPurchaseConsumeRunnable() {
		@Override
		public void success(MxeInterface mxe, IabResult result, Purchase info) {
			// The transaction count goes up before the receipt task starts. If the receipt never
			// succeeds, the next start stage sees the pending count and resends the receipt.
			PurchaseReceiptTask.countUpTransaction(mxe, info);
			MyLog.d(TAG, "purchase PurchaseConsume success" + " : count " + PurchaseReceiptTask.isTransactionCount(mxe));
			runTask(new PurchaseReceiptTask(mxe, info));
		}

		@Override
		public void failure(final MxeInterface mxe, IabResult result, final Purchase info) {
			// The single button retries the consume with the same Purchase, so this dialog offers
			// no way to abandon the order.
			AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
					.setCancelable(false)
					.setTitle(R.string.alert_title_purchase)
					.setMessage(R.string.alert_message_restore_fail)
					.setPositiveButton(R.string.alert_action_title_retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyLog.d(TAG, "purchase PurchaseConsume failure onClick Positive");
									runTask(new PurchaseConsumeTask(mxe, info));
								}
							})
					.create();
			dialog.show();
		}
	};

	private PurchaseReceiptTask.IPurchaseReceiptRunnable _recRunnable = new PurchaseReceiptTask.IPurchaseReceiptRunnable() {
		@Override
		public void success(String returnCode, Response response, final MxeInterface mxe, PurchaseEntity entity) {
			// Any negative value means no price was found. -100 is just a starting value that a
			// matching row overwrites.
			Integer price = -100;
			List<String> list = MasterDataManager.getsInstance().getMasterData("EnepoShopData");
			MyLog.d(TAG, "list:" + list);
			Integer len = list.size();
			List<List<String>> rowList = new ArrayList<List<String>>(len);	// 行のリスト
			// Each EnepoShopData row is split on commas: field 4 is compared with the product id,
			// and field 3 is parsed as the price. The first matching row wins, so a row
			// "…,…,…,120,p" with productId "p" gives 120.
			for (int i = 0; i < len; i++) {
				// 列に分割
				String[] line = list.get(i).split(",");

				if (entity.productId.equals(line[4]) == true) {
					price = Integer.parseInt(line[3]);
					break;
				}
			}
			// With no matching row the purchase is still tracked, with price 0.
			if (price < 0) {
				price = 0;
				MyLog.d(TAG, "purchase PurchaseReceipt success price not found " + price);
			} else {
				MyLog.d(TAG, "purchase PurchaseReceipt success price = " + price);
			}
			// The price found in the table is reported in JPY along with the product id.
			Analytics.trackPurchase(entity.productId, price, "JPY");

			// The count-down pairs with the count-up after consume, so the next start stage no
			// longer sees this transaction as pending.
			PurchaseReceiptTask.countDownTransaction(mxe);
			finishSuccessOrder(mxe);
		}

		@Override
		public void failure(final String returnCode, final Response response, final MxeInterface mxe, final PurchaseEntity entity) {
			MyLog.d(TAG, "purchase PurchaseReceipt fail returnCode : " + returnCode);
			final Resources r = mxe.getContext().getResources();
			final String title;
			final String msg;
			final String btn;

			// Chooses the dialog text from the server return code. Codes without a case fall
			// through to the connection message with a retry button.
			switch (returnCode) {
				case "E0001":
					title = r.getString(R.string.alert_title_purchase);
					// Pre-increment: the 1st to 3rd failures show the server message with Retry.
					// The 4th shows a different message with OK and also counts the transaction
					// down.
					if (++_retryCountPurchase <= 3) {
						msg = response.getMessage();
						btn = r.getString(R.string.alert_action_title_retry);
					}else {
						msg = r.getString(R.string.alert_message_purchase_server_countup);
						btn = r.getString(R.string.alert_action_title_ok);
						PurchaseReceiptTask.countDownTransaction(mxe);
					}
					break;
				case "E0002":	// Session TimeOut.
					// Session and auth errors use a reboot button, and their click handler
					// finishes the activity.
					title = r.getString(R.string.alert_title_auth_user);
					msg = r.getString(R.string.alert_message_session_timeout);
					btn = r.getString(R.string.alert_action_title_reboot);
					break;
				case "E0003":	// Authentication Error.
					title = r.getString(R.string.alert_title_auth_user);
					msg = r.getString(R.string.alert_message_auth);
					btn = r.getString(R.string.alert_action_title_reboot);
					break;
				case "M0001":	// Maintenance.
					// Maintenance text comes from the response itself rather than string
					// resources.
					title = response.getMaintenanceTitle();
					msg = response.getMaintenanceMsg();
					btn = r.getString(R.string.alert_action_title_reboot);
					break;
				case "PurchaseConsumeRunnable_CONNECT_ERROR":	// Internet Connect Error.
				case "S0001":	// Server Error.
				default:
					title = r.getString(R.string.alert_title_purchase);
					msg = r.getString(R.string.alert_message_connect);
					btn = r.getString(R.string.alert_action_title_retry);
					break;
			}
			AlertDialog dialog = new AlertDialog.Builder(mxe.getContext())
					.setCancelable(false)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(btn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyLog.d(TAG, "purchase PurchaseReceipt failure onClick Positive");
									// The counter was already raised before the dialog was shown,
									// so a value up to 3 retries the receipt, and the 4th failure
									// ends the order.
									switch (returnCode) {
									case "E0001":
										if (_retryCountPurchase <= 3) {
											runTask(new PurchaseReceiptTask(mxe, entity));
										}else {
											finishFailureOrder(mxe);
										}
										break;
									case "E0002":
									case "E0003":
									case "M0001":
										// The order is failed before the activity finishes, so the
										// engine still receives OrderFail. The return leaves
										// onClick at once.
										finishFailureOrder(mxe);
										((Activity)mxe.getContext()).finish();
										return;
									case "PurchaseConsumeRunnable_CONNECT_ERROR":
									case "S0001":
									default:
										// Connection, server and unknown errors resend the receipt
										// every time, with no limit on the number of retries.
										runTask(new PurchaseReceiptTask(mxe, entity));
										break;
									}
								}
							})
					.create();
			dialog.show();
		}
	};

	/**
	 * Clears the stage field whose class exactly equals the task's class. A null task is ignored,
	 * and a subclass matches no branch because of the exact class test.
	 */
	public void nullTask(IPurchaseBaseTask task) {
		if (null == task) return;
		if (task.getClass() == PurchaseStartTask.class) {
			_staTask = null;
		}else if (task.getClass() == PurchaseInventoryTask.class) {
			_invTask = null;
		}else if (task.getClass() == PurchaseRequestTask.class) {
			_reqTask = null;
		}else if (task.getClass() == PurchaseConsumeTask.class) {
			_conTask = null;
		}else if (task.getClass() == PurchaseReceiptTask.class) {
			_recTask = null;
		}
	}

	/**
	 * Stores the task in its stage field, attaches that stage's callback object, then starts it. A
	 * task of any other class returns without being started.
	 */
	public void runTask(IPurchaseBaseTask task) {
		if (task.getClass() == PurchaseStartTask.class) {
			_staTask = null;
			_staTask = (PurchaseStartTask) task;
			_staTask.setRunnable(_staRunnable);
		}else if (task.getClass() == PurchaseInventoryTask.class) {
			_invTask = null;
			_invTask = (PurchaseInventoryTask) task;
			_invTask.setRunnable(_invRunnable);
		}else if (task.getClass() == PurchaseRequestTask.class) {
			_reqTask = null;
			_reqTask = (PurchaseRequestTask) task;
			_reqTask.setRunnable(_reqRunnable);
		}else if (task.getClass() == PurchaseConsumeTask.class) {
			_conTask = null;
			_conTask = (PurchaseConsumeTask) task;
			_conTask.setRunnable(_conRunnable);
		}else if (task.getClass() == PurchaseReceiptTask.class) {
			_recTask = null;
			_recTask = (PurchaseReceiptTask) task;
			_recTask.setRunnable(_recRunnable);
		}else {
			return;
		}
		// Runs only after the callback is attached, so the task always has a target when it
		// reports its result.
		task.start();
	}

	/**
	 * Resets the receipt retry counter, tells the engine the order succeeded, and clears the tasks
	 * so a new order can begin.
	 */
	private void finishSuccessOrder(MxeInterface mxe) {
		_retryCountPurchase = 0;
		mxe.addPushInformation(new MxePushInformation(MxePushInformationType.OrderSuccess));
		finishTask();
	}

	/**
	 * Requires the engine's Context to be a MainActivity, because of the cast. Dismisses the busy
	 * indicator before pushing OrderFail.
	 */
	private void finishFailureOrder(MxeInterface mxe) {
		_retryCountPurchase = 0;
		((MainActivity)mxe.getContext()).dismissIndicatorDialog();
		mxe.addPushInformation(new MxePushInformation(MxePushInformationType.OrderFail));
		finishTask();
	}

	/**
	 * Passes each stage field to nullTask. Clearing _staTask is what lets IF_NotifyItemOrder
	 * accept the next order.
	 */
	private void finishTask() {
		MyLog.d(TAG, "purchase finishTask");
		nullTask(_staTask);
		nullTask(_invTask);
		nullTask(_reqTask);
		nullTask(_conTask);
		nullTask(_recTask);
	}

	/**
	 * NotifyItemOrder
	 */
	private void IF_NotifyItemOrder(final MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		MyLog.d(TAG, "> IF_NotifyItemOrder");
		// Reads the item id by index 0; it is passed as-is to PurchaseStartTask as the product to
		// buy.
		String itemId = io.getParamQueue().getStringValue(0);
		MyLog.d(TAG, "IF_NotifyItemOrder result: " + "itemId = " + itemId);
		// A non-null start task means an order is already in progress. The new one is refused with
		// OrderFail, and the running chain is left untouched.
		if (_staTask != null) {
			MyLog.d(TAG, "Purchase Ordering");
			((MainActivity)mxe.getContext()).dismissIndicatorDialog();
			mxe.addPushInformation(new MxePushInformation(MxePushInformationType.OrderFail));
			MyLog.d(TAG, "< IF_NotifyItemOrder");
			return;
		}
		// Begins the chain, and runTask attaches _staRunnable before starting.
		runTask(new PurchaseStartTask(mxe, itemId));
		MyLog.d(TAG, "< IF_NotifyItemOrder");
	}

	/**
	 * NotifyDataSyncRequest
	 */
	private void IF_NotifyDataSyncRequest(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Turns a sync phase into a Message for the engine's handler. The phase decides which kind
		// of sync is requested and whether the busy indicator is shown first.
		MyLog.d(TAG, "> IF_NotifyDataSyncRequest");
		
		// Get the first parameter.
		MxeSyncPhaseContents type = MxeConst.self.MxeSyncPhaseContentsIntToEnum.get(io.getParamQueue().getIntValue(0));

		// Boot, BeforeLot and AfterLot request a full data sync, Change requests game data only,
		// and the order and web-view phases request point data. Only BeforeLot and BeforeOrder
		// show the indicator.
		Message msg = null;
		switch (type) {
			case Boot:
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_DATA;
				// The engine interface travels in obj so the receiving handler can respond to it.
				msg.obj = mxe;
				msg.arg1 = 0;
				break;
			case BeforeLot:
				((MainActivity)mxe.getContext()).showIndicatorDialog();
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_DATA;
				msg.obj = mxe;
				msg.arg1 = 0;
				break;
			case Change:
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_GAME_DATA;
				msg.obj = mxe;
				msg.arg1 = 0;
				break;
			case AfterLot:
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_DATA;
				msg.obj = mxe;
				msg.arg1 = 0;
				break;
			case BeforeOrder:
				MyLog.i(TAG,"Indicator show 7");
				((MainActivity)mxe.getContext()).showIndicatorDialog();
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_ENEPOINT_DATA;
				msg.obj = mxe;
				msg.arg1 = 0;
				break;
			case AfterOrder:
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_ENEPOINT_DATA;
				msg.obj = mxe;
				msg.arg1 = 0;
				msg.arg2 = 1;
				break;
			case BeforeWebView:
				msg = new Message();
				msg.what = MainActivity.MyHandler.MESSAGE_WHAT_SYNC_ENEPOINT_DATA;
				msg.obj = mxe;
				msg.arg1 = 0;
				break;
		}
		// arg2 carries the phase's int value, which lets the receiver tell apart phases that share
		// the same what.
		msg.arg2 = type.getValue();
		if (msg != null) {
			// The message is delivered through the engine's own handler, not MAIN_THREAD.
			mxe.getHandler().sendMessage(msg);
		}

		MyLog.d(TAG, "< IF_NotifyDataSyncRequest");
	}

	/**
	 * NotifyUnreadInfomationRequest
	 */
	private void IF_NotifyUnreadInfomationRequest(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		MyLog.d(TAG, "> IF_NotifyUnreadInfomationRequest");

		// get first parameter
		MxeUnreadInformation type = MxeConst.self.MxeUnreadInformationIntToEnum.get(io.getParamQueue().getIntValue(0));
		// Type comes from MxeConst's int-to-enum table for unread information.
		MyLog.d(TAG, "IF_NotifyUnreadInfomationRequest param: "
					+ "type=" + type);
		
		// Types other than Information and Achieve report 0 unread.
		int countUnread = 0;

		switch (type) {
			case Information:	// お知らせ
				countUnread = UserManager.getsInstance().unreadInfo.news;
				break;
			case Achieve:	// 達成状況
				countUnread = UserManager.getsInstance().unreadInfo.achievement;
				break;
			default:
				break;
		}

		// set result parameter
		MyLog.d(TAG, "IF_NotifyUnreadInfomationRequest result: "
					+ "countUnread=" + countUnread);
		// The count goes to the return-value queue, not the result queue that the other getters in
		// this class use.
		io.getReturnValueQueue().setIntValue(countUnread);
		
		MyLog.d(TAG, "< IF_NotifyUnreadInfomationRequest");
	}
	
	/**
	 * SendMetapsAnalytics
	 */
	private void IF_SendMetapsAnalytics(MxeInterface mxe, MxeCommand command, MxeCommandIO io) {
		// Forwards two strings, category and name, read by index 0 and 1, to the Analytics
		// library's event tracking.
		MyLog.d(TAG, "> IF_SendMetapsAnalytics");

		// get first parameter
		String category = io.getParamQueue().getStringValue(0);
		String name = io.getParamQueue().getStringValue(1);
		MyLog.d(TAG, "IF_SendMetapsAnalytics result: "
					+ "category=" + category + ", "
					+ "name=" + name);

		Analytics.trackEvent(category, name);

		MyLog.d(TAG, "< IF_SendMetapsAnalytics");
	}

	/**
	 * 抽選リクエストをサーバに送信し、結果をライブラリに通知する
	 *
	 * @param mxe
	 * 	MxEngineインターフェース
	 * @param params
	 *  サーバに送信するデータ
	 *
	 */
	private void requestExecuteLottery(final MxeInterface mxe, Bundle params) {
		// Every path ends with a push to the engine: a filled lottery result on success, or an
		// empty MxePushInformationLotResult once the user dismisses an error dialog.
		MyLog.d(TAG, "< requestExecuteLottery");
		final Context context = mxe.getContext();
		final Response response = APIClient.requestExecuteLottery(context, params);
		// A response is handled only when it exists and has HTTP status 200. Anything else,
		// including null, shows the connection error dialog.
		if (response != null && response.getStatusCode() == 200) {
			// The server can report an error inside a 200 response. Each such error is mapped to
			// dialog text and to whether the activity should close.
			if (response.isServerError() == true) {
				mIsFinish = false;

				// Session and auth errors use the server's message and finish the activity.
				// Maintenance uses the server's maintenance text but does not finish, and other
				// codes show a connection title with OK.
				switch (response.getReturnCode()) {
					case "E0002":	// Session Error.
					case "E0003":	// Auth Error.
						mTitle = context.getString(R.string.alert_title_auth_user);
						mMessage = response.getMessage();
						mPositive = context.getString(R.string.alert_action_title_reboot);
						mIsFinish = true;
						break;
					case "M0001":	// Maintenance.
						mTitle = response.getMaintenanceTitle();
						mMessage = response.getMaintenanceMsg();
						mPositive = context.getString(R.string.alert_action_title_reboot);
						break;
					default:
						mTitle = context.getString(R.string.alert_title_connect);
						mMessage = response.getMessage();
						mPositive = context.getString(R.string.alert_action_title_ok);
						break;
				}

				// Showing the dialog is posted to the main looper, which reads the title, message
				// and button from the fields set just above.
				MAIN_THREAD.post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(context).setTitle(mTitle).setMessage(mMessage)
								.setCancelable(false)
								.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Send the error to the library for the processing error.
										mxe.addPushInformation(new MxePushInformationLotResult());
										((MainActivity)context).dismissIndicatorDialog();
										// Only session and auth errors set this flag, so only they
										// close the activity after the push.
										if (mIsFinish == true) {
											((MainActivity)context).finish();
										}
									}
								}).show();
					}
				});
			}else {
				// A body that LotteryEntity cannot parse yields null, which the engine receives as
				// an empty lottery result after a parse-error dialog.
				LotteryEntity lottery = LotteryEntity.parseJSONObject(response.getStringData());
				if (lottery == null) {
					MAIN_THREAD.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(context).setTitle(R.string.alert_title_connect)
									.setMessage(R.string.alert_message_parse)
									.setCancelable(false)
									.setPositiveButton(R.string.alert_action_title_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Send the error to the library for the processing error.
											mxe.addPushInformation(new MxePushInformationLotResult());
											((MainActivity)context).dismissIndicatorDialog();
										}
									}).show();
						}
					});
				}else {
					((MainActivity)mxe.getContext()).dismissIndicatorDialog();
					// When kurios is null the array stays null and is passed on as null. Otherwise
					// the collection is copied in iteration order, so [3,1] gives {3,1}.
					int[] kurios = null;
					if (lottery.kurios != null) {
						int size = lottery.kurios.size();
						kurios = new int[size];

						Iterator<Integer> it = lottery.kurios.iterator();
						for (int i = 0; i < size; ++i) {
							kurios[i] = it.next();
						}
					}
					
					// Add only 0th of list.
					int decoItemId = 0;
					// Only the first deco item is used, and 0 when the list is null or empty. For
					// example, [7,9] gives 7.
					if (lottery.decoitems != null) {
						if (lottery.decoitems.size() > 0) {
							decoItemId = lottery.decoitems.get(0);
						}
					}
					
					// Send the result of the library execute.
					mxe.addPushInformation(new MxePushInformationLotResult(kurios, decoItemId));
				}
			}
		} else {
			// Covers a missing response and any status other than 200. The engine still gets an
			// empty result when the user taps OK.
			MAIN_THREAD.post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(context).setTitle(R.string.alert_title_connect)
							.setMessage(R.string.alert_message_connect)
							.setCancelable(false)
							.setPositiveButton(R.string.alert_action_title_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Send the error to the library for the processing error.
									mxe.addPushInformation(new MxePushInformationLotResult());
									((MainActivity)context).dismissIndicatorDialog();
								}
							}).show();
				}
			});
		}
	}
	
	/**
	 * initialize user kurio type list
	 * マスターデータとユーザデータの個数が合わない場合にリストを初期化するために使う
	 * 
	 * @param kurioTypeTotal   マスター時のkurioType数
	 */
	private void initUserKurioList(int kurioTypeTotal) {
		// First builds kurioTypeTotal default entries with ids 1 to N and zero values, then copies
		// each saved entry into index id-1. For example, a total of 4 with saved ids 1 and 2 keeps
		// those two and zeroes ids 3 and 4.
		List<KurioGetStateEntity> workUserKurioList = new ArrayList<KurioGetStateEntity>();
		for (int i = 0; i < kurioTypeTotal; i++) {
			KurioGetStateEntity work = new KurioGetStateEntity();
			work.id = i + 1;
			work.count = 0;
			work.launchTime = 0;
			work.obtainTime = 0;
			workUserKurioList.add(work);
		}
		// ユーザデータの内容を当てはめる
		for (KurioGetStateEntity entity : UserManager.getsInstance().gameData.userKurioList) {
			// Precondition: every saved id is between 1 and kurioTypeTotal. Otherwise get throws
			// IndexOutOfBoundsException, and a repeated id lets the later entry overwrite the
			// earlier one.
			int index = (entity.id - 1);
			workUserKurioList.get(index).id = entity.id;
			workUserKurioList.get(index).count = entity.count;
			workUserKurioList.get(index).launchTime = entity.launchTime;
			workUserKurioList.get(index).obtainTime = entity.obtainTime;
		}
		// ユーザデータの親を初期化したリストに差し替える
		UserManager.getsInstance().gameData.userKurioList = workUserKurioList;
	}

	/**
	 * initialize user generator type list
	 * マスターデータとユーザデータの個数が合わない場合にリストを初期化するために使う
	 * 
	 * @param generatorTypeTotal   マスター時のgeneratorType数
	 */
	private void initUserGeneratorList(int generatorTypeTotal) {
		// Same overlay as for kurios: default entries with both flags false, then saved flags
		// copied into index id-1.
		List<GeneratorGetStateEntity> workUserGeneratorList = new ArrayList<GeneratorGetStateEntity>();
		for (int i = 0; i < generatorTypeTotal; i++) {
			GeneratorGetStateEntity work = new GeneratorGetStateEntity();
			work.id = i + 1;
			work.isObtained = false;
			work.isNew = false;
			workUserGeneratorList.add(work);
		}
		// ユーザデータの内容を当てはめる
		for (GeneratorGetStateEntity entity : UserManager.getsInstance().gameData.userGeneratorList) {
			// Saved ids must lie between 1 and generatorTypeTotal, or get throws
			// IndexOutOfBoundsException.
			int index = (entity.id - 1);
			workUserGeneratorList.get(index).id = entity.id;
			workUserGeneratorList.get(index).isObtained = entity.isObtained;
			workUserGeneratorList.get(index).isNew = entity.isNew;
		}
		// ユーザデータの親を初期化したリストに差し替える
		UserManager.getsInstance().gameData.userGeneratorList = workUserGeneratorList;
	}
	
	/**
	 * initialize user decoItem type list
	 * マスターデータとユーザデータの個数が合わない場合にリストを初期化するために使う
	 * 
	 * @param decoItemTypeTotal   マスター時のdecoItemType数
	 */
	private void initUserDecoItemList(int decoItemTypeTotal) {
		// Defaults have all three flags false, and saved entries overwrite them by id-1. Saved ids
		// outside 1 to decoItemTypeTotal make get throw.
		List<DecoItemGetStateEntity> workUserDecoItemList = new ArrayList<DecoItemGetStateEntity>();
		for (int i = 0; i < decoItemTypeTotal; i++) {
			DecoItemGetStateEntity work = new DecoItemGetStateEntity();
			work.id = i + 1;
			work.isObtained = false;
			work.isUsing = false;
			work.isNew = false;
			workUserDecoItemList.add(work);
		}
		// ユーザデータの内容を当てはめる
		for (DecoItemGetStateEntity entity : UserManager.getsInstance().gameData.userDecoItemList) {
			int index = (entity.id - 1);
			workUserDecoItemList.get(index).id = entity.id;
			workUserDecoItemList.get(index).isObtained = entity.isObtained;
			workUserDecoItemList.get(index).isUsing = entity.isUsing;
			workUserDecoItemList.get(index).isNew = entity.isNew;
		}
		// ユーザデータの親を初期化したリストに差し替える
		UserManager.getsInstance().gameData.userDecoItemList = workUserDecoItemList;
	}

	/**
	 * initialize user gameData
	 * マスターデータとユーザデータの個数が合わない場合にリストを初期化するために使う
	 *
	 * @param kurioStatusTotal   マスター時のkurioStatusTotal数
	 */
	private void initUserKurioStatusList(int kurioStatusTotal) {
		// Sized by kurioStatusTotal from gameData. Defaults have type, enepoType and touchTime set
		// to 0.
		List<KurioEntity> workUserKurioStatusList = new ArrayList<KurioEntity>();
		for (int i = 0; i < kurioStatusTotal; i++) {
			KurioEntity work = new KurioEntity();
			work.id = i + 1;
			work.type = 0;
			work.enepoType = 0;
			work.touchTime = 0;
			workUserKurioStatusList.add(work);
		}
		// ユーザデータの内容を当てはめる
		for (KurioEntity entity : UserManager.getsInstance().gameData.userKurioStatusList) {
			// Status ids come from IF_SetGameData's position numbering, so index id-1 puts each
			// saved entry back where it was. An id above kurioStatusTotal throws
			// IndexOutOfBoundsException.
			int index = (entity.id - 1);
			workUserKurioStatusList.get(index).id = entity.id;
			workUserKurioStatusList.get(index).type = entity.type;
			workUserKurioStatusList.get(index).enepoType = entity.enepoType;
			workUserKurioStatusList.get(index).touchTime = entity.touchTime;
		}
		// ユーザデータの親を初期化したリストに差し替える
		UserManager.getsInstance().gameData.userKurioStatusList = workUserKurioStatusList;
	}

}
