/*
 * Mutable container for one database upload or query job, holding settings such as mode, work
 * number, date and status strings, a list of DBDataInfo rows, and a map from uuid to update id. It
 * implements IRecordData, but getRecordDataName returns null and restoreData does nothing. The
 * list and the map are handed out live, so callers change them in place.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DBDataInfos implements IRecordData {

	private String uploadMode; // 上传方式
	private String workNumber; // 工号
	private Timestamp recordDate; // 登记记录的日期
	private String queryStatus; // 查询或更新操作指示
	private String renewStatus; // 上传状态
	private String uploadType; // 上传方式
	private String webName; // 上传服务器
	private String workNumberUUID; // 上传流水号
	private String renewStatusIds; // 更新状态id
	private String renewTyrCountIds; // 更新外形计数id

	/**
	 * The list is final and starts empty, and there is no setter, so rows are added through the
	 * list that getDataInfoList returns.
	 */
	private final List<DBDataInfo> dataInfoList = new LinkedList<DBDataInfo>();

	// 保存uuid与更新用id对列表(key:uuid,value:更新用id)
	private ConcurrentHashMap<String, String> renewIdList = new ConcurrentHashMap<String, String>();

	public String getUploadMode() {
		return uploadMode;
	}

	public void setUploadMode(String uploadMode) {
		this.uploadMode = uploadMode;
	}

	public String getWorkNumber() {
		return workNumber;
	}

	public void setWorkNumber(String workNumber) {
		this.workNumber = workNumber;
	}

	public Timestamp getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Timestamp recordDate) {
		this.recordDate = recordDate;
	}

	public String getQueryStatus() {
		return queryStatus;
	}

	public void setQueryStatus(String queryStatus) {
		this.queryStatus = queryStatus;
	}

	public String getRenewStatus() {
		return renewStatus;
	}

	public void setRenewStatus(String renewStatus) {
		this.renewStatus = renewStatus;
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public String getWebName() {
		return webName;
	}

	public void setWebName(String webName) {
		this.webName = webName;
	}

	public String getWorkNumberUUID() {
		return workNumberUUID;
	}

	public void setWorkNumberUUID(String workNumberUUID) {
		this.workNumberUUID = workNumberUUID;
	}

	public String getRenewStatusIds() {
		return renewStatusIds;
	}

	public void setRenewStatusIds(String renewStatusIds) {
		this.renewStatusIds = renewStatusIds;
	}

	public String getRenewTyrCountIds() {
		return renewTyrCountIds;
	}

	public void setRenewTyrCountIds(String renewTyrCountIds) {
		this.renewTyrCountIds = renewTyrCountIds;
	}

	public List<DBDataInfo> getDataInfoList() {
		return dataInfoList;
	}

	// 清空RenewIdList信息队列
	public void clearRenewIdList() {
		renewIdList.clear();
	}

	// 将RenewIdList信息从队列中删除
	public void removeRenewIdList(String key) {
		renewIdList.remove(key);
	}

	// 将RenewIdList信息加入队列中
	public void addRenewIdList(String uuid, String id) {
		// The first id wins: adding ("u1", "5") and then ("u1", "7") leaves "5". A null uuid or id
		// throws.
		if (renewIdList.containsKey(uuid)) {
			return;
		}
		renewIdList.put(uuid, id);
	}

	// 获取RenewIdLis信息
	public ConcurrentHashMap<String, String> getRenewIdList() {
		// Returns the live map, so a caller's edits skip the first-id rule of addRenewIdList.
		return renewIdList;
	}

	@Override
	public String getRecordDataName() {
		return null;
	}

	@Override
	public void restoreData() {
		
	}

}
