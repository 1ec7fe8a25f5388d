package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * FTP access to the picture server: the host (serverFtpUrl), user and password come from
 * STOCommonParams. Callers use the public client directly after initFtpClient.
 */
public class FtpUtils {

	private static final Logger logger = Logger.getLogger(FtpUtils.class);

	/**
	 * Replaced by every initFtpClient call, including the one inside RemoveDir.
	 */
	public FTPClient ftpClient;

	/**
	 * Connects and logs in a new client. On failure the error is logged and the client is left as
	 * it is, so the caller's next call on it fails.
	 */
	public void initFtpClient() {
		ftpClient = new FTPClient();
		try {
			ftpClient.connect(STOCommonParams.getInstance().getServerFtpUrl());
			ftpClient.login(STOCommonParams.getInstance().getFtpUser(), STOCommonParams.getInstance().getFtpPwd());
			// The reply code checked here is the one left by login. A failed login is only logged,
			// and the method goes on.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"FtpUtils.initFtpClient: login failed, reply " + ftpClient.getReplyCode(), 2));
			}
			// Passive mode has the client open the data connections for listings and transfers.
			ftpClient.enterLocalPassiveMode();
		} catch (IOException ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"FtpUtils.initFtpClient: Catch an exception [" + ex.getMessage() + "]", 2));
		}
	}

	/**
	 * Deletes the directory with everything below it, on a connection of its own.
	 */
	public void RemoveDir(String path) {
		initFtpClient();
		try {
			removeDirectory(path);
		} catch (IOException ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"FtpUtils.RemoveDir: Catch an exception(DirName:" + path + ") [" + ex.getMessage() + "]", 2));
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException ex) {
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"FtpUtils.RemoveDir: disconnect failed [" + ex.getMessage() + "]", 2));
			}
		}
	}

	/**
	 * Works depth first: files and subdirectories are deleted before the directory itself, because
	 * an FTP directory must be empty to be removed.
	 */
	private void removeDirectory(String path) throws IOException {
		FTPFile[] files = ftpClient.listFiles(path);
		for (FTPFile file : files) {
			String name = file.getName();
			// Skipping these keeps the walk from recursing into the same directory or its parent.
			if (name.equals(".") || name.equals("..")) {
				continue;
			}
			String childPath = path + "/" + name;
			if (file.isDirectory()) {
				removeDirectory(childPath);
			} else {
				ftpClient.deleteFile(childPath);
			}
		}
		ftpClient.removeDirectory(path);
	}
}
