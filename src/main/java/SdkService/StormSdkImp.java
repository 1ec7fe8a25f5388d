/*
 * Fetches the result of a named API by posting the caller's JSON to each box from BoxManange in
 * turn, and then to the Storm address in SDKPubVar. It stops at the first reply that is both
 * successful and acceptable. GetDataByApiName drives the loop and sets _connectWay before each
 * attempt. Requset, GetMapApi and HttpWebRequest all read that field to pick the path table,
 * timeout and headers, so it must be set before Requset runs. Each box attempt also reports back
 * to BoxManange, flagging boxes that returned data or could not be reached.
 */
package SdkService;

import EntityOrEnum.EntityApiInfo;
import EntityOrEnum.EntityBox;
import EntityOrEnum.EntityHttpRequest;
import EntityOrEnum.EntityIp;
import EntityOrEnum.EntityResponse;
import EntityOrEnum.EnumApiName;
import EntityOrEnum.EnumConnectWay;
import EntityOrEnum.EnumHttpRequestStatus;
import EntityOrEnum.EnumLogLevel;

import Utility.NetWork.HttpWebUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class StormSdkImp implements IStormSDK {

    /**
     * Also held by StormSdkService, which creates it; it supplies the box order and receives each
     * box's reachability and data status.
     */
    private BoxManange _boxManange;
    /**
     * Per-attempt state: KuaiMa selects the box path table and a plain local request, while Storm
     * selects the Storm table and a signed request. It is never reset, so after a call it holds
     * the way of the last target tried.
     */
    private EnumConnectWay _connectWay = EnumConnectWay.KuaiMa;
    private String _appId, _apiSecret;

    /**
     * Path table for the current _connectWay; callers only look a name up here after checking that
     * the chosen table contains it.
     */
    private HashMap<EnumApiName, EntityApiInfo> GetMapApi() {
        return _connectWay == EnumConnectWay.KuaiMa ? SDKPubVar.GetDicApiBox() : SDKPubVar.GetDicApiStorm();
    }

    protected StormSdkImp(String appid, String apiSecret, BoxManange boxManange) {
        this._appId = appid;
        this._apiSecret = apiSecret;
        this._boxManange = boxManange;
    }

    /**
     * 开始访问接口，判断结果并返回，依次尝试盒子列表，最后访问Storm
     *
     * @param enumApiName 要请求的API名称
     * @param josnStr     要查询的数据信息
     * @param canBeNull   结果可以为空
     * @param outMessage  返回结果信息
     * @return 是否请求成功
     */
    public boolean GetDataByApiName(EnumApiName enumApiName, String josnStr, boolean canBeNull, StringBuilder outMessage) {
        // Names known to neither table are rejected before any network work, and outMessage is
        // left holding the error text.
        if (!SDKPubVar.GetDicApiBox().containsKey(enumApiName) && !SDKPubVar.GetDicApiStorm().containsKey(enumApiName)) {
            outMessage.append("API Name:" + enumApiName + "\t,SDK未找到指定的API接口");
            SdkFunction.RecodeLog("GetDataByAPIName", EnumLogLevel.Error, outMessage.toString());
            return false;
        }
        int count = 1;
        boolean isSuccess = false, isLegal = false;
        SdkFunction.RecodeLog("GetDataByAPIName", EnumLogLevel.Info, "Begin API Name:" + enumApiName + "\t入参:" + josnStr);

        // Indexes of boxes to try, in the order BoxManange gives; an empty list means only Storm
        // is attempted.
        ArrayList<Integer> listBoxIndex = this._boxManange.GetBoxList();
        // Runs one pass more than the box count: passes 0..size-1 target boxes and the final pass
        // i == size targets Storm. With two boxes, i takes 0 and 1 for the boxes, then 2 for
        // Storm.
        for (int i = 0; i <= listBoxIndex.size(); i++) {
            EntityIp ipEntity;
            if (i < listBoxIndex.size()) {
                this._connectWay = EnumConnectWay.KuaiMa;
                // A box is tried only if the API is in the box table and GetBox finds the box;
                // boxes are reached on their internal IP at port 8088.
                if (SDKPubVar.GetDicApiBox().containsKey(enumApiName)) {
                    EntityBox box = this._boxManange.GetBox(listBoxIndex.get(i));
                    ipEntity = box != null ? new EntityIp(box.internalIp, 8088) : null;
                } else
                    ipEntity = null;
            } else {
                this._connectWay = EnumConnectWay.Storm;
                ipEntity = SDKPubVar.GetDicApiStorm().containsKey(enumApiName) ? SDKPubVar.StormIPWithPort : null;
            }

            // A skipped target sends nothing and leaves outMessage and both flags as the previous
            // attempt set them.
            if (ipEntity == null)
                continue;

            // Returns {success, legal}. Each attempt overwrites outMessage, so after the loop it
            // holds the reply or error of the last target actually tried.
            boolean[] arry = Requset(i, ipEntity, enumApiName, josnStr, canBeNull, outMessage);
            isSuccess = arry[0];
            isLegal = arry[1];

            // A successful but empty reply, when canBeNull is false, is not accepted and the loop
            // moves on. If no target is accepted, the method returns the success flag of the last
            // attempt.
            if (isSuccess && isLegal) {
                break;
            }
        }
        SdkFunction.RecodeLog("GetDataByAPIName", EnumLogLevel.Info, "End   API Name:" + enumApiName + "\t结果:" + isSuccess + "\t出参:" + outMessage);
        return isSuccess;
    }

    /**
     * Boxes get a plain POST with the local timeout, and Storm gets an Authorization header with
     * the Storm timeout. Any other way yields a PostFailed object, which GetResponse reports as a
     * connection failure.
     */
    private EntityHttpRequest HttpWebRequest(String hostPath, String postData) {
        EntityHttpRequest requestObject;
        switch (this._connectWay) {
            case KuaiMa:
                requestObject = HttpWebUtility.CreatePostRequestObject(hostPath, postData, SDKPubVar.RequestLocalTimeOut);
                break;
            case Storm:
                requestObject = HttpWebRequestStrom(hostPath, postData, SDKPubVar.RequestStormTimeOut);
                break;
            default:
                requestObject = new EntityHttpRequest();
                requestObject.Status = EnumHttpRequestStatus.PostFailed;
                requestObject.ErrorMessage = "未匹配到连接方式";
        }
        return requestObject;
    }

    /**
     * The Authorization value is derived from the app id and secret given at construction.
     */
    private EntityHttpRequest HttpWebRequestStrom(String hostPath, String postData, int timeOut) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", SdkFunction.GetAuthorization(this._appId, this._apiSecret));
        return HttpWebUtility.CreatePostRequestObject(hostPath, postData, header, timeOut);
    }

    /**
     * count only numbers the attempt in the log; the caller passes the loop index, so the first
     * box is logged as 0.
     */
    private boolean[] Requset(int count, EntityIp ipEntity, EnumApiName enumApiName, String josnStr, boolean canBeNull, StringBuilder outMessage) {

        String hostPath = "http://" + ipEntity.toString() + GetMapApi().get(enumApiName).path;

        long startTime = System.currentTimeMillis();
        EntityHttpRequest requestObject = HttpWebRequest(hostPath, josnStr);
        EntityResponse<String, String> response = HttpWebUtility.GetResponse(requestObject, String.class, String.class);
        long timespan = System.currentTimeMillis() - startTime;
        boolean isSuccess = response.success;
        // Legal means the call succeeded and, unless canBeNull is set, returned a non-empty
        // result.
        boolean isLegal = isSuccess && (canBeNull || !SdkFunction.IsNullOrEmpty(response.result));
        boolean[] arry = new boolean[]{isSuccess, isLegal};
        outMessage.setLength(0);

        // connectSuccess is true for any delivered reply, even one whose status is an error, so a
        // box that answers with an error stays enabled.
        if (response.connectSuccess) {
            if (isSuccess && !SdkFunction.IsNullOrEmpty(response.result) && this._connectWay == EnumConnectWay.KuaiMa) {
                // Only boxes that returned non-empty data are flagged; Storm results are never
                // reported to BoxManange.
                this._boxManange.SetHasDataBox(ipEntity.Ip);
            }
            outMessage.append(response.result);
            SdkFunction.RecodeLog("GetDataByAPIName", EnumLogLevel.Info, "第" + count++ + "连接成功" + "\t结果:" + isSuccess + "\t方式为:" + this._connectWay + "\t连接耗时:" + timespan + " ms\t连接路径:" + hostPath + "\t是否符合要求:" + isLegal);
        } else {
            if (this._connectWay == EnumConnectWay.KuaiMa) {
                // A box that could not be reached is disabled in BoxManange by its IP.
                this._boxManange.SetBoxEnableStatus(ipEntity.Ip, false);
            }

            outMessage.append(response.errorInfo);
            SdkFunction.RecodeLog("GetDataByAPIName", EnumLogLevel.Error, "第" + count++ + "连接失败\t结果:False\t方式为:" + this._connectWay + "\t连接耗时:" + timespan + " ms\t连接路径:" + hostPath + "\t错误码:" + response.errorCode + "\t错误描述:" + response.errorInfo);
        }
        return arry;
    }
}
