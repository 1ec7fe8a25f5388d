package com.brameto.server.controllers.impl;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.ScreenInfoManager;
import com.brameto.server.components.data.EmergencyStopInfo;
import com.brameto.server.controllers.IEmergencyStopController;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Deppon emergency stop: shows the pressed stops of the PLC frame on the LED screens, in the
 * "panel,1,2,3,4,5" form the net-client peer's Emergency message uses.
 */
public class DepponEmergencyStopController implements IEmergencyStopController
{
    private static final Logger logger = Logger.getLogger(DepponEmergencyStopController.class);

    @Override
    public void onEmergencyStopMessage(EmergencyStopInfo info)
    {
        try
        {
            JSONObject contentObj = new JSONObject();
            // The order is fixed, panel first and then stops one to five, so a reader splitting on
            // commas gets exactly six fields.
            contentObj.put("Data", info.getStopPanelStatus() + "," + info.getStopOneStatus() + ","
                    + info.getStopTwoStatus() + "," + info.getStopThreeStatus() + ","
                    + info.getStopFourStatus() + "," + info.getStopFiveStatus());
            ScreenInfoManager.getInstance().emergencyDisplayMessage(contentObj);
        }
        catch (Exception e)
        {
            // A null info throws before anything is sent, so the screens keep their previous
            // content for this frame.
            LogUtil.LogError(logger, "Handle Deppon Emergency Stop Message Error -- Exception : " + e);
        }
    }
}
