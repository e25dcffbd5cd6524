package belmebex;

import static org.junit.Assert.fail;

import belmebex.core.sms.Handler;
import belmebex.core.sms.HandlerHome;
import belmebex.common.Message;
import belmebex.gateway.sms.utils.SMSMessage;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;

import org.h2.tools.RunScript;
import org.smpp.util.ByteBuffer;

/**
 * Test support: the AS (container stand-in with the real JNP naming) as its own process in a
 * temporary folder with its own databases and config, and a listener in the place of the SMS
 * gateway that reads what the AS sends as the gateway does.
 */
public class TestSupport {
	public static File dir;
	static Process as;
	static String config;

	/**
	 * One AS per JVM. The folder, config and databases are made only once, so rows written by
	 * earlier tests remain after a restart.
	 */
	public static synchronized void startAS() throws Exception {
		if (as != null) return;
		if (dir == null) {
			dir = Files.createTempDirectory("backend").toFile();
			for (String d : new String[] {"etc", "data/cdr/tmp", "data/cdr/done", "log"}) new File(dir, d).mkdirs();
			// The shipped config is kept as text; engine() and restoreConfig() rewrite the
			// folder's copy from it.
			config = new String(Files.readAllBytes(Paths.get("etc/as-config.xml")), StandardCharsets.UTF_8);
			// The config is written before the AS starts, so the AS reads it at startup.
			restoreConfig();
			RunScript.execute(ums(), "sa", "", "src/main/resources/db/ums.sql", StandardCharsets.UTF_8, false);
			RunScript.execute(mssql(), "sa", "", "src/main/resources/db/mssql.sql", StandardCharsets.UTF_8, false);
		}
		as = start("AS started", dir, "standin.jboss.Container", new File("src/main/resources/portal-ds.xml").getAbsolutePath());
	}

	public static synchronized void stopAS() throws Exception {
		as.destroy();
		as.waitFor();
		as = null;
	}

