/*
 * STAND-IN for the old Oracle driver's connection cache: hands on to
 * DriverManager with the data source's URL and the user and password set.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class OracleConnectionCacheImpl {
	private OracleConnectionPoolDataSource dataSource;
	private String user;
	private String password;

	public OracleConnectionCacheImpl(OracleConnectionPoolDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setMaxLimit(int maxLimit) {
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(dataSource.url, user, password);
	}
}
