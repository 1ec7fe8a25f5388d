/*
 * Loads sorter endpoints from an XML file into a map keyed by id, then finds entries by IP address
 * or pipeline. init builds the path under "etc", parses it through ServerManager and reads the id,
 * ip, name, layer and pipeline attributes of each child of the Sorters element. Any exception
 * stops the loop and is logged: entries read before it stay, and later ones are skipped. init adds
 * to the map without clearing it.
 */
package com.brameto.server.components;

import com.brameto.server.GlobalParam;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.components.data.CrossSorterInfo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 客户端管理单元
 *
 */
public class SorterManager {
    /**
     * 内部类
     */
    private static class PlcManagerHolder {
        private static final SorterManager INSTANCE = new SorterManager();
    }
    private static final org.apache.log4j.Logger logger = Logger.getLogger(SorterManager.class);
    //客户端列表
    private final ConcurrentHashMap<String, CrossSorterInfo> crossSorters = new ConcurrentHashMap<String, CrossSorterInfo>();
    //填充客户端信息对应的配置文件
    private String configFile;
    private String configFilePath;
    public String getConfigFile() {
        return configFile;
    }
    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }
    public String getConfigFilePath() {
        return configFilePath;
    }
    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    /**
     * 通过内部类持有单例,首次调用时才加载
     * @return
     */
    public static SorterManager getInstance() {
        return PlcManagerHolder.INSTANCE;
    }
    /**
     * 构造函数
     */
    private SorterManager() {
    }
    /**
     * 初始化方法,用来加载xml文件
     *
     * @param _configFile
     */
    public void init(String _configFile) {
        setConfigFile(_configFile);
        // The path is relative to the working directory: "sorters.xml" becomes "etc/sorters.xml"
        // when PATH_SEP is "/".
        setConfigFilePath("etc"+ GlobalParam.PATH_SEP+configFile);
        try{
            Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File(configFilePath));
            Element root = rootDoc.getRootElement();
            // If there is no Sorters element, getChild returns null and the next line throws; the
            // catch logs it and the map stays empty.
            Element rootElement = root.getChild("Sorters");
            List<Element> client = rootElement.getChildren();
            for(Element element:client){
                String id = element.getAttributeValue("id");
                String ip = element.getAttributeValue("ip");
                String machine = element.getAttributeValue("name");
                String layer = element.getAttributeValue("layer");
                String pipeline = element.getAttributeValue("pipeline");
                CrossSorterInfo info = new CrossSorterInfo();
                info.setSorterName(machine);
                info.setSorterAddr(ip);
                // A missing or non-numeric layer attribute makes parseInt throw, which ends
                // loading at this element.
                info.setSorterLayer(Integer.parseInt(layer));
                info.setSorterPipeline(pipeline);
                // A duplicate id replaces the earlier entry, and a missing id (null) makes
                // ConcurrentHashMap throw, ending the load.
                this.crossSorters.put(id, info);
            }
        }
        catch(Exception ex){
            LogUtil.LogError(logger, "Init PLC Clients Manager Error -- Exception : " + ex);
        }
    }
    /**
     * 通过ip地址查找客户端信息
     *
     * @param address
     * @return
     */
    public CrossSorterInfo getCrossSorterByIP(String address) {
        // Linear scan returning the first match in map iteration order, which is unspecified when
        // several sorters share an IP; a null address matches nothing and gives null.
        for(Map.Entry<String, CrossSorterInfo> infoEmpty:crossSorters.entrySet()){
            if(infoEmpty.getValue().getSorterAddr().equals(address)){
                CrossSorterInfo crossSorterInfo =  infoEmpty.getValue();
                return crossSorterInfo;
            }
        }
        return null;
    }
    /**
     * 通过管道查找客户端信息
     *
     * @param pipeline
     * @return
     */
    public CrossSorterInfo getCrossSorterByPipeline(String pipeline) {
        // Same scan as getCrossSorterByIP, comparing the stored pipeline with the argument; no
        // match returns null.
        for(Map.Entry<String, CrossSorterInfo> infoEmpty:crossSorters.entrySet()){
            if(infoEmpty.getValue().getSorterPipeline().equals(pipeline)){
                CrossSorterInfo crossSorterInfo =  infoEmpty.getValue();
                return crossSorterInfo;
            }
        }
        return null;
    }
}