	/** Starts a class of the project as a program, in a folder, and waits for a line of its output */
	public static Process start(String ready, File workDir, String... mainAndArgs) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Same JVM and class path as the tests, so the child loads the project and test classes.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Djdk.net.hosts.file=" + new File("etc/hosts").getAbsolutePath());
		cmd.add("-Dh2.bindAddress=127.0.0.1");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		for (String s : mainAndArgs) cmd.add(s);
		// Output goes to the work folder under the main class name, e.g.
		// "standin.jboss.Container.out".
		File out = new File(workDir, mainAndArgs[0] + ".out");
		final Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).redirectOutput(out).start();
		// Kills the child if the test JVM exits without stopAS().
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Waits at most 300 × 100 ms = 30 s; a null ready returns at once.
		for (int i = 0; i < 300 && ready != null; i++) {
			if (out.exists() && new String(Files.readAllBytes(out.toPath())).contains(ready)) return p;
			Thread.sleep(100);
		}
		if (ready != null) fail(mainAndArgs[0] + " did not start: " + new String(Files.readAllBytes(out.toPath())));
		return p;
	}

	/** The test JVM opens the databases first and keeps them open: no other process takes them over while in use */
	public static String ums() {
		// AUTO_SERVER lets the AS process connect through this JVM; DB_CLOSE_DELAY=-1 keeps the
		// database open with no connections.
		return "jdbc:h2:" + dir.getAbsolutePath() + "/data/ums;MODE=Oracle;AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1";
	}

	public static String mssql() {
		return "jdbc:h2:" + dir.getAbsolutePath() + "/data/mssql;MODE=MSSQLServer;AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1";
	}

	public static void sql(String url, String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			for (String q : statements) s.execute(q);
		}
	}

	public static int count(String url, String query) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			java.sql.ResultSet rs = s.executeQuery(query);
			// Assumes at least one row; returns the first column of the first row.
			rs.next();
			return rs.getInt(1);
		}
	}

	/** The shipped config with only the given engine taking the given prefixes (for engines of other deployments) */
	public static void engine(String engine, String command) throws Exception {
		engine(engine, command, 5);
	}

	public static void engine(String engine, String command, int maxThread) throws Exception {
		// (?s) lets .* span lines. Every engine is replaced by one class element with service
		// number 994.
		writeConfig(config.replaceAll("(?s)<engines>.*</engines>", "<engines><class name=\"belmebex.core.sms.engines." + engine
				+ "\" command=\"" + command + "\" serviceNumber=\"994\" description=\"test\" maxThread=\"" + maxThread + "\"/></engines>"));
	}

	public static void restoreConfig() throws Exception {
		writeConfig(config);
	}

	static void writeConfig(String text) throws Exception {
		Files.write(new File(dir, "etc/as-config.xml").toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A Handler bean created through JNP, as the gateway's AsConnection does */
	public static Handler handler() throws Exception {
		Properties p = new Properties();
		p.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		p.setProperty("java.naming.provider.url", "localhost:1099");
		p.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
		return ((HandlerHome) new InitialContext(p).lookup("belmebex/core/sms")).create();
	}

	/** Sends the messages through one Handler, as the gateway does */
	public static void send(String sender, String receiver, String... contents) throws Exception {
		Handler h = handler();
		for (String c : contents) {
			h.processMessage(new Message(sender, receiver, c));
			Thread.sleep(300);
		}
	}

	/** Hands the messages to one Handler at once: with one engine thread, all but the first wait in its queue */
	public static void queue(String sender, String receiver, String... contents) throws Exception {
		Handler h = handler();
		for (String c : contents) h.processMessage(new Message(sender, receiver, c));
	}

	/** Listens where the AS sends its messages for the SMS gateway */
	public static class Gateway extends Thread {
		final ServerSocket server;
		final LinkedBlockingQueue<SMSMessage> received = new LinkedBlockingQueue<SMSMessage>();
		final List<SMSMessage> pending = new ArrayList<SMSMessage>();

		public Gateway(int port) throws Exception {
			server = new ServerSocket(port);
			// Daemon, so the listener never keeps the JVM alive.
			setDaemon(true);
			start();
		}

		/**
		 * Runs until accept() throws, which close() causes; that exception is swallowed.
		 */
		public void run() {
			try {
				while (true) {
					// One message per connection, read until the sender closes its side.
					try (Socket s = server.accept()) {
						InputStream in = s.getInputStream();
						ByteBuffer bb = new ByteBuffer();
						byte[] b = in.readAllBytes();
						bb.appendBytes(b);
						SMSMessage m = new SMSMessage();
						// Data that does not parse as an SMSMessage is dropped.
						if (m.setSMSMessage(bb)) received.add(m);
					}
				}
			} catch (Exception e) {
			}
		}

		/** A message to the receiver whose content holds the text, in whatever order they arrive */
		public SMSMessage expect(String receiver, String text) throws Exception {
			// Deadline of 20 s. Messages taken for other expectations stay in pending and are
			// matched by later calls.
			long end = System.currentTimeMillis() + 20000;
			while (true) {
				for (SMSMessage m : pending) {
					if (m.getReceiver().equals(receiver) && m.getContent().contains(text)) {
						// Returning right after the removal keeps the loop from iterating a
						// changed list.
						pending.remove(m);
						return m;
					}
				}
				// Pending is checked once more after each poll, so the last arrival still counts.
				if (System.currentTimeMillis() > end) break;
				SMSMessage m = received.poll(500, TimeUnit.MILLISECONDS);
				if (m != null) pending.add(m);
			}
			StringBuilder seen = new StringBuilder();
			// The failure lists only pending messages, not ones still in received.
			for (SMSMessage m : pending) seen.append(m.getString()).append('\n');
			fail("no message to " + receiver + " with \"" + text + "\"; seen:\n" + seen);
			return null;
		}

		/** Nothing more arrives within the time */
		public SMSMessage poll(long ms) throws Exception {
			// Looks only at received; messages already moved to pending are ignored.
			return received.poll(ms, TimeUnit.MILLISECONDS);
		}

		public void clear() {
			received.clear();
			pending.clear();
		}

		/** Returns once the port is free: the thread leaves accept() only after the close */
		public void close() throws Exception {
			server.close();
			join();
		}
	}
}
