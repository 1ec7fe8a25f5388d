/*
 * Drives one network label printer over a fresh TCP connection per call: each call connects,
 * writes the status query that PrinterManager holds for the configured printer type, and reads one
 * reply. sendSessionPackInfo writes the print content only if that reply reports a ready state,
 * then queries status again on the same socket and broadcasts the pack's details as JSON.
 * sendSessionStatus decodes the reply into the shared isError flag and fans a one-byte status code
 * out as a fixed frame to every frame channel and as JSON to every JSON channel. init must run
 * before offerPackInfoToPrint, because it creates the PrinterPackTask that queues packs. The two
 * socket methods are synchronized on the instance, so a printer never has two of these connections
 * open at once.
 */
package com.brameto.server.printers;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.data.PackInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * Holds one printer's address and its last decoded state; isError is an AtomicBoolean so
 * isErrorStatus can read it without waiting on the monitor held by a socket call in progress.
 */
public class PrinterClient {
	protected static final Logger logger = Logger.getLogger(PrinterClient.class);
	/**
	 * Result codes of sendSessionPackInfo and checkPrintStatus; sendSessionPackInfo can also
	 * return -1, which is none of these.
	 */
	public static final int PRINTER_SEND_SUCCESS_STATUS =  0;
	public static final int PRINTER_ERROR_STATUS =  1;
	public static final int PRINTER_SOCKET_EXCEPT_STATUS =  2;
	/**
	 * A status reply must be exactly this many bytes to be parsed; any other count from the read
	 * is treated as PRINTER_ERROR_STATUS (send path) or ignored (status poll).
	 */
	private static final int TOSHIBA_PRINTER_STATUS_BUFFER_LEN = 13;
	private static final int ZEBRA_PRINTER_STATUS_BUFFER_LEN = 144;
	/**
	 * Used both as the connect timeout and, through setSoTimeout, as the read timeout, so a
	 * printer that has not answered the status query within 1000 ms makes read throw and the call
	 * reports a socket failure.
	 */
	private static final int SOCKET_CONN_TIMEOUT = 1000;
	private static final int SOCKET_READ_TIMEOUT = 1000;
	/**
	 * Hints applied to each socket in SocketConnect before it connects.
	 */
	private static final int SOCKET_RECV_BUFFER_SIZE = 1024;
	private static final int SOCKET_SEND_BUFFER_SIZE = 1024*8;
	private final String id;
	private final String serverHost;
	/**
	 * Written only by the status handlers and setErrorStatus; the print path in
	 * sendSessionPackInfo reads printer state but never changes this flag.
	 */
	private final AtomicBoolean isError = new AtomicBoolean(false);
	private final int serverPort;
	/**
	 * Stays null until init runs, so offerPackInfoToPrint with a non-null pack before init throws
	 * NullPointerException.
	 */
	private PrinterPackTask packTask;

	public PrinterClient(String id, String host, int port) {
		this.id = id;
		this.serverHost = host;
		this.serverPort = port;
	}
	
	 public String getId() {
		return id;
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}
	
	 /**
	  * Creates and starts the queueing task, handing it this client; call once before any pack is
	  * offered.
	  */
	 public void init() {
			packTask = new PrinterPackTask(this, this.id);
			packTask.start();
	    }
		
	 /**
	  * Reports the state from the most recent status decode, false until one has marked an error.
	  */
	 public boolean isErrorStatus()
	 {
			return isError.get();
	 }
	 
	 /**
	  * A null pack is rejected here without touching the task; otherwise the result is whatever
	  * the task's queue returns.
	  */
	 public Boolean offerPackInfoToPrint(PackInfo packInfo){
		 if(packInfo == null){
			 return false;
		 }
		 return packTask.offerPackInfo(packInfo);
	 }
	 
