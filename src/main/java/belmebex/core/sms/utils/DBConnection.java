package belmebex.core.sms.utils;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * DBConnection
 * <p>- A connection and statement on the AS datasource java:/UMSDS</p>
 */
public class DBConnection {
	public Statement stmt = null;
	private Connection con = null;

	public boolean createConnection() {
		try {
			DataSource ds = (DataSource) new InitialContext().lookup("java:/UMSDS");
			con = ds.getConnection();
			stmt = con.createStatement();
			return true;
		} catch (Exception e) {
			System.out.println("Exception in create connection to UMSDS: " + e);
			return false;
		}
	}

	/** Closes the connection; a second call does nothing */
	public void removeConnection() {
		try {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		} catch (Exception e) {
			System.out.println("Exception in remove connection: " + e);
		}
		stmt = null;
		con = null;
	}
}
