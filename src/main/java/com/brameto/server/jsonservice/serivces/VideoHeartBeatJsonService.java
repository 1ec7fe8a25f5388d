/*
 * Records heartbeats from video monitoring clients, keyed by the platId in the request. The first
 * heartbeat for a platform creates a VideoClient and registers it with PlatManager; later ones
 * update that client's channel and last heartbeat time, so the channel kept is the one the latest
 * heartbeat came on.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.data.VideoClient;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 用于接收视频监控应用程序的心跳包消息
 */
public class VideoHeartBeatJsonService implements JsonService {

    public static final String NAME = "VideoHeartBeat";
    private static final Logger logger = Logger.getLogger(VideoHeartBeatJsonService.class);

    @Override
    public void handleRequest(final Channel channel, final Object content) {
        try {
            final JSONObject LoginObj = (JSONObject) content;
            final String platID = LoginObj.getString("platId");

            final VideoClient videoClient = PlatManager.getInstance().getVideoClient(platID);
            if (videoClient == null) {
                final VideoClient newVideoClient = new VideoClient();
                newVideoClient.setChannel(channel);
                // The heartbeat time is wall-clock milliseconds since the epoch, from
                // System.currentTimeMillis.
                newVideoClient.setLastHearBeat(System.currentTimeMillis());
                newVideoClient.setPlatID(platID);
                PlatManager.getInstance().addVideoClientInfo(platID, newVideoClient);
            } else {
                // An existing client keeps its platform id; only its channel and heartbeat time
                // are replaced.
                videoClient.setChannel(channel);
                videoClient.setLastHearBeat(System.currentTimeMillis());
            }
        } catch (final Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "[VideoHeartBeatJsonService.handleRequest] error : "+e.getMessage(),
                    2));
        }
    }
}
