-- Tables of the 006 program (SimbaServer "Yun-Express 1.3") and the rows its start-up reads.
-- Load with: mysql simba < etc/simba-schema.sql

CREATE TABLE IF NOT EXISTS tt_basic_config (
	basicKey VARCHAR(64) NOT NULL PRIMARY KEY,
	basicValue VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS tt_slot_config (
	slotId VARCHAR(16) NOT NULL PRIMARY KEY,
	chuteCode VARCHAR(64),
	slotDistrict INT DEFAULT 0,
	slotNeedUpload INT DEFAULT 1,
	masterPrinterId VARCHAR(32),
	slavePrinterId VARCHAR(32),
	screenId VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS tt_trash_slots (
	id INT AUTO_INCREMENT PRIMARY KEY,
	typeId INT,
	slotId INT
);

CREATE TABLE IF NOT EXISTS tt_packet_off_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	barcode VARCHAR(128), carId VARCHAR(16), platId VARCHAR(16), plcId VARCHAR(64),
	serverSlots VARCHAR(256), droppedSlot INT, siteCode VARCHAR(64), siteCodeList VARCHAR(256),
	uuid VARCHAR(64), boxCode VARCHAR(64), turnNumber INT, obrNo INT, errorCodeSVR INT DEFAULT 0,
	errorCodePLC INT, scannedTime VARCHAR(32), packetOffTime VARCHAR(32), uploadFlag INT DEFAULT 0,
	uploadNum INT DEFAULT 0, slotDistrict INT, scannedMode VARCHAR(16), scannedPlatType VARCHAR(16),
	layer VARCHAR(16), sortSource INT, errorDesc VARCHAR(256), oriBarcode VARCHAR(256),
	sorterPipeline VARCHAR(32), sortingId VARCHAR(64), parcelCode VARCHAR(64), trayCode VARCHAR(64),
	sortPortCode VARCHAR(256), complementCode VARCHAR(64), depId VARCHAR(64),
	recordTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tt_packet_on_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	barcode VARCHAR(128), platId VARCHAR(16), carId VARCHAR(16), plcId VARCHAR(64), platMode VARCHAR(16),
	scannedMode VARCHAR(16), scannedPlatType VARCHAR(16), workerNo VARCHAR(32), packetOnTime VARCHAR(32),
	recordTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tt_scanned_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	barcode VARCHAR(128), platId VARCHAR(16), platMode VARCHAR(16), workerNo VARCHAR(32),
	scannedMode VARCHAR(16), scannedPlatType VARCHAR(16), scannedTime VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS tt_slot_pack_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	slotId VARCHAR(16), chuteCode VARCHAR(64), boxCode VARCHAR(64), boxType VARCHAR(32),
	receiveSiteCode VARCHAR(64), createTime VARCHAR(32), mailCount INT DEFAULT 0, message VARCHAR(1024),
	categoryText VARCHAR(128), mixBoxTypeText VARCHAR(128), printerMaster VARCHAR(32), printerSlave VARCHAR(32),
	uploadFlag INT DEFAULT 0, uploadNum INT DEFAULT 0, printFlag INT DEFAULT 0,
	recordTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tt_slot_pack_fail (
	id INT AUTO_INCREMENT PRIMARY KEY,
	linceCode VARCHAR(64), slotId VARCHAR(16), chuteCode VARCHAR(64), mailCount INT, recordTime VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS tt_machine_ops_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	workerNo VARCHAR(32), opsType INT, opsDesc VARCHAR(256),
	recordTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tt_box_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	slotId VARCHAR(16), chuteCode VARCHAR(64), boxCode VARCHAR(64), boxType VARCHAR(32),
	receiveSiteCode VARCHAR(64), receiveSiteName VARCHAR(128), createSiteName VARCHAR(128),
	router VARCHAR(256), routerNum VARCHAR(32), categoryText VARCHAR(128), mixBoxTypeText VARCHAR(128),
	batchFlag INT DEFAULT 0, downloadTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS tt_sort_plan_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	planName VARCHAR(128), planId INT, siteName VARCHAR(128), sortMode VARCHAR(32), siteNo VARCHAR(64),
	itemId INT, pkgLableName VARCHAR(128), boxSiteCode VARCHAR(64), currChuteCode VARCHAR(64),
	siteCode VARCHAR(64), subType VARCHAR(32), chuteCode1 VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS tt_printer_config (
	printerId VARCHAR(32) NOT NULL PRIMARY KEY,
	printerIp VARCHAR(64), printerPort INT
);

CREATE TABLE IF NOT EXISTS tt_screen_config (
	screenID VARCHAR(32) NOT NULL PRIMARY KEY,
	IP VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS tt_append_route_num (
	appendInfo VARCHAR(128) NOT NULL PRIMARY KEY,
	routeNum VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS tt_line_info (
	id INT AUTO_INCREMENT PRIMARY KEY,
	lineCode VARCHAR(64), switchTime VARCHAR(32), status VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS tt_sorter_status (
	id INT NOT NULL PRIMARY KEY,
	currentMode VARCHAR(32), sortMode VARCHAR(32), clientStatus INT
);

CREATE TABLE IF NOT EXISTS tt_user (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user VARCHAR(64), pwd VARCHAR(64), status INT
);

-- Rows the start-up reads.
INSERT IGNORE INTO tt_basic_config (basicKey, basicValue) VALUES
	('machineCode', 'M001'),
	('publicKey', 'MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpTtU6fH6bY9cbRQ0MpTg4AYfNSrbvXxHxfpaAYVGFixjR1Fk95ZD/XpLApKTRUQH0+joz7uTeixTdwVWlYBqMdGYVZ30A/d8W9In+hyTSEHaZaG936K3cRVFiR9NVsxiJDNuh9wl1e9+FpPA5pbMb/NS8g8cBgpbzDcJPqIW5IwIDAQAB'),
	('maxTurnNumber', '3'), ('maxScanNumber', '4'), ('clearMode', '0'), ('clearStopCircles', '3'),
	('clearStopTime', '10'), ('noreadWarn', '10'), ('pidaiCheckTime', '5'), ('pidaiInterval', '5'),
	('saveElecTime', '30'), ('sorterSpeed', '2'), ('startWarnTime', '5'), ('localMode', '0'),
	('runStatus', '0'), ('sortMode', 'sorting');

INSERT IGNORE INTO tt_slot_config (slotId, chuteCode, slotDistrict, slotNeedUpload, masterPrinterId, slavePrinterId, screenId) VALUES
	('1', 'C001', 1, 1, 'P1', 'P1', '1'), ('2', 'C002', 1, 1, 'P1', 'P1', '1'),
	('3', 'C003', 1, 1, 'P1', 'P1', '1'), ('4', 'C004', 1, 1, 'P1', 'P1', '1'),
	('5', 'C005', 1, 1, 'P1', 'P1', '1'), ('6', 'C006', 2, 1, 'P1', 'P1', '1'),
	('7', 'C007', 2, 1, 'P1', 'P1', '1'), ('8', 'C008', 2, 1, 'P1', 'P1', '1'),
	('9', 'C009', 2, 1, 'P1', 'P1', '1'), ('10', 'C010', 2, 1, 'P1', 'P1', '1'),
	('18', 'T018', 3, 0, 'P1', 'P1', '1'), ('19', 'T019', 3, 0, 'P1', 'P1', '1'),
	('20', 'T020', 3, 0, 'P1', 'P1', '1');

INSERT INTO tt_trash_slots (typeId, slotId)
	SELECT t.typeId, t.slotId FROM (SELECT 2 AS typeId, 18 AS slotId UNION ALL SELECT 3, 19 UNION ALL SELECT 7, 20) t
	WHERE NOT EXISTS (SELECT 1 FROM tt_trash_slots);

INSERT IGNORE INTO tt_printer_config (printerId, printerIp, printerPort) VALUES ('P1', '127.0.0.1', 9100);
INSERT IGNORE INTO tt_screen_config (screenID, IP) VALUES ('1', '127.0.0.1:9091');
INSERT IGNORE INTO tt_sorter_status (id, currentMode, sortMode, clientStatus) VALUES (1, 'Online', 'sorting', 0);
INSERT INTO tt_user (user, pwd, status) SELECT 'simba', 'simba', 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM tt_user);
