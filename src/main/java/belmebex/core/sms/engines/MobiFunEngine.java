/*
 * Handles SMS content requests on its own thread. Each message's command ID is looked up in two
 * Oracle item tables, and if it is found, an adjusted content ID is handed to the bean for
 * delivery to the requester or to a named friend. messageProcessing stores the first message and
 * starts the thread. run then keeps pulling messages from the class manager until it returns null,
 * and finally decrements the manager's thread count. The two-digit ID prefix (11, 12, 13 or 14)
 * picks the service code read from configuration, and every checkId lookup opens a connection
 * through connectDB.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

public class MobiFunEngine extends Thread implements MessageProcessing, Serializable {

	/**
	 * These fields hold working state for the message being handled. They are reused for every
	 * message the thread pulls, so each branch sets the values it reads before using them; id
	 * holds the parsed command ID and then the adjusted content ID.
	 */
	Command command;
	Message msg = null;
	HandlerBean bean = null;
	ProcessingClassManager classManager = null;
	int id = 0;
	int order = 0;
	String handsetType = "";
	String friend_number = "";
	String text = "";

	public MobiFunEngine() {
	}

	/**
	 * Keeps the first message and its collaborators, starts the thread and returns 0 at once
	 * without waiting. A Thread can be started only once, so each instance serves a single call.
	 */
	public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {

		this.msg = msg;
		this.classManager = classManager;
		this.bean = bean;
		start();

		return 0;
	}

	public void run() {
		String sender;
		String receiver;
		// A do-while is used so the message passed to messageProcessing is handled before the
		// manager's queue is polled. Any exception in one message is logged and the loop moves on
		// to the next.
		do {
			try {
				command = new Command(msg.getContent());
				// A handset domain given as the text "null" or as empty gets only the usage reply.
				if (command.getDomain().equalsIgnoreCase("null")
						|| command.getDomain().equalsIgnoreCase("")
						|| command.getDomain() == null) {
					System.out
							.println("Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong> <so may nguoi nhan> de yeu cau hoac gui content cho nguoi khac");
					bean.sendMessage(msg.getReceiver(), msg.getSender(),
							"Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong> <so may nguoi nhan> de yeu cau hoac gui content cho nguoi khac",
							0, msg.getSender());
				} else {
					// The ID must match an access_number in either table, tried without its first
					// two characters and without its first three. For ID "110123" that means
					// "0123" and "123". An ID shorter than three characters throws here, and the
					// outer catch skips the message.
					if (checkId(command.getCommandID().substring(2), 0)
							|| checkId(command.getCommandID().substring(2), 1)
							|| checkId(command.getCommandID().substring(3), 1)
							|| checkId(command.getCommandID().substring(3), 0)) {

						sender = msg.getSender();
						receiver = msg.getReceiver();
						try {
							// The full ID must also parse as an int, because the offsets below are
							// applied to it.
							id = Integer.parseInt(command.getCommandID());
						} catch (Exception ex) {
							System.out
									.println("Exception in get contenet ID: "
											+ ex);
							System.out
									.println("Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>");
							bean.sendMessage(msg.getReceiver(), msg.getSender(),
									"Ma noi dung ban tin khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>",
									0, msg.getSender());
							// In a do-while, continue jumps to the loop condition, so the next
							// queued message is fetched.
							continue;
						}

						// Prefix 11 uses the logoService config entry. Prefixes 12, 13 and 14
						// below follow the same pattern with their own entry and offset.
						if (command.getCommandID().startsWith("11")) {
							// check if not specify handset type
							if (command.getDomain().equalsIgnoreCase("null")
									&& command.getDomain() == null
									&& !command.getValue().equalsIgnoreCase("")) {
								System.out
										.println("Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>");
								bean.sendMessage(msg.getReceiver(), msg.getSender(),
										"Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>",
										0, msg.getSender());
							} else {
								handsetType = command.getDomain();
								if (handsetType.equalsIgnoreCase("")
										|| handsetType == null || handsetType.equalsIgnoreCase("null")) {
									// The default handset starts with N, so it gets the 100000
									// offset.
									handsetType = "N3650";
								}
								if (command.getValue() == null
										|| command.getValue().equalsIgnoreCase("null")
										|| command.getValue().equalsIgnoreCase("")) {
									order = 0;
								} else {
									// Only the first space-separated token of the value is used as
									// the friend's number.
									friend_number = command.getValue().split(
											" ")[0];
									order = 1;
								}

								// The config row is read with fields name,code. Element 1 is the
								// numeric service code, parsed and passed as the first sendMessage
								// argument.
								Vector line = bean.configReader.getLine(
										"service-codes", "logoService",
										"name,code");
								// Replaces the prefix offset with a handset-family offset. ID
								// 110123 becomes 123, then 100123 for handsets starting with N or
								// SA, or 200123 for any other handset.
								id -= 110000;
								if (handsetType.toUpperCase().startsWith("N")
										|| handsetType.toUpperCase().startsWith("SA"))
									id += 100000;
								else
									id += 200000;
								// order 0 sends the content to the requester; order 1 sends it to
								// the friend's number.
								if (order == 0)
									bean.sendMessage(
											Integer.parseInt((String) line.get(1)),
											receiver, sender, id, "", 0, msg.getSender());
								else
									bean.sendMessage(
											Integer.parseInt((String) line.get(1)),
											receiver, friend_number, id, "", 0, msg.getSender());
							}
						} else if (command.getCommandID().startsWith("12")) {
							System.out.println("Lay group logo service");
							if (command.getDomain().equalsIgnoreCase("null")
									&& command.getDomain() == null
									&& !command.getValue().equalsIgnoreCase("")) {
								System.out
										.println("Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>");
								bean.sendMessage(msg.getReceiver(), msg.getSender(),
										"Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>",
										0, msg.getSender());
							} else {
								handsetType = command.getDomain();
								if (handsetType.equalsIgnoreCase("")
										|| handsetType == null || handsetType.equalsIgnoreCase("null")) {
									handsetType = "N3650";
								}

								if (command.getValue() == null
										|| command.getValue().equalsIgnoreCase("null")
										|| command.getValue().equalsIgnoreCase("")) {
									order = 0;
								} else {
									friend_number = command.getValue().split(
											" ")[0];
									order = 1;
								}
								Vector line = bean.configReader.getLine(
										"service-codes", "grouplogoService",
										"name,code");
								// Same mapping for prefix 12: ID 120045 becomes 45, then 100045 or
								// 200045.
								id -= 120000;

								if (handsetType.toUpperCase().startsWith("N")
										|| handsetType.toUpperCase().startsWith("SA"))
									id += 100000;
								else
									id += 200000;
								if (order == 0)
									bean.sendMessage(
											Integer.parseInt((String) line.get(1)),
											receiver, sender, id, "", 0, msg.getSender());
								else
									bean.sendMessage(
											Integer.parseInt((String) line.get(1)),
											receiver, friend_number, id, "", 0, msg.getSender());
							}
						} else if (command.getCommandID().startsWith("13")) {
							if (command.getDomain().equalsIgnoreCase("null")
									&& command.getDomain() == null
									&& !command.getValue().equalsIgnoreCase("")) {
								System.out
										.println("Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>");
								bean.sendMessage(msg.getReceiver(), msg.getSender(),
										"Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>",
										0, msg.getSender());
							} else {
								handsetType = command.getDomain();
								if (handsetType.equalsIgnoreCase("")
										|| handsetType == null
										|| handsetType.equalsIgnoreCase("null")) {
									handsetType = "N3650";
								}

								if (command.getValue() == null
										|| command.getValue().equalsIgnoreCase("null")
										|| command.getValue().equalsIgnoreCase("")) {
									order = 0;
								} else {
									// Pairs of spaces are collapsed to one before the first token
									// is taken as the friend's number.
									friend_number = command
											.getValue()
											.replaceAll("  ", " ")
											.split(" ")[0];
									order = 1;
								}

								Vector line = bean.configReader.getLine(
										"service-codes", "ringtoneService",
										"name,code");
								// Prefix 13 reads the ringtoneService entry and subtracts 130000
								// before the handset offset is added.
								id -= 130000;

								if (handsetType.toUpperCase().startsWith("N")
										|| handsetType.toUpperCase().startsWith("SA"))
									id += 100000;
								else
									id += 200000;
								if (order == 0)
									bean.sendMessage(
											Integer.parseInt((String) line.get(1)),
											receiver, sender, id, "", 0, msg.getSender());
								else
									bean.sendMessage(
											Integer.parseInt((String) line.get(1)),
											receiver, friend_number, id, "", 0, msg.getSender());

							}
						} else if (command.getCommandID().startsWith("14")) {
							if (command.getDomain().equalsIgnoreCase("null")
									&& command.getDomain() == null
									&& !command.getValue().equalsIgnoreCase("")) {
								System.out
										.println("Ma dich vu khong hop le: "
												+ command.getCommandID()
												+ ". Ma lenh phai la ABXXXXX, trong do: AB = 11,12,13,14");
								bean.sendMessage(msg.getReceiver(), msg.getSender(),
										"Ma dich vu khong hop le: "
												+ command.getCommandID()
												+ ". Ma lenh phai la ABXXXXX, trong do: AB = 11,12,13,14.",
										0, msg.getSender());
							} else {
								handsetType = command.getDomain();
								if (handsetType.equalsIgnoreCase("")
										|| handsetType == null
										|| handsetType.equalsIgnoreCase("null")) {
									handsetType = "N3650";
								}

								if (command.getValue().equalsIgnoreCase("null")
										&& command.getValue() == null
										&& command.getValue().equalsIgnoreCase("")) {
									System.out
											.println("Ma noi dung khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>");
									bean.sendMessage(msg.getReceiver(),
											msg.getSender(),
											"Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong><so di dong>",
											0, msg.getSender());
								} else {
									// The first token is the friend's number, and the remaining
									// tokens are rejoined, each followed by a space, as the
									// message text, which is trimmed at send time. Value "0912 hi
									// there" gives friend "0912" and text "hi there". With a
									// single token, the content goes to the sender with no text.
									String[] line = command.getValue().replaceAll("  ", " ").split(
											" ");
									if (line.length > 1) {
										friend_number = line[0];
										text = "";
										for (int i = 1; i < line.length; i++)
											text += line[i] + " ";
									} else {
										friend_number = sender;
										text = "";
									}
									Vector line1 = bean.configReader.getLine(
											"service-codes",
											"picturemessageService",
											"name,code");
									// Prefix 14 reads the picturemessageService entry and
									// subtracts 140000 before the handset offset is added.
									id -= 140000;

									if (handsetType.toUpperCase().startsWith("N")
											|| handsetType.toUpperCase().startsWith("SA"))
										id += 100000;
									else
										id += 200000;
									bean.sendMessage(
											Integer.parseInt((String) line1.get(1)),
											receiver, friend_number, id, text.trim(), 0, msg.getSender());

								}

							}
						}

					} else {
						System.out
								.println("Ma noi dung khong ton tai: "
										+ command.getCommandID()
										+ ". Ma noi dung ABXXXXX phai chinh xac.");
						bean.sendMessage(msg.getReceiver(), msg.getSender(),
								"Ma noi dung khong ton tai: "
										+ command.getCommandID()
										+ ". Ma noi dung  ABXXXXX phai chinh xac. Cam on ban da su dung dich vu.",
								0, msg.getSender());
					}

				}
			} catch (Exception e) {
				System.out.println("Exception in while loop: " + e.getMessage());
			}
		} while ((msg = classManager.getMessage()) != null);

		// Runs once, after the queue returns null, so each finished thread lowers the manager's
		// count by one.
		classManager.decThreadCount();

		System.out.println("Descrease thread of NewSmartDownloadEngine:"
				+ classManager.getThreadCount());
	}

	/**
	 * Returns true when at least one row in the chosen table has the given access_number. A
	 * positive nokia flag selects vms2_item, while zero or a negative flag selects vms2_item1. A
	 * failed connection or query is logged and yields false, so a lookup error looks the same as
	 * an unknown ID.
	 */
	public boolean checkId(String contentId, int nokia) {
		boolean check = false;
		String query_nokia = "select * from vms.vms2_item where access_number=?";
		String query_other = "select * from vms.vms2_item1 where access_number=?";

		int count = 0;
		if (nokia > 0) {
			// try-with-resources closes the statement and the connection after each lookup.
			try (Connection conn = connectDB();
					PreparedStatement statement = conn.prepareStatement(query_nokia)) {
				statement.setString(1, contentId);
				ResultSet rs = statement.executeQuery();
				// Rows are only counted; the result depends only on whether count is nonzero.
				while (rs.next()) {
					count++;
				}
				if (count == 0)
					check = false;
				else
					check = true;

			} catch (Exception e) {
				System.out.println("Error Query NOKIA Database:"
						+ e.getMessage());
			}
		} else {
			try (Connection conn2 = connectDB();
					PreparedStatement statement2 = conn2.prepareStatement(query_other)) {
				statement2.setString(1, contentId);
				ResultSet rs2 = statement2.executeQuery();
				while (rs2.next()) {
					count++;
				}
				if (count == 0)
					check = false;
				else
					check = true;
			} catch (Exception e2) {
				System.out.println("Error Query Database NOT NOKIA access_number"
								+ e2.getMessage());
			}

		}
		return check;
	}

	/**
	 * Builds a new Oracle connection cache on each call from the vmsDB config row, where elements
	 * 1, 2 and 3 are the URL, user and password, and takes one connection from it. On any failure
	 * it logs, sends an apology reply to the current message's sender and returns null, so bean
	 * and msg must already be set.
	 */
	public Connection connectDB() {
		Connection mConnection = null;
		OracleConnectionPoolDataSource ocpds;
		OracleConnectionCacheImpl connCache;
		int M_MAX_LIMIT = 20;
		try {
			ocpds = new OracleConnectionPoolDataSource();
			Vector db = bean.configReader.getLine("paramSettings", "vmsDB", "name,url,user,password");
			ocpds.setURL((String) db.get(1));
			connCache = new OracleConnectionCacheImpl(ocpds);
			connCache.setMaxLimit(M_MAX_LIMIT);
			connCache.setUser((String) db.get(2));
			connCache.setPassword((String) db.get(3));
			mConnection = connCache.getConnection();
			return mConnection;
		} catch (Exception exINIT) {
			System.out.println("Error in init datapool:" + exINIT.getMessage());
			bean.sendMessage(msg.getReceiver(), msg.getSender(),
					"Xin loi, He thong tam thoi ngung hoat dong.", 0, msg
							.getSender());
			return mConnection;
		}
	}

	/**
	 * Manually checks one access_number against vms2_item1 and prints whether it exists.
	 */
	public static void main(String args[]) {
		MobiFunEngine engine = new MobiFunEngine();
		if (engine.checkId("1100", 0))
			System.out.println("Check = true---> co ton tai");
		else
			System.out.println("Check = false ---> khong ton tai");
		System.out.println("OK..");
	}

}
