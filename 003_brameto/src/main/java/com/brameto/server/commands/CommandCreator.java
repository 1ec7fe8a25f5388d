/*
 * Maps a command name to a new ICommand built around the caller's parameter object. Callers get
 * the single instance through getInstance and call createCommand with a name and a payload. The
 * name chooses the command class and also fixes the type the payload is cast to. The factory keeps
 * no state, so each call returns a fresh command and concurrent calls do not interfere.
 */
package com.brameto.server.commands;

import com.brameto.common.command.ICommand;
import com.brameto.server.commands.common.LoginStatusCmd;
import com.brameto.server.commands.common.SorterStatusCmd;
import com.brameto.server.commands.common.TrashSlotsCmd;
import com.brameto.server.commands.luolai.AddHistoryOrderInfoCmd;
import com.brameto.server.commands.luolai.AddLpnStatusCmd;
import com.brameto.server.commands.luolai.AddLpnUploadStatusCmd;
import com.brameto.server.commands.luolai.AddOrderInfoCmd;
import com.brameto.server.commands.luolai.AddPacketOffCmd;
import com.brameto.server.commands.luolai.AddPacketOnCmd;
import com.brameto.server.commands.luolai.AddReturnInfoCmd;
import com.brameto.server.commands.luolai.AddScannedCmd;
import com.brameto.server.commands.luolai.DelStaleDataCmd;
import com.brameto.server.commands.luolai.FetchDelOrderInfoDCmd;
import com.brameto.server.commands.luolai.FetchDwsUploadInfoCmd;
import com.brameto.server.commands.luolai.FetchLpnExpireInfoCmd;
import com.brameto.server.commands.luolai.FetchLpnInfoCmd;
import com.brameto.server.commands.luolai.FetchModeCmd;
import com.brameto.server.commands.luolai.FetchPlcConfigCmd;
import com.brameto.server.commands.luolai.FetchReturnLocationCmd;
import com.brameto.server.commands.luolai.FetchReturnSkuInfoCmd;
import com.brameto.server.commands.luolai.FetchReturnSlotCmd;
import com.brameto.server.commands.luolai.FetchSkuOrderInfoDCmd;
import com.brameto.server.commands.luolai.FetchSlotStatusCmd;
import com.brameto.server.commands.luolai.FetchUploadInfoCmd;
import com.brameto.server.commands.luolai.FetchVersionInfo;
import com.brameto.server.commands.luolai.RemoveOrderLpnCmd;
import com.brameto.server.commands.luolai.UpdateDwsUpLoadFlagCmd;
import com.brameto.server.commands.luolai.UpdateLpnActQtyCmd;
import com.brameto.server.commands.luolai.UpdateLpnStatusCmd;
import com.brameto.server.commands.luolai.UpdateLpnWaybillCmd;
import com.brameto.server.commands.luolai.UpdateOffStatusCmd;
import com.brameto.server.commands.luolai.UpdateOrderBigsizeCmd;
import com.brameto.server.commands.luolai.UpdateOrderMoveOnCmd;
import com.brameto.server.commands.luolai.UpdateOrderPackOnCmd;
import com.brameto.server.commands.luolai.UpdateOrderScanCmd;
import com.brameto.server.commands.luolai.UpdateSlotStatusCmd;
import com.brameto.server.commands.luolai.UpdateUpLoadNumCmd;
import com.brameto.server.commands.luolai.UpdateUploadStatusCmd;
import com.brameto.server.components.data.DeleteData;
import com.brameto.server.components.data.LoginStatus;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.components.data.UploadInfo;
import com.brameto.server.components.data.UploadReturnSkuInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CommandCreator {

	/**
	 * Holder idiom: INSTANCE is built when CommandCreatorHolder is first initialized, which
	 * happens on the first getInstance call. JVM class initialization makes that creation happen
	 * once, even with concurrent callers.
	 */
	@SuppressWarnings("unused")
	private static class CommandCreatorHolder {
		private static CommandCreator INSTANCE = new CommandCreator();
	}

	public static CommandCreator getInstance() {
		return CommandCreatorHolder.INSTANCE;
	}

	/**
	 * Private, so the holder's INSTANCE is the only instance.
	 */
	private CommandCreator() {

	}

	/**
	 * Names are matched exactly and case-sensitively. An unknown name falls to default and returns
	 * null, so callers must check the result. A null cmdName throws NullPointerException from the
	 * string switch, a payload of the wrong type throws ClassCastException, and a null payload
	 * passes every cast and reaches the constructor as null.
	 */
	public ICommand createCommand(String cmdName, Object paramesObj) {
		ICommand command = null;
		switch (cmdName) {
		case "TrashSlots":
			command = new TrashSlotsCmd((TrashSlotInfo) paramesObj);
			break;
		case "SorterStatus":
			command = new SorterStatusCmd((SorterStatus) paramesObj);
			break;
		case "LoginStatus":
			command = new LoginStatusCmd((LoginStatus) paramesObj);
			break;
		case "FetchPlcConfig":
			// FetchPlcConfig casts to HashMap and FetchVersionInfo to ConcurrentHashMap; these are
			// concrete classes, so a map of the other kind throws ClassCastException.
			command = new FetchPlcConfigCmd((HashMap) paramesObj);
			break;
		case "FetchVersionInfo":
			command = new FetchVersionInfo((ConcurrentHashMap) paramesObj);
			break;
		case "AddOrderInfo":
			// Raw List and map casts do not check element types, so a list holding the wrong
			// elements passes here.
			command = new AddOrderInfoCmd((List) paramesObj);
			break;
		case "AddHistoryOrderInfo":
			command = new AddHistoryOrderInfoCmd((List) paramesObj);
			break;
		case "AddScanned":
			// AddScanned, AddPacketOn and AddPacketOff all take a SortInfo; only the name decides
			// which command wraps it.
			command = new AddScannedCmd((SortInfo) paramesObj);
			break;
		case "AddPacketOn":
			command = new AddPacketOnCmd((SortInfo) paramesObj);
			break;
		case "AddPacketOff":
			command = new AddPacketOffCmd((SortInfo) paramesObj);
			break;
		case "AddLpnStatus":
			command = new AddLpnStatusCmd((SlotInfo) paramesObj);
			break;
		case "AddLpnUploadStatus":
			command = new AddLpnUploadStatusCmd((UploadInfo) paramesObj);
			break;
		case "UpdateUploadStatus":
			command = new UpdateUploadStatusCmd((UploadInfo) paramesObj);
			break;
		case "UpdateLpnWaybill":
			command = new UpdateLpnWaybillCmd((LpnInfo) paramesObj);
			break;
		case "UpdateOrderPackOn":
			command = new UpdateOrderPackOnCmd((SortInfo) paramesObj);
			break;
		case "UpdateOrderMoveOn":
			command = new UpdateOrderMoveOnCmd((SortInfo) paramesObj);
			break;
		case "UpdateLpnStatus":
			command = new UpdateLpnStatusCmd((SlotInfo) paramesObj);
			break;
		case "UpdateLpnActQty":
			command = new UpdateLpnActQtyCmd((SlotInfo) paramesObj);
			break;
		case "UpdateSlotStatus":
			command = new UpdateSlotStatusCmd((SlotInfo) paramesObj);
			break;
		case "FetchLpnExpireInfo":
			command = new FetchLpnExpireInfoCmd((List) paramesObj);
			break;
		case "FetchUploadInfo":
			command = new FetchUploadInfoCmd((UploadInfo) paramesObj);
			break;
		case "FetchSkuOrderInfoD":
			command = new FetchSkuOrderInfoDCmd((SortInfo) paramesObj);
			break;
		case "FetchDelOrderInfoD":
			command = new FetchDelOrderInfoDCmd((SortInfo) paramesObj);
			break;
		case "FetchSlotStatus":
			command = new FetchSlotStatusCmd((SlotInfo) paramesObj);
			break;
		// Several keys from here on carry a "Cmd" suffix, e.g. "UpdateUpLoadNumCmd", while earlier
		// ones do not; callers must send each key exactly as written.
		case "UpdateUpLoadNumCmd":
			command = new UpdateUpLoadNumCmd((UploadInfo) paramesObj);
			break;
		case "FetchDwsUploadInfoCmd":
			command = new FetchDwsUploadInfoCmd((List) paramesObj);
			break;
		case "UpdateDwsUpLoadFlagCmd":
			command = new UpdateDwsUpLoadFlagCmd((UploadInfo) paramesObj);
			break;
		case "FetchModeCmd":
			// FetchModeCmd is the only case whose payload is a String.
			command = new FetchModeCmd((String) paramesObj);
			break;
		case "FetchReturnLocationCmd":
			command = new FetchReturnLocationCmd((SortInfo) paramesObj);
			break;
		case "FetchReturnSlotCmd":
			command = new FetchReturnSlotCmd((SortInfo) paramesObj);
			break;
		case "FetchReturnSkuInfoCmd":
			command = new FetchReturnSkuInfoCmd((UploadReturnSkuInfo) paramesObj);
			break;
		// The key AddReturnPackageInfo differs from the class it builds, AddReturnInfoCmd, so a
		// search by class name will not find it.
		case "AddReturnPackageInfo":
			command = new AddReturnInfoCmd((List) paramesObj);
			break;
		case "UpdateOffStatusCmd":
			command = new UpdateOffStatusCmd((List) paramesObj);
			break;
		case "UpdateOrderScan":
			command = new UpdateOrderScanCmd((SortInfo) paramesObj);
			break;
		case "RemoveOrderLpn":
			command = new RemoveOrderLpnCmd((SlotInfo) paramesObj);
			break;
		case "UpdateOrderBigsize":
			command = new UpdateOrderBigsizeCmd((SortInfo) paramesObj);
			break;
		case "FetchLpnInfo":
			command = new FetchLpnInfoCmd((LpnInfo) paramesObj);
			break;
		case "DelStaleDataCmd":
			command = new DelStaleDataCmd((DeleteData) paramesObj);
			break;
		default:
			break;
		}
		return command;
	}

}