	 /**
	  * Connects, queries status, and writes content only when the printer reports ready; returns 0
	  * when the follow-up status check passes, 1 for a bad or non-ready reply, 2 for connect, read
	  * or parse failures, and -1 when the printer type matches no case.
	  */
	 public synchronized int sendSessionPackInfo(byte[] content, PackInfo packInfo) {
			int ret = -1;
			Socket clientSocket = null;
			DataOutputStream out = null;
		 
			try {
				clientSocket = new Socket();
				// SocketConnect returns 0 on success and PRINTER_SOCKET_EXCEPT_STATUS on any
				// failure, so nonzero here means no connection was made.
				int SocketStatus = SocketConnect(clientSocket);
				if(SocketStatus != 0){
					return PRINTER_SOCKET_EXCEPT_STATUS;
				}else{
					if (clientSocket.isConnected() && !clientSocket.isClosed()) {
						out = new DataOutputStream(clientSocket.getOutputStream());
						int retSize = -1;
						// Read on every call from the PrinterManager singleton, so the switch
						// follows the current setting; a type string matching neither case writes
						// nothing and leaves ret at -1.
						String PrinterType = PrinterManager.getInstance().getPrinterType();
						switch (PrinterType) {
						case "Toshiba":	
							byte[] cmdToshibaBuf = PrinterManager.getInstance().TOSHIBA_PRINTER_STATUS_CMD;
							out.write(cmdToshibaBuf);
							out.flush();

							// Buffer is larger than the expected 13 bytes so that an overlong
							// reply shows up as a larger count and is rejected, rather than being
							// cut to 13 and accepted.
							byte[] toshibaBuffer = new byte[200];
							retSize = clientSocket.getInputStream().read(toshibaBuffer);

							if (retSize == -1) {
								return PRINTER_SOCKET_EXCEPT_STATUS;
							} else {
								if (retSize != TOSHIBA_PRINTER_STATUS_BUFFER_LEN){
									return PRINTER_ERROR_STATUS;
								} else {
									byte[] receivedBuf = new byte[retSize];
									System.arraycopy(toshibaBuffer, 0, receivedBuf, 0, retSize);
									// Bytes 2 and 3 are compared with ASCII digits; the content
									// goes out only for the pairs "00" and "02", so for example a
									// reply whose bytes 2 and 3 are '0','1' returns
									// PRINTER_ERROR_STATUS with nothing printed.
									if ((receivedBuf[2] == '0') && ((receivedBuf[3] == '0') || (receivedBuf[3] == '2')))
									{
										LogUtil.LogDebug(logger, "[PrinterClient.sendSessionPackInfo] Send To Printer PackID : [" +packInfo.getId() +"]");
										out.write(content);
										out.flush();

										// Connected clients are told about the pack on the "00"
										// and "02" paths, and this happens whatever checkPrintStatus
										// returns.
										ret = checkPrintStatus(clientSocket,out);
										
								        // send new task to client.
								        sendPrintPackInfoToClient(packInfo);
									} else {
										ret = PRINTER_ERROR_STATUS;
									}
								}
							}
							break;
						case "Zebra":
							byte[] cmdZebraBuf = PrinterManager.getInstance().ZEBRA_PRINTER_STATUS_CMD;
							out.write(cmdZebraBuf);
							out.flush();

							byte[] zebraBuffer = new byte[200];
							retSize = clientSocket.getInputStream().read(zebraBuffer);

							if (retSize == -1) {
								return PRINTER_SOCKET_EXCEPT_STATUS;
							} else{
								if(retSize != ZEBRA_PRINTER_STATUS_BUFFER_LEN){
									return PRINTER_ERROR_STATUS;
								} else {
									// Drops the first and last byte of the 144 read, keeping the
									// 142 bytes from index 1; sendSessionStatus and
									// checkPrintStatus trim the same way, so all three parse one
									// layout.
									byte[] receivedZebraBuf = new byte[retSize-2];
									System.arraycopy(zebraBuffer, 1, receivedZebraBuf, 0, retSize-2);
									
									String zebraMsg = new String(receivedZebraBuf, "UTF-8");
								
									// The decision is character 7 of the fourth CRLF-separated
									// line with spaces removed; a reply with fewer than four lines
									// or a shorter line throws here and ends in the catch as
									// PRINTER_SOCKET_EXCEPT_STATUS.
									String[] zebraMsgList = zebraMsg.split("\r\n");
									String printerStatus = zebraMsgList[3].replaceAll(" ", "");
									String Status = String.valueOf(printerStatus.charAt(7));
									
									// Only "0" lets the content be written; any other character
									// returns error status without printing.
									if(Status.equals("0"))
									{	
										LogUtil.LogDebug(logger, "[PrinterClient.sendSessionPackInfo] Send To Printer PackID : [" +packInfo.getId() +"]");
										out.write(content);
										out.flush();
										
										ret = checkPrintStatus(clientSocket,out);
										
										// send new task to client.
								        sendPrintPackInfoToClient(packInfo);
									}
									else{
										ret = PRINTER_ERROR_STATUS;
									}
								}
							}
							break;
						default:
							break;
						}
							
					}
				}
			} catch (Exception ex) {
				// Any exception, including a read timeout, maps to socket failure and is logged;
				// the pack may or may not have been written, depending on where it was thrown.
				ret = PRINTER_SOCKET_EXCEPT_STATUS;
				LogUtil.LogError(logger, "[PrinterClient.sendSessionPackInfo] Error ["+ ex.getMessage() + "]");
			} finally {
				// The socket is closed before the stream, and a failure in either close replaces
				// whatever result was computed with -1.
				if(clientSocket != null){
					try{
						clientSocket.close();
					} catch (IOException IOex){
						ret = -1;
					}	
				}
				
				if (out != null) {
					try {
						out.close();
					} catch (IOException IOex) {
						ret = -1;
					}
				}
			}
			return ret;
		}

