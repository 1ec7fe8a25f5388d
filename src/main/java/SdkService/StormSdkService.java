package SdkService;

import EntityOrEnum.EntityIp;
import EntityOrEnum.EnumApiName;

public class StormSdkService {

    private IStormSDK _stormSdk;
    private BoxManange _boxManange;

    /**
     * 构造
     *
     * @param appid     auth信息中的AppId
     * @param apiSecret auth信息中的AppSecret
     * @param stromIP   Storm写入IP
     * @param stormPort Storm写入端口
     */
    public StormSdkService(String appid, String apiSecret, String stromIP, int stormPort) {
        // Static field, so the most recently constructed instance sets the Storm address for every
        // instance in the process.
        SDKPubVar.StormIPWithPort = new EntityIp(stromIP, stormPort);

        this._boxManange = new BoxManange(appid, apiSecret);
        // Takes the box manager created above, so that must be built first.
        this._stormSdk = new StormSdkImp(appid, apiSecret, _boxManange);
    }

    /**
     * 开始访问接口，判断结果并返回
     *
     * @param josnStr    要查询的数据信息
     * @param canBeNull  结果可以为空
     * @param outMessage 返回结果信息
     * @return 是否请求成功
     */
    public boolean GetDataByApiName(String josnStr, boolean canBeNull, StringBuilder outMessage) {
        // Always queries commonData; callers cannot choose the API name.
        return this._stormSdk.GetDataByApiName(EnumApiName.commonData, josnStr, canBeNull, outMessage);
    }

    /**
     * 检测盒子是否下线的轮询时间
     */
    public void SetCheckBoxAliveInterval(int interval) {
        // Shared static value; applies process-wide, as do the timeout setters below.
        SDKPubVar.CheckBoxAliveInterval = interval;
    }

    /**
     * Storm访问时限（毫秒）
     */
    public void SetRequestStormTimeOut(int timeOut) {
        SDKPubVar.RequestStormTimeOut = timeOut;
    }

    /**
     * 请求盒子的访问时限(毫秒)
     */
    public void SetRequestLocalTimeOut(int timeOut) {
        SDKPubVar.RequestLocalTimeOut = timeOut;
    }

}
