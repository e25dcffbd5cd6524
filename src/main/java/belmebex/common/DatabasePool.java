package belmebex.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DatabasePool
 * <p>- Hands out connections to the database of a connection string</p>
 */
public class DatabasePool {
  private String connectionString;
  private String user;
  private String password;

  public DatabasePool(String connectionString, String user, String password) {
    this.connectionString = connectionString;
    this.user = user;
    this.password = password;
  }

  public Connection getConnection() throws SQLException {
    return DriverManager.getConnection(connectionString, user, password);
  }
}
