/*
 * Describes one sorter: its address, name, pipeline, layer, status, speed, model and several unit
 * counts, plus the Netty channel it is reached over. All fields are plain mutable values with
 * getters and setters and no checks. Numbers default to zero, and the strings and the channel
 * default to null until set.
 */
package com.brameto.server.components.data;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class CrossSorterInfo {
    protected final static Logger logger = Logger.getLogger(CrossSorterInfo.class);

    private String sorterAddr;
    private String sorterName;
    private String sorterPipeline;
    private int sorterLayer;
    private int sorterStatus;
    private double sorterSpeed;
    /**
     * A double like sorterSpeed, unlike the int counts that follow.
     */
    private double sorterModel;
    private int platNum;
    private int carNum;
    private int slotNum;
    private int obrNum;
    private int grayScanNum;

    /**
     * A Netty 3 Channel held by reference; this class never opens, closes or checks it, so whoever
     * sets it manages its lifecycle, and a closed channel stays here until it is replaced.
     */
    private Channel sorterChannel;

    public String getSorterAddr() {
        return sorterAddr;
    }

    public void setSorterAddr(String sorterAddr) {
        this.sorterAddr = sorterAddr;
    }

    public String getSorterName() {
        return sorterName;
    }

    public void setSorterName(String sorterName) {
        this.sorterName = sorterName;
    }

    public String getSorterPipeline() {
        return sorterPipeline;
    }

    public void setSorterPipeline(String sorterPipeline) {
        this.sorterPipeline = sorterPipeline;
    }

    public int getSorterLayer() {
        return sorterLayer;
    }

    public void setSorterLayer(int sorterLayer) {
        this.sorterLayer = sorterLayer;
    }

    public int getSorterStatus() {
        return sorterStatus;
    }

    public void setSorterStatus(int sorterStatus) {
        this.sorterStatus = sorterStatus;
    }

    public double getSorterSpeed() {
        return sorterSpeed;
    }

    public void setSorterSpeed(double sorterSpeed) {
        this.sorterSpeed = sorterSpeed;
    }

    public double getSorterModel() {
        return sorterModel;
    }

    public void setSorterModel(double sorterModel) {
        this.sorterModel = sorterModel;
    }

    public int getPlatNum() {
        return platNum;
    }

    public void setPlatNum(int platNum) {
        this.platNum = platNum;
    }

    public int getCarNum() {
        return carNum;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public void setSlotNum(int slotNum) {
        this.slotNum = slotNum;
    }

    public int getObrNum() {
        return obrNum;
    }

    public void setObrNum(int obrNum) {
        this.obrNum = obrNum;
    }

    public int getGrayScanNum() {
        return grayScanNum;
    }

    public void setGrayScanNum(int grayScanNum) {
        this.grayScanNum = grayScanNum;
    }

    public Channel getSorterChannel() {
        return sorterChannel;
    }

    /**
     * Replaces the reference without closing the previous channel.
     */
    public void setSorterChannel(Channel sorterChannel) {
        this.sorterChannel = sorterChannel;
    }


}