	 /**
	  * Polls status and pushes the decoded result to the PLC and JSON channels; it returns
	  * nothing, only logs errors, and leaves isError unchanged when the connection fails or the
	  * reply length is not the expected one.
	  */
	 public synchronized void sendSessionStatus() {
			Socket clientSocket = null;
			DataOutputStream out = null;
			
			try {
				clientSocket = new Socket();
				int SocketStatus = SocketConnect(clientSocket);
				if(SocketStatus == 0){
					if (clientSocket.isConnected() && !clientSocket.isClosed()) {
						out = new DataOutputStream(clientSocket.getOutputStream());
						// 13 + 187 = 200 bytes, the same buffer size the send path uses, so
						// overlong replies are again seen and skipped.
						byte[] buffer = new byte[TOSHIBA_PRINTER_STATUS_BUFFER_LEN+187];
						
						String PrinterType = PrinterManager.getInstance().getPrinterType();
						switch (PrinterType) {
						case "Toshiba":	
							byte[] cmdToshibaBuf = PrinterManager.getInstance().TOSHIBA_PRINTER_STATUS_CMD;
							out.write(cmdToshibaBuf);
							out.flush();						
							
							// A reply of any length other than 13 is silently dropped: no handler
							// runs and no channel is notified.
							int retSize = clientSocket.getInputStream().read(buffer);
							
							if (retSize != -1) {
								if (retSize == TOSHIBA_PRINTER_STATUS_BUFFER_LEN) {
									byte[] receivedBuf = new byte[retSize];
									System.arraycopy(buffer, 0, receivedBuf, 0, retSize);
									handleToshibaPrinterStatus(receivedBuf);
								}
							}
							break;
						case "Zebra":
							byte[] cmdZebraBuf = PrinterManager.getInstance().ZEBRA_PRINTER_STATUS_CMD;
							out.write(cmdZebraBuf);
							out.flush();
							
							int retZebraSize = clientSocket.getInputStream().read(buffer);
								
							if (retZebraSize != -1) {
								if (retZebraSize == ZEBRA_PRINTER_STATUS_BUFFER_LEN) {
									// Same one-byte trim at each end as the send path, so
									// handleZebraPrinterStatus sees the line layout it indexes
									// into.
									byte[] receivedBuf = new byte[retZebraSize-2];
									System.arraycopy(buffer, 1, receivedBuf, 0, retZebraSize-2);
									handleZebraPrinterStatus(receivedBuf);
								}
							}							
							break;
						default:
							// Unlike the send path, an unknown type is logged here.
							LogUtil.LogDebug(logger, "[PrinterClient.sendSessionStatus] Not Found PrinterType");
							break;
						}
					}
				}
			} catch (Exception ex) {
				LogUtil.LogError(logger, "[PrinterClient.sendSessionStatus] Read From ["+ serverHost + "] Error: [" + ex.getMessage() + "]");
			} finally {
				if(clientSocket != null){
					try{
						clientSocket.close();
					} catch (IOException e){
						
					}
					
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						
					}
				}
			}
		}
	 
	 /**
	  * Sets socket options and connects within the timeout; every exception is caught and logged,
	  * so despite the throws clause the caller only sees 0 or PRINTER_SOCKET_EXCEPT_STATUS. Being
	  * synchronized on the same instance as its callers is harmless, since the monitor is
	  * reentrant.
	  */
	 private synchronized int SocketConnect(Socket clientSocket) throws IOException 
		{
			int ret = -1;

		    try { 
		    	// Options are set before connect so they apply from the first byte exchanged.
		    	clientSocket.setSoTimeout(SOCKET_CONN_TIMEOUT);
				clientSocket.setTcpNoDelay(true);
				clientSocket.setSendBufferSize(SOCKET_SEND_BUFFER_SIZE);
				clientSocket.setReceiveBufferSize(SOCKET_RECV_BUFFER_SIZE);
				SocketAddress socketAddress = new InetSocketAddress(serverHost,serverPort);
				clientSocket.connect(socketAddress, SOCKET_CONN_TIMEOUT);
				ret = 0 ;
			}
		    catch(Exception e)
		    {
		    	LogUtil.LogError(logger, " [PrinterClient.SocketConnect] Printer IP : [" + serverHost +"] Connect Faild");
		    	ret = PRINTER_SOCKET_EXCEPT_STATUS;
		    }
			return ret;
		    
		}
	 
	 /**
	  * Lets other code mark the printer as failed or recovered; the status handlers overwrite the
	  * value on the next successful poll.
	  */
	 public void setErrorStatus(Boolean error)
	 {
		 isError.set(error);
	 }
	 
	 /**
	  * Reuses the socket and stream still open after the content was written and queries status
	  * once more, giving the final result of sendSessionPackInfo; exceptions map to
	  * PRINTER_SOCKET_EXCEPT_STATUS without logging, and an unmatched printer type leaves -1.
	  */
	 private int checkPrintStatus(Socket clientSocket, DataOutputStream out) {
			int ret = -1;
			
			try {
				byte[] buffer = new byte[200];
				
				String PrinterType = PrinterManager.getInstance().getPrinterType();
				switch (PrinterType) {
				case "Toshiba":
					byte[] cmdToshibaBuf = PrinterManager.getInstance().TOSHIBA_PRINTER_STATUS_CMD;
					out.write(cmdToshibaBuf);
					out.flush();							
					
					int retSize = clientSocket.getInputStream().read(buffer);
					if (retSize == -1) {
						ret = PRINTER_SOCKET_EXCEPT_STATUS ;
					} else {
						if (retSize != TOSHIBA_PRINTER_STATUS_BUFFER_LEN) {
							ret = PRINTER_ERROR_STATUS ;

						} else {
							byte[] receivedBuf = new byte[retSize];
							System.arraycopy(buffer, 0, receivedBuf, 0, retSize);
							// The same two pairs that allowed the write count as success
							// afterwards; every other pair, for example "01", yields
							// PRINTER_ERROR_STATUS even though the content was already sent.
							if ((receivedBuf[2] == '0') && (receivedBuf[3] == '0')) {
								ret = PRINTER_SEND_SUCCESS_STATUS ;

							} else if ((receivedBuf[2] == '0') && (receivedBuf[3] == '2')) {
								ret = PRINTER_SEND_SUCCESS_STATUS ;

							} else {
								ret = PRINTER_ERROR_STATUS ;

							}
						}
					}
					break;
				case "Zebra":
					byte[] cmdZebraBuf = PrinterManager.getInstance().ZEBRA_PRINTER_STATUS_CMD;
					out.write(cmdZebraBuf);
					out.flush();
					
					byte[] zebraBuffer = new byte[200];
					int retZebraSize = clientSocket.getInputStream().read(zebraBuffer);

					if (retZebraSize == -1) {
						ret = PRINTER_SOCKET_EXCEPT_STATUS ;
					} else {
						if (retZebraSize != ZEBRA_PRINTER_STATUS_BUFFER_LEN) {
							ret = PRINTER_ERROR_STATUS ;
						} else {
							// Same trim and the same test of character 7 of the fourth line as in
							// sendSessionPackInfo.
							byte[] receivedZebraBuf = new byte[retZebraSize-2];
							System.arraycopy(zebraBuffer, 1, receivedZebraBuf, 0, retZebraSize-2);
							
							String zebraMsg = new String(receivedZebraBuf, "UTF-8");
						
							String[] zebraMsgList = zebraMsg.split("\r\n");
							String printerStatus = zebraMsgList[3].replaceAll(" ", "");
							String Status = String.valueOf(printerStatus.charAt(7));
							
							if(Status.equals("0"))
							{	
								ret = PRINTER_SEND_SUCCESS_STATUS ;
							}
							else{
								ret = PRINTER_ERROR_STATUS ;
							}
						}
					}
					break;
				default:
					break;
				}
			
				} catch (Exception ex) {
					ret = PRINTER_SOCKET_EXCEPT_STATUS;
				}
			
			return ret;
		}
	 
	 /**
	  * Character 7 equal to "0" clears the flag and sends PLC code 0x01 with no JSON message;
	  * otherwise the flag is set and characters 22 then 23 of the same stripped line are checked
	  * in a fixed order, the first match deciding the codes.
	  */
	 private void handleZebraPrinterStatus(byte[] realContent)
		{
			try 
			{
				String zebraMsg = new String(realContent, "UTF-8");
				String[] zebraMsgList = zebraMsg.split("\r\n");
				String printerStatus = zebraMsgList[3].replaceAll(" ", "");
				String Status = String.valueOf(printerStatus.charAt(7));
				if(Status.equals("0"))
				{
					setErrorStatus(false);
					sendPrinterStatusToPLC(0x01);
				}
				else{
					setErrorStatus(true);
					// A line shorter than 24 characters throws here after isError has already been
					// set, so the flag stays true while neither the PLC nor the JSON channels hear
					// anything; the exception is only logged.
					String PrintHeadStatus = String.valueOf(printerStatus.charAt(22));
					String errStatus = String.valueOf(printerStatus.charAt(23));
					
					// Character 22 is checked before character 23, so when character 22 is "8" and
					// character 23 is "4" only the "Print Head Check ERR!" message is sent.
					if(PrintHeadStatus.equals("8"))
					{
						sendPrinterStatusToPLC(0x11);
						sendPrinterStatusToClient(0x11, "Print Head Check ERR!");
						printerStatusLog("Print Head Check ERR!");
					}
					else if(PrintHeadStatus.equals("4"))
					{
						sendPrinterStatusToPLC(0x11);
						sendPrinterStatusToClient(0x11, "Print Head Damage!");
						printerStatusLog("Print Head Damage!");
					}
					else if(PrintHeadStatus.equals("2"))
					{
						sendPrinterStatusToPLC(0x11);
						sendPrinterStatusToClient(0x11, "Motor Over Temperature!");
						printerStatusLog("Motor Over Temperature!");
					}
					else if(PrintHeadStatus.equals("1"))
					{
						sendPrinterStatusToPLC(0x11);
						sendPrinterStatusToClient(0x11, "Printhead Over Temperature!");
						printerStatusLog("Print Head Over Temperature!");
					}
					else if(errStatus.equals("8"))
					{
						sendPrinterStatusToPLC(0x0C);
						sendPrinterStatusToClient(0x0C, "Cutter Fault!");
						printerStatusLog("Cutter Fault!");
					}
					else if(errStatus.equals("4"))
					{
						sendPrinterStatusToPLC(0x0F);
						sendPrinterStatusToClient(0x0F, "Head Open!");
						printerStatusLog("Head Open!");
					}
					else if(errStatus.equals("2"))
					{
						sendPrinterStatusToPLC(0x11);
						sendPrinterStatusToClient(0x11, "Ribbon Out!");
						printerStatusLog("Ribbon Out!");
					}
					else if(errStatus.equals("1"))
					{
						sendPrinterStatusToPLC(0x11);
						sendPrinterStatusToClient(0x11, "Media Out !");
						printerStatusLog("Media Out !");
					}
					else
					{
						// A non-ready state with no known character in either position sends 0x63
						// and writes no status log line.
						sendPrinterStatusToPLC(0x63);
						sendPrinterStatusToClient(0x63, "UNKNOWN ERROR");
					}
				}
					
			} 
			catch (Exception ex) 
			{
				LogUtil.LogError(logger, "Printer IP : [" + this.serverHost +"] error : " +  ex.toString());
			}
		}
	 /**
	  * Decodes bytes 2 and 3 as a pair of ASCII digits: only "00" and "02" clear isError, and
	  * every other pair, listed or not, sets it. Every branch sends a PLC code, every branch
	  * except "00" also sends JSON, and only some write a status log line.
	  */
	 private void handleToshibaPrinterStatus(byte[] realContent)
		{
			try 
			{
				if ((realContent[2] == '0') && (realContent[3] == '0')) {
					isError.set(false);
					sendPrinterStatusToPLC(0x01);
				} else if ((realContent[2] == '0') && (realContent[3] == '1')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x02);
					sendPrinterStatusToClient(0x02, "HEAD OPEN ON LINE MODE");
					printerStatusLog("HEAD OPEN ON LINE MODE");
				} else if ((realContent[2] == '0') && (realContent[3] == '2')) {
					isError.set(false);
					sendPrinterStatusToPLC(0x03);
					sendPrinterStatusToClient(0x03, "IN OPERATION");
					printerStatusLog("IN OPERATION");
				} else if ((realContent[2] == '0') && (realContent[3] == '4')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x04);
					sendPrinterStatusToClient(0x04, "PAUSE");
					printerStatusLog("PAUSE");
				} else if ((realContent[2] == '0') && (realContent[3] == '5')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x05);
					sendPrinterStatusToClient(0x05, "LABLE WAITTING TO STRIPPED");
				} else if ((realContent[2] == '1') && (realContent[3] == '1')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x0B);
					sendPrinterStatusToClient(0x0B, "PAPAER JAM");
					printerStatusLog("PAPER JAM");
				} else if ((realContent[2] == '1') && (realContent[3] == '2')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x0C);
					sendPrinterStatusToClient(0x0C, "CUTTER ERROR");
				} else if ((realContent[2] == '1') && (realContent[3] == '3')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x0D);
					sendPrinterStatusToClient(0x0D, "NO PAPER");
					printerStatusLog("NO PAPER");
				} else if ((realContent[2] == '1') && (realContent[3] == '5')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x0F);
					sendPrinterStatusToClient(0x0F, "HEAD OPEN");
				} else if ((realContent[2] == '1') && (realContent[3] == '7')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x11);
					sendPrinterStatusToClient(0x11, "HEAD ERROR");
				} else if ((realContent[2] == '1') && (realContent[3] == '8')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x12);
					sendPrinterStatusToClient(0x12, "EXCESS HEAD TEMP");
				} else if ((realContent[2] == '2') && (realContent[3] == '1')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x15);
					sendPrinterStatusToClient(0x15, "RIBBON ERROR");
				} else if ((realContent[2] == '2') && (realContent[3] == '4')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x18);
					sendPrinterStatusToClient(0x18, "COVER OPEN");
				} else if ((realContent[2] == '5') && (realContent[3] == '0')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x32);
					sendPrinterStatusToClient(0x32, "FLASH WRITE ERROR");
				} else if ((realContent[2] == '5') && (realContent[3] == '1')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x33);
					sendPrinterStatusToClient(0x33, "FORMAT ERROR");
				} else if ((realContent[2] == '5') && (realContent[3] == '4')) {
					isError.set(true);
					sendPrinterStatusToPLC(0x36);
					sendPrinterStatusToClient(0x36, "FLASH CARD FULL");
				} else {
					isError.set(true);
					sendPrinterStatusToPLC(0x63);
					sendPrinterStatusToClient(0x63, "UNKNOWN ERROR");
				}
			} 
			catch (Exception ex) 
			{
				LogUtil.LogError(logger, "Printer IP : [" + this.serverHost +"] error : " +  ex.toString());
			}
		}
	 
	 /**
	  * Logged at error level for every state passed in, including non-error ones such as "IN
	  * OPERATION".
	  */
	 private void printerStatusLog(String content) {
	        LogUtil.LogError(logger, "Printer Status : [" +content + "] Printer IP : [" + this.serverHost + "]");
	 }
	 
	 /**
	  * Clears the task's last pack before re-queueing it, so running this again does not queue the
	  * same pack twice; a null last pack queues nothing.
	  */
	 private void reOfferLastPackInfo(){
			PackInfo packInfo = packTask.getLastPackInfo();
			packTask.setLastPackInfo(null);
			if(packInfo != null){
				offerPackInfoToPrint(packInfo);
			}
		}
	 
	 /**
	  * Builds a PrinterStatus JSON message and commits the same bytes to every channel
	  * JsonChannelManager lists; with no channels nothing is sent. getBytes uses the platform
	  * default charset.
	  */
	 private void sendPrinterStatusToClient(int status,String desc){
	    	
	    	JSONObject printerStatusObj = new JSONObject();
	    	printerStatusObj.put("ServiceName", "PrinterStatus");
	    	printerStatusObj.put("printerAddress", this.serverHost);
	    	printerStatusObj.put("printerStatusValue", status);
	    	printerStatusObj.put("printerStatusDesc",desc);
	    	
	    	String content = printerStatusObj.toString();
	    	
	    	Channel jsonChannelList[] = JsonChannelManager.getInstance().getChannelList();
			for(Channel ch : jsonChannelList){
				JsonChannelManager.getInstance().commitResponse(ch, content.getBytes(), false);
			}
	 }
	 
	 /**
	  * Builds a 10-byte frame: header at 0–1, the 0xFF command byte at 2, the four IP bytes at
	  * 3–6, the status at 7 and the ender at 8–9. For example, status 0x0C with host bytes a.b.c.d
	  * gives header, FF, a, b, c, d, 0C, ender. The cast keeps only the low 8 bits of status.
	  */
	 private void sendPrinterStatusToPLC(int status){	    
	    	
	    	final int ipLen = 4;
	    	final int headLen = 2;
	    	final int cmdLen = 1;
	    	final int statusLen = 1;
	    	final int endLen = 2;
	    	// 2 + 1 + 4 + 1 + 2 = 10.
	    	final int packLen = headLen + cmdLen + ipLen + statusLen + endLen;
			byte[] result = new byte[packLen];
			byte cmdVal = (byte) 0xFF;
			byte[] cmdBuf = { cmdVal };
			byte[] ipBuffer = PrinterManager.getInstance().createIPBuffer(serverHost);
			byte[] statusBuf = { (byte)status };
			
			int currLen = 0;
			
	        // If createIPBuffer cannot produce bytes for the host, no frame is sent to any
	        // channel.
	        if(ipBuffer == null){
	            return ;
	        }
			System.arraycopy(CommonDefines.REPLY_HEADER, 0, result, currLen, headLen);
			currLen += headLen;
			System.arraycopy(cmdBuf, 0, result, currLen, cmdLen);
			currLen += cmdLen;
			// Copies exactly four bytes, so createIPBuffer must return at least four.
			System.arraycopy(ipBuffer, 0, result, currLen, ipLen);
			currLen += ipLen;
			System.arraycopy(statusBuf, 0, result, currLen, statusLen);
			currLen += statusLen;
			System.arraycopy(CommonDefines.REPLY_ENDER, 0, result, currLen, endLen);
			currLen += endLen;
		
			// The one result array is committed to every frame channel in turn.
			Channel frameChannelList[] = FrameChannelManager.getInstance().getChannelList();
			for(Channel ch : frameChannelList){
				FrameChannelManager.getInstance().commitResponse(ch, result, false);
			}
	    }
	 
	 /**
	  * Sent only after a Toshiba "00" or "02" or Zebra-ready print, to every JSON channel. packInfo must
	  * not be null here.
	  */
	 private void sendPrintPackInfoToClient(PackInfo packInfo){
	    	
	    	JSONObject printPackInfoObj = new JSONObject();
	    	printPackInfoObj.put("ServiceName", "PrintPackInfo");
	    	printPackInfoObj.put("printerAddress", this.serverHost);
	    	printPackInfoObj.put("packId", packInfo.getId());
	    	printPackInfoObj.put("packCode", packInfo.getBarcode());
	    	printPackInfoObj.put("receiveSiteCode",packInfo.getReceiveSiteCode());
	    	printPackInfoObj.put("slotId",packInfo.getSlotId());
	    	printPackInfoObj.put("packCount", packInfo.getPackCounts());
	    	
	    	String content = printPackInfoObj.toString();
	    	
	    	Channel jsonChannelList[] = JsonChannelManager.getInstance().getChannelList();
			for(Channel ch : jsonChannelList){
				JsonChannelManager.getInstance().commitResponse(ch, content.getBytes(), false);
			}
	 }
}
