/*
 * Picks the chutes for a scanned parcel, tells the sorter PLC and the station client, and records
 * the scan. onScannedMessage takes one of two branches. The web branch runs a "WebSortPlanCmd"
 * command and then branches on the error code and intercept flag already held by sortInfo. The
 * other branch looks the parcel up in a remote database and in local SQL. Both branches pick
 * arrival or departure handling from the configured STO mode. They then pass sortInfo to a normal,
 * no-info, no-plan or intercept handler, and these handlers rewrite its slot list, error codes and
 * the "msg" and "exceptionCode" entries in its data object. The "stoMode" entry must be written
 * before handleNormalSortInfo and getScanResponse read it.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerParam;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IScannedController;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.netclient.DefaultClientManager;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class STOScannedController implements IScannedController {
    private static final Logger logger = Logger.getLogger(STOScannedController.class);

    @Override
    public void onScannedMessage(SortInfo sortInfo) {
        // Nothing inside this branch performs a remote database lookup. The rookie handlers branch
        // on the server error code and intercept flag that sortInfo carries when it arrives.
        if (STOCommonParams.getInstance().isRequestWebSlot()) {
            final ICommand command = CommandCreator.getInstance().createCommand("WebSortPlanCmd", sortInfo);
            WebCommandExecutor.getInstance().executeCmd(command);
            handleRookieChuteResponse(sortInfo);
        } else {
            requestStoSortInfo(sortInfo);
        }
        // The monitor upload happens after either branch has finished. A failure in sorting has
        // already been caught and logged by then, so it does not stop this upload.
        if (STOCommonParams.getInstance().isHavaMonitorService()) {
            handleSendScanMsgToMonitor(sortInfo);
        }
    }

    private void handleSendScanMsgToMonitor(SortInfo sortInfo) {
        try {
            final String strMsgContent = SorterProtocolCreator.getInstance().createScanMsg(sortInfo);
            // getBytes() with no argument encodes with the platform default charset.
            final byte[] content = strMsgContent.getBytes();
            DefaultClientManager.getInstance().sendUploadMsgToStoClient(content);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSendScanMsgToMonitor Error -- Exception : " + ex, 2));
        }
    }

    /**
     * Only error code 0 triggers the "STONotSorted" check. A false result turns the parcel into an
     * intercept and sets its rookie error to 5.
     */
    private void handleArrivalSortInfoRookie(SortInfo sortInfo) {
        try {
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("stoMode", "arrival");
            if (sortInfo.getServerErrorCode() == 0) {
                ICommand command = CommandCreator.getInstance().createCommand("STONotSorted", sortInfo.getBarcode());
                boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
                if (!res) {
                    sortInfo.setInterceptFlag(1);
                    sortInfo.setRookieServerError(5);
                }
            }
            // The branches are checked in priority order: intercept flag, then codes 3, 1, 2 and
            // 0. For example, code 0 whose not-sorted check fails goes to the intercept handler,
            // which changes the code to 5. Any other code reaches no handler and is still answered
            // with the slots sortInfo already holds.
            if (sortInfo.getInterceptFlag() == 1) {
                handleInterceptSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 3) {
                handleInterceptSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 1) {
                // When video coding is enabled the slot list is emptied, and handleNoInfoSortInfo
                // leaves it empty because it only loads trash slots when isUseVC is 0.
                if (STOCommonParams.getInstance().getIsUseVC() > 0) {
                    sortInfo.setIsNeedVideoCoding(1);
                    sortInfo.getSlotsList().clear();
                }
                handleNoInfoSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 2) {
                handleNoSortPlanSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 0) {
                handleNormalSortInfo(sortInfo);
            }
            // The reply goes out after the handler so it carries the handler's msg and
            // exceptionCode. It is skipped only if an exception was thrown first.
            sendStoSortInfoToClient(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleArrivalSortInfoRookieError -- Exception : " + ex, 2));
        }
    }

    /**
     * Arrival without the web service: the remote "STORemoteSortInfoA" lookup decides the path. A
     * false result is handled as a parcel with no info.
     */
    private void handleArrivalSortInfo(SortInfo sortInfo) {
        try {
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("stoMode", "arrival");
            ICommand command = CommandCreator.getInstance().createCommand("STORemoteSortInfoA", sortInfo);
            Boolean res = SlotManager.getInstance().stoRemoteDbSQLCommandExecutor.executeCmd(command);
            if (res) {
                command = CommandCreator.getInstance().createCommand("STONotSorted", sortInfo.getBarcode());
                res = SQLCommandExecutor.getInstance().executeCmd(command);
                if (!res) {
                    sortInfo.setInterceptFlag(1);
                    sortInfo.setRookieServerError(5);
                }
                // A parcel that passed the not-sorted check still needs "STOSortPlanANew" to
                // succeed before it goes to normal slot selection. If that command fails, the
                // parcel goes to the no-plan trash slots.
                if (sortInfo.getInterceptFlag() == 0) {
                    sortInfo.setIsNeedVideoCoding(0);
                    command = CommandCreator.getInstance().createCommand("STOSortPlanANew", sortInfo);
                    res = SQLCommandExecutor.getInstance().executeCmd(command);
                    if (res) {
                        handleNormalSortInfo(sortInfo);
                    } else {
                        handleNoSortPlanSortInfo(sortInfo);
                    }
                } else {
                    handleInterceptSortInfo(sortInfo);
                }
            } else {
                if (STOCommonParams.getInstance().getIsUseVC() > 0) {
                    sortInfo.setIsNeedVideoCoding(1);
                    sortInfo.getSlotsList().clear();
                }
                handleNoInfoSortInfo(sortInfo);
            }
            sendStoSortInfoToClient(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto Arrival Sort Info Error -- Exception : " + ex, 2));
        }
    }


    /**
     * Departure differs from arrival in two ways. The check here is "STOSortPlanDIntercept", and a
     * true result marks the parcel as an intercept. There is also no separate branch for code 3.
     */
    private void handleDepartureSortInfoRookie(SortInfo sortInfo) {
        try {
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("stoMode", "departure");
            boolean res = false;
            if (sortInfo.getServerErrorCode() == 0) {
                ICommand command = CommandCreator.getInstance().createCommand("STOSortPlanDIntercept", sortInfo);
                res = SQLCommandExecutor.getInstance().executeCmd(command);
                if (res) {
                    sortInfo.setRookieServerError(5);
                    sortInfo.setInterceptFlag(1);
                }
                // Video coding is switched off for every code-0 parcel, even one just marked as an
                // intercept.
                sortInfo.setIsNeedVideoCoding(0);
            }
            if (sortInfo.getInterceptFlag() == 1) {
                handleInterceptSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 1) {
                if (STOCommonParams.getInstance().getIsUseVC() > 0) {
                    sortInfo.setIsNeedVideoCoding(1);
                    sortInfo.getSlotsList().clear();
                }
                handleNoInfoSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 2) {
                handleNoSortPlanSortInfo(sortInfo);
            } else if (sortInfo.getServerErrorCode() == 0) {
                handleNormalSortInfo(sortInfo);
            }
            sendStoSortInfoToClient(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleDepartureSortInfoRookie -- Exception : " + ex, 2));
        }
    }

    /**
     * Departure without the web service follows the arrival flow, but uses "STORemoteSortInfoD",
     * "STOSortPlanDIntercept" and "STOSortPlanDNew". A true result from the intercept command
     * diverts the parcel.
     */
    private void handleDepartureSortInfo(SortInfo sortInfo) {
        try {
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("stoMode", "departure");
            ICommand command = CommandCreator.getInstance().createCommand("STORemoteSortInfoD", sortInfo);
            Boolean res = SlotManager.getInstance().stoRemoteDbSQLCommandExecutor.executeCmd(command);
            if (res) {
                command = CommandCreator.getInstance().createCommand("STOSortPlanDIntercept", sortInfo);
                res = SQLCommandExecutor.getInstance().executeCmd(command);
                if (res) {
                    sortInfo.setRookieServerError(5);
                    sortInfo.setInterceptFlag(1);
                }
                sortInfo.setIsNeedVideoCoding(0);
                if (sortInfo.getInterceptFlag() == 0) {
                    command = CommandCreator.getInstance().createCommand("STOSortPlanDNew", sortInfo);
                    res = SQLCommandExecutor.getInstance().executeCmd(command);
                    if (res) {
                        handleNormalSortInfo(sortInfo);
                    } else {
                        handleNoSortPlanSortInfo(sortInfo);
                    }
                } else {
                    handleInterceptSortInfo(sortInfo);
                }
            } else {
                if (STOCommonParams.getInstance().getIsUseVC() > 0) {
                    sortInfo.setIsNeedVideoCoding(1);
                    sortInfo.getSlotsList().clear();
                }
                handleNoInfoSortInfo(sortInfo);
            }
            sendStoSortInfoToClient(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto Depatures Sort Info Error -- Exception : " + ex, 2));
        }
    }

    /**
     * Splits the candidate slots into locked, unbound and valid groups, and only in arrival or
     * departure mode. Both error codes are reset to 0 first. If every slot is locked, the handler
     * reports lock (code 7). If every slot is unbound, it reports unbind (code 6) and broadcasts
     * the unbind slots. Only in these two cases does it send nothing to the PLC. Otherwise it
     * rebuilds the slot list from the valid slots and sends a frame.
     */
    private void handleNormalSortInfo(SortInfo sortInfo) {
        try {
            List<Integer> slots = sortInfo.getSlotsList();
            boolean isAllSlotLock = true;
            List<Integer> slotsLocked = new LinkedList<Integer>();
            List<Integer> slotsUnbinded = new LinkedList<Integer>();
            List<Integer> slotsValid = new LinkedList<Integer>();
            int unBindCount = 0;
            int slotsCount = slots.size();
            sortInfo.setDroppedErrorCode(0);
            sortInfo.setServerErrorCode(0);
            JSONObject dataObject = sortInfo.getDataObj();
            String strModel = dataObject.getString("stoMode");
            if (strModel.equalsIgnoreCase("departure") || strModel.equalsIgnoreCase("arrival")) {

                // Sort each candidate slot into locked, unbound or usable
                for (Integer Slot : slots) {
                    boolean isSlotLock = true;
                    // A slot counts as locked when droppedSlotIsLockoverTime returns true. One
                    // unlocked slot is enough to clear isAllSlotLock.
                    if (!SlotManager.getInstance().droppedSlotIsLockoverTime(Slot)) {
                        isAllSlotLock = false;
                        isSlotLock = false;
                    } else {
                        if (!slotsLocked.contains(Slot)) {
                            slotsLocked.add(Slot);
                        }
                    }

                    // A slot is unbound when canSlotPack is true and it either has no bind entry
                    // or its entry contains "unbind". A bound, unlocked slot is valid. A slot for
                    // which canSlotPack is false goes to slotsValid without a lock check.
                    if (STOSlotManager.getInstance().getMapBindPacket().containsKey(String.valueOf(Slot)) && STOSlotManager.getInstance().canSlotPack(strModel, sortInfo, Slot)) {
                        String strPackage = (String) STOSlotManager.getInstance().getMapBindPacket().get(String.valueOf(Slot));
                        if (strPackage.contains("unbind")) {
                            if (!slotsUnbinded.contains(Slot)) {
                                slotsUnbinded.add(Slot);
                            }
                            // unBindCount counts every occurrence, while slotsUnbinded skips
                            // duplicates. So if a slot appears twice in the input, the count still
                            // matches slotsCount when every occurrence is unbound.
                            unBindCount++;
                        } else {
                            if (!isSlotLock) {
                                slotsValid.add(Slot);
                            }
                        }
                    } else {
                        if (STOSlotManager.getInstance().canSlotPack(strModel, sortInfo, Slot)) {
                            if (!slotsUnbinded.contains(Slot)) {
                                slotsUnbinded.add(Slot);
                            }
                            unBindCount++;
                            continue;
                        }
                        slotsValid.add(Slot);
                    }
                }

                // An empty candidate list leaves isAllSlotLock true, so it is reported as lock.
                // The slot list is replaced by the locked slots only when some slot was also
                // unbound; otherwise it is left unchanged.
                if (isAllSlotLock) {
                    dataObject.put("msg", "lock");
                    dataObject.put("exceptionCode", "7");
                    if (slotsUnbinded.size() > 0) {
                        sortInfo.getSlotsList().clear();
                        for (Integer lockedSlot : slotsLocked) {
                            sortInfo.getSlotsList().add(lockedSlot);
                        }
                    }
                } else if (unBindCount == slotsCount) {
                    dataObject.put("msg", "unbind");
                    dataObject.put("exceptionCode", "6");
                    if (slotsUnbinded.size() > 0) {
                        sortInfo.getSlotsList().clear();
                        String unBindedSlots = "";
                        for (Integer unbinedSlot : slotsUnbinded) {
                            sortInfo.getSlotsList().add(unbinedSlot);
                            unBindedSlots += unbinedSlot.toString() + " ";
                        }
                        unBindedSlots = unBindedSlots.trim();
                        // The unbind slots are joined with spaces, for example "3 7", before the
                        // broadcast.
                        sendUnbindMessageToClien(unBindedSlots);
                    }
                } else {
                    String strPackageList = "";
                    sortInfo.getSlotsList().clear();
                    // A bound valid slot is kept, and its pair is appended to the package list,
                    // for example "12=P1,". An unbound valid slot is kept only in arrival mode,
                    // and only when its SlotInfo has isArriveSlotPack below 1. In departure mode
                    // it is dropped.
                    for (Integer Slot : slotsValid) {
                        if (STOSlotManager.getInstance().getMapBindPacket().containsKey(String.valueOf(Slot))) {
                            String strPackage = (String) STOSlotManager.getInstance().getMapBindPacket().get(String.valueOf(Slot));
                            strPackageList += String.valueOf(Slot) + "=" + strPackage + ",";
                            sortInfo.getSlotsList().add(Slot);
                        } else {
                            if (strModel.equalsIgnoreCase("arrival")) {
                                String slotKey = String.valueOf(Slot);
                                SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
                                if (slotInfo.getIsArriveSlotPack() < 1) {
                                    sortInfo.getSlotsList().add(Slot);
                                }
                            }

                        }
                    }
                    // The trailing comma is removed, so bound slots 12 and 15 give "12=P1,15=P2".
                    // When no valid slot was bound, neither sto-pckcode nor packCode is set.
                    if (strPackageList.endsWith(",")) {
                        strPackageList = strPackageList.substring(0, strPackageList.length() - 1);
                        dataObject.put("sto-pckcode", strPackageList);
                        sortInfo.setDataObj(dataObject);
                        sortInfo.setPackCode(strPackageList);
                    }
                    // The frame is sent even when the rebuilt slot list is empty.
                    sendStoSortInfoToPLC(sortInfo);
                }
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto handleNormalSortInfo Error -- Exception : " + ex, 2));
        }
    }

    /**
     * Returns a uniformly chosen element of slotsValid, with the index in the range 0 to size
     * minus 1. A null or empty list gives 0.
     */
    private int getRandomSlot(List<Integer> slotsValid) {
        int validSlot = 0;
        try {
            if (slotsValid != null) {
                if (slotsValid.size() > 0) {
                    int index = (int) (Math.random() * slotsValid.size());
                    validSlot = slotsValid.get(index);
                }
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getRandomSlot Error -- Exception : " + ex, 2));
        }
        return validSlot;
    }

    /**
     * Sends the same unBindSlot JSON to every open JSON channel, not just the station that scanned
     * the parcel.
     */
    private void sendUnbindMessageToClien(String strSlot) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("ServiceName", "unBindSlot");
            dataObject.put("slot", strSlot);
            dataObject.put("msg", "unbind");
            Channel[] channelList = JsonChannelManager.getInstance().getChannelList();
            for (Channel channel : channelList) {
                JsonChannelManager.getInstance().commitResponse(channel, dataObject.toString().getBytes(), false);
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "sendUnbindMessageToClien Error -- Exception : " + ex, 2));
        }
    }

    /**
     * The error code is set to 1 before the frame is built. msg and exceptionCode are written
     * after the PLC send, so they only reach the client reply. When ServerParam.TRASH_STOP is 1,
     * no frame goes to the PLC.
     */
    private void handleNoInfoSortInfo(SortInfo sortInfo) {
        try {
            sortInfo.setServerErrorCode(1);
            if (STOCommonParams.getInstance().getIsUseVC() == 0) {
                List<Integer> noInfoSlots = SlotManager.getInstance().getNoInfoTrashSlots();
                sortInfo.getSlotsList().clear();
                for (Integer trashSlot : noInfoSlots) {
                    sortInfo.getSlotsList().add(trashSlot);
                }
            }
            if (ServerParam.TRASH_STOP != 1) {
                sendStoSortInfoToPLC(sortInfo);
            }
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("msg", "trashSlot");
            dataObj.put("exceptionCode", "1");
            sortInfo.setDataObj(dataObj);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto handleNoInfoSortInfo Error -- Exception : " + ex, 2));
        }
    }

    /**
     * Unlike the no-info handler, this one always replaces the slots with the no-plan trash slots,
     * whatever the video coding setting.
     */
    private void handleNoSortPlanSortInfo(SortInfo sortInfo) {
        try {
            sortInfo.setServerErrorCode(2);
            List<Integer> noPlanSlots = SlotManager.getInstance().getNoPlanTrashSlots();
            sortInfo.getSlotsList().clear();
            for (Integer trashSlot : noPlanSlots) {
                sortInfo.getSlotsList().add(trashSlot);
            }
            if (ServerParam.TRASH_STOP != 1) {
                sendStoSortInfoToPLC(sortInfo);
            }
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("msg", "trashSlot");
            dataObj.put("exceptionCode", "2");
            sortInfo.setDataObj(dataObj);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto handleNoSortPlanSortInfo Error -- Exception : " + ex, 2));
        }
    }

    /**
     * A nonzero error code is kept, so code 3 stays 3 and only code 0 becomes 5. A non-numeric
     * intercept slot string makes parseInt throw, which skips the PLC send. Unlike the trash
     * handlers, this one sends to the PLC even when TRASH_STOP is 1.
     */
    private void handleInterceptSortInfo(SortInfo sortInfo) {
        try {
            if (sortInfo.getServerErrorCode() == 0) {
                sortInfo.setServerErrorCode(5);
            }
            List<String> interceptSlots = SlotManager.getInstance().getInterCeptSlots();
            sortInfo.getSlotsList().clear();
            for (String trashSlot : interceptSlots) {
                sortInfo.getSlotsList().add(Integer.parseInt(trashSlot));
            }
            sendStoSortInfoToPLC(sortInfo);
            JSONObject dataObj = sortInfo.getDataObj();
            dataObj.put("msg", "copy");
            dataObj.put("exceptionCode", "5");
            sortInfo.setDataObj(dataObj);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto handleInterceptSortInfo Error -- Exception : " + ex, 2));
        }
    }

    /**
     * A mode other than "arrival" or "departure" runs no handler and sends no client reply, but
     * the scan is still stored. The scan is stored after the handler, so the "STOScanned" command
     * is built from sortInfo as the handler left it.
     */
    private void handleRookieChuteResponse(SortInfo sortInfo) {
        String currentMode;
        try {
            currentMode = STOCommonParams.getInstance().getStoMode();
            if (currentMode.equals("arrival")) {
                handleArrivalSortInfoRookie(sortInfo);
            } else if (currentMode.equals("departure")) {
                handleDepartureSortInfoRookie(sortInfo);
            }
            restoreScanInfo(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Sto Handle Sort Info Error : " + sortInfo.getBarcode(), 3));

        }
    }

    private void requestStoSortInfo(SortInfo sortInfo) {
        String currentMode;
        try {
            currentMode = STOCommonParams.getInstance().getStoMode();
            if (currentMode.equals("arrival")) {
                handleArrivalSortInfo(sortInfo);
            } else if (currentMode.equals("departure")) {
                handleDepartureSortInfo(sortInfo);
            }
            restoreScanInfo(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Sto Handle Sort Info Error : " + sortInfo.getBarcode(), 3));
        }
    }

    private void restoreScanInfo(SortInfo sortInfo) {
        try {
            final ICommand command = CommandCreator.getInstance().createCommand("STOScanned", sortInfo);
            SQLCommandExecutor.getInstance().executeCmd(command);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "restoreScanInfo Error : " + sortInfo.getBarcode(), 3));
        }
    }

    /**
     * The frame is built before any lookup, and every frame channel whose remote address text
     * contains the PLC address receives it. There is no try block here, so a bad plat id or a
     * missing PlcInfo throws into the calling handler's catch. The layer is written to sortInfo
     * only after the send.
     */
    private void sendStoSortInfoToPLC(SortInfo sortInfo) {
        byte[] replyBuffer = SorterProtocolCreator.getInstance().createSortInfoWithPlat(sortInfo);
        PlcInfo plcInfo = SlotManager.getInstance().getPlcInfoByPlatID(Integer.parseInt(sortInfo.getPlatId()));
        Channel[] clients = FrameChannelManager.getInstance().getChannelList();
        for (Channel client : clients) {
            if (client.getRemoteAddress().toString().contains(plcInfo.getPlcAddr())) {
                FrameChannelManager.getInstance().commitResponse(client, replyBuffer, false);
            }
        }
        sortInfo.setLayer(String.valueOf(plcInfo.getLayer()));
    }

    /**
     * The reply goes only to the client of the parcel's plat. An unknown plat id results in no
     * reply.
     */
    private void sendStoSortInfoToClient(SortInfo sortInfo) {
        String platId = sortInfo.getPlatId();
        PlatInstance plat = PlatInstanceManager.getInstance().getPlatById(platId);
        String strResponse = getScanResponse(sortInfo);
        if (plat != null) {
            JsonChannelManager.getInstance().commitResponse(plat.getPlatClient(), strResponse.getBytes(), false);
        }
    }

    /**
     * Builds the SortResult JSON sent to the station client. Slots are joined with "|", so [4, 9]
     * gives "4|9", and an empty list gives "0". msg defaults to an empty string, exceptionCode
     * defaults to "0", and sortModel is "sto-" followed by the stoMode, for example "sto-arrival".
     */
    private String getScanResponse(SortInfo sortInfo) {
        JSONObject sortInfoObj = new JSONObject();
        sortInfoObj.put("ServiceName", "SortResult");

        String slots = "";
        if (sortInfo.getSlotsList().size() > 0) {
            for (Integer integer : sortInfo.getSlotsList()) {
                int slot = integer;
                slots += String.valueOf(slot) + "|";
            }
        }

        JSONObject dataObj = sortInfo.getDataObj();

        String strMsg = "";
        if (!dataObj.isNull("msg")) {
            strMsg = dataObj.get("msg").toString();
        }

        String strExceptionCode = "0";
        if (!dataObj.isNull("exceptionCode")) {
            strExceptionCode = dataObj.get("exceptionCode").toString();
        }

        if (!slots.equalsIgnoreCase("")) {
            sortInfoObj.put("factualSlot", slots.substring(0, slots.length() - 1));
        } else {
            sortInfoObj.put("factualSlot", "0");
        }

        sortInfoObj.put("packageCode", sortInfo.getPackCode());
        sortInfoObj.put("barcode", sortInfo.getBarcode());
        sortInfoObj.put("weight", sortInfo.getWeight());
        sortInfoObj.put("exceptionCode", strExceptionCode);
        sortInfoObj.put("isNeedVideo", sortInfo.getIsNeedVideoCoding());
        sortInfoObj.put("sortModel", "sto-" + dataObj.get("stoMode").toString());
        sortInfoObj.put("msg", strMsg);
        return sortInfoObj.toString();
    }

    /**
     * If creating or running the command throws, res keeps its initial true, so the barcode is
     * reported as not sorted.
     */
    private boolean isBarcoedNotSorted(String strBarcode) {
        boolean res = true;
        try {
            ICommand command = CommandCreator.getInstance().createCommand("STONotSorted", strBarcode);
            res = SQLCommandExecutor.getInstance().executeCmd(command);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "isBarcoedSorted Error : " + strBarcode, 2));
        }
        return res;
    }


}
