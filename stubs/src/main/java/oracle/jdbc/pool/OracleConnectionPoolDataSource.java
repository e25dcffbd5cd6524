/*
 * STAND-IN for the old Oracle driver's pooled data source, which today's
 * served Oracle driver no longer has: it keeps the URL for
 * OracleConnectionCacheImpl.
 */
package oracle.jdbc.pool;

/**
 * Unlike Oracle's class, this one is no ConnectionPoolDataSource and opens no connections.
 */
public class OracleConnectionPoolDataSource {
	String url;

	public void setURL(String url) {
		this.url = url;
	}
}
