/*
 * Resets one platform, named by the request's platId field, by calling resetSelf on the
 * PlatInstance that PlatManager returns for that id. No reply is sent in any case.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class ResetPlatJsonService implements JsonService {
    public static final String NAME = "ResetPlat";
    private static final Logger logger = Logger.getLogger(ResetPlatJsonService.class);

    @Override
    public void handleRequest(final Channel channel, final Object content) {
        try {
            // A content that is not a JSONObject, or that has no platId string, throws here and
            // ends in the log call below.
            final JSONObject request = (JSONObject) content;
            final String platId = request.getString("platId");
            final PlatInstance providePlatDelegate = PlatManager.getInstance().getPlatById(platId);
            //如果当前平台未找到,则直接返回
            if (providePlatDelegate == null) {
                return;
            }
            //重置平台
            providePlatDelegate.resetSelf();
        } catch (final Exception e) {
            LogUtil.LogError(logger, "Dummy Json Service Error : exception info : ");
        }
    }
}
