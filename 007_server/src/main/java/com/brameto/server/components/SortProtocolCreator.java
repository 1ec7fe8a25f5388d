/*
 * Lazily created singleton that turns a DBDataInfos into the JSON body posted by WebCmd; the
 * nested holder class builds the instance on the first getInstance call. createArriveRecvRequest
 * returns null when there is nothing to send, otherwise a fixed object with a NAME field and a
 * records array holding one entry whose four dimension fields are empty strings. The output
 * depends only on whether infos has any entries, not on what they contain. init and shutdown do
 * nothing.
 */
package com.brameto.server.components;

import com.brameto.server.components.data.DBDataInfos;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SortProtocolCreator {

    /**
     * @return the instance
     */
    public static SortProtocolCreator getInstance() {
        return SortProtocolManagerHolder.INSTANCE;
    }

    private static class SortProtocolManagerHolder {
        private static final SortProtocolCreator INSTANCE = new SortProtocolCreator();
    }

    private SortProtocolCreator() {
        // Nothing to do
    }

    public Timestamp createCurrentTimeStamp() {
        // Millisecond-resolution timestamp of the current system clock.
        return new Timestamp(System.currentTimeMillis());
    }

    public void init()  {

    }

    public void shutdown() {

    }

    public String createArriveRecvRequest(final DBDataInfos infos) {
        // A null result is how WebCmd.run knows to skip the HTTP post and return false.
        if (infos == null || infos.getDataInfoList().size() == 0) {
            return null;
        }

        JSONObject requestObj = new JSONObject();

        requestObj.put("NAME", "test");

        List<JSONObject> packageCodes = new LinkedList<JSONObject>();

        JSONObject packObjs = new JSONObject();
        packObjs.put("length", "");
        packObjs.put("width", "");
        packObjs.put("height", "");
        packObjs.put("volume", "");
        packageCodes.add(packObjs);
        // The list is stored as a JSON array, so the body serialises as records:[{...}] with one
        // element.
        requestObj.put("records", packageCodes);

        return requestObj.toString();
    }

}
