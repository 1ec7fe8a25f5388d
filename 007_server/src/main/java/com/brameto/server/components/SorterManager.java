/*
 * Singleton registry of sorting machines, read from an XML file under the etc directory. init must
 * run before either lookup: it builds the path, parses the document through ServerManager, and
 * fills two concurrent maps keyed by each element's id attribute, one from the children of Sorters
 * (address, name, layer) and one from the children of Wheel-Sorters (id, name, status "0").
 * getCrossSorterByIP scans the first map by address, while getWheelSorterByID is a direct key
 * lookup. An error while loading is logged and stops the load, keeping whatever entries were
 * already stored.
 */
package com.brameto.server.components;

import com.brameto.GlobalParam;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.WheelSorterInfo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class SorterManager {

    private static class PlcManagerHolder {
        private static final SorterManager INSTANCE = new SorterManager();
    }

    // log
    private static final Logger logger                  = Logger.getLogger(SorterManager.class);

    /**
     * Keyed by the id attribute; the id itself is not stored in CrossSorterInfo, only used as the
     * key.
     */
    private final ConcurrentHashMap<String, CrossSorterInfo> crossSorters           = new ConcurrentHashMap<String, CrossSorterInfo>();
    /**
     * Keyed by the id attribute, which is also stored in each WheelSorterInfo.
     */
    private final ConcurrentHashMap<String, WheelSorterInfo> wheelSorters           = new ConcurrentHashMap<String, WheelSorterInfo>();

    private String configFile;

    private String configFilePath;

    /**
     * @return the configFile
     */
    public String getConfigFile() {
        return configFile;
    }

    /**
     * @param configFile the configFile to set
     */
    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    /**
     * @return the configFilePath
     */
    public String getConfigFilePath() {
        return configFilePath;
    }

    /**
     * @param configFilePath the configFilePath to set
     */
    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    /**
     * @return the instance
     */
    public static SorterManager getInstance() {
        return PlcManagerHolder.INSTANCE;
    }


    private SorterManager() {
        // Nothing to do
    }

    public void init(String _configFile)  {
        setConfigFile(_configFile);

        // The path is relative to the working directory; for example "sorters.xml" becomes "etc" +
        // GlobalParam.PATH_SEP + "sorters.xml".
        setConfigFilePath("etc" + GlobalParam.PATH_SEP + configFile);

        try {
            //开始解析XML文件
            Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File(configFilePath));

            Element root = rootDoc.getRootElement();

            // If Sorters is absent, getChild returns null and the next line throws, so the catch
            // ends loading before any wheel sorter is read.
            Element rootElement = root.getChild("Sorters"); // sort 机器信息

            List<Element> client = rootElement.getChildren(); //得到Sorters的所有子节点

            for (Element element : client) {
                String id = element.getAttributeValue("id"); //得到节点的id属性值
                String ip = element.getAttributeValue("ip");
                String machine = element.getAttributeValue("name");
                String layer = element.getAttributeValue("layer");

                CrossSorterInfo info = new CrossSorterInfo();
                info.setSorterName(machine);
                info.setSorterAddr(ip);
                // parseInt throws on a missing or non-numeric layer, which aborts the rest of the
                // load, not only this element.
                info.setSorterLayer(Integer.parseInt(layer));

                // A repeated id replaces the earlier entry.
                crossSorters.put(id, info);
            }

            // Cross sorters are fully stored before this point, so a failure in this section
            // leaves them in place.
            rootElement = root.getChild("Wheel-Sorters"); // Wheel 机器

            client = rootElement.getChildren(); //得到Wheel-Sorters的所有子节点

            for (Element element : client) {
                String id = element.getAttributeValue("id"); //得到节点的id属性值
                String name = element.getAttributeValue("name");

                WheelSorterInfo info = new WheelSorterInfo();
                info.setSorterID(id);
                info.setSorterName(name);
                // Every wheel sorter starts with status "0" until other code changes it.
                info.setSorterStatus("0");

                wheelSorters.put(id, info);
            }
            
        } catch (Exception ex) {
            // Failure is only logged; init returns normally, so callers cannot tell a partial load
            // from a full one.
            LogUtil.LogError(SorterManager.logger, "Init PLC Clients Manager Error -- Exception : " + ex);
        }
    }

    public CrossSorterInfo getCrossSorterByIP(String address) {
        // Linear scan over all cross sorters; if several share an address, which one is returned
        // depends on the map's iteration order. The stored address is the receiver of equals, so a
        // null argument never matches.
        for (Map.Entry<String, CrossSorterInfo> infoEmpty : crossSorters.entrySet()) {
            if (infoEmpty.getValue().getSorterAddr().equals(address)) {
                CrossSorterInfo crossSorterInfo = infoEmpty.getValue();
                return crossSorterInfo;
            }
        }
        // No cross sorter has this address, or init has not loaded any.
        return null;
    }

    public WheelSorterInfo getWheelSorterByID(String sorterID) {
        // Null for an unknown id or before init has run.
        return wheelSorters.get(sorterID);
    }
}
