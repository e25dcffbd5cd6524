/*
 * Keeps a static pool of at most twenty database connections shared by all instances, each slot
 * tracked by a state byte where 1 is taken, 2 released and 0 free or failed. A caller uses
 * makeConnection to claim a slot, works with the public con, then calls removeConnection to mark
 * the slot released; the connection stays open and goes to the next claimer.
 */
package belmebex.core.sms.utils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class MssqlTest implements Serializable {
	private static int maxCon = 20;
	private static int minCon = 1;
	private static int poolsize;
	public static int total = 0;
	private static boolean firstTime = true;
	private static String server = "10.252.2.40:1433";
	private static String username = "dbuser";
	private static String password = "CHANGE_ME";
	private static Connection cons[] = null;
	private static byte consState[] = null;
	public Connection con = null;
	public Statement stmt = null;
	private int currentId = -1;

	/**
	 * Only the first instance allocates the arrays and sets poolsize, so later constructions never
	 * resize the pool.
	 */
	public MssqlTest() {
		if (cons == null) cons = new Connection[maxCon];
		if (consState == null) consState = new byte[maxCon];
		if (firstTime) poolsize = maxCon;
		firstTime = false;
	}

	public boolean createConnection() {
		try {
			System.out.println("Create connection " + total++ + " to MSSQL..");
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
			cons[currentId] = DriverManager.getConnection("jdbc:microsoft:sqlserver://" + server, username, password);
			con = cons[currentId];
			return true;
		} catch (Exception ex) {
			System.out.println("Can not connect to MSSQL: " + ex);
			return false;
		}
	}

	public boolean makeConnection() {
		try {
			int inUse = 0;
			for (int i = 0; i < poolsize; i++) {
				if (consState[i] == 1) inUse++;
			}
			System.out.println("MSSQL: total=" + poolsize + " created:" + total + " inuse:" + inUse);
			int k = 0;
			// Scans from slot 0 upward and takes the first slot whose state is not 1, so low slots
			// are reused first.
			for (int i = 0; i < poolsize; i++) {
				if (consState[i] != 1) {
					k = 1;
					consState[i] = 1;
					if (cons[i] != null) {
						con = cons[i];
						currentId = i;
						return true;
					} else {
						try {
							System.out.println("Create connection " + total++ + " to MSSQL..");
							Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
							cons[i] = DriverManager.getConnection("jdbc:microsoft:sqlserver://" + server, username,
									password);
							con = cons[i];
							currentId = i;
							return true;
						} catch (Exception ex) {
							System.out.println("Can not connect to MSSQL: " + ex);
							// A failed open frees the slot again, and makeConnection returns false
							// instead of trying the next slot.
							consState[i] = 0;
							return false;
						}
					}
				}
			}
			if (k == 0) System.out.println("MSSQL het ket noi toi co so du lieu!");
			return false;
		} catch (Exception ex) {
			System.out.println("Can not connect to MSSQL: " + ex);
			return false;
		}

	}

	public boolean removeConnection() {
		// Does nothing before a slot was claimed, while currentId is still -1.
		if (currentId >= 0 && currentId < consState.length) {
			consState[currentId] = 2;
		}
		return true;
	}
	public static void main(String[] args) {
		byte a[] = new byte[20];
		System.out.println(a[0]);
	}

}
