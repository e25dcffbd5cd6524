/*
 * STAND-IN for the operator's MMS gateway: listens on the given ports
 * (default 5000 and 5010) and prints each XML message that it receives.
 */
package sock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class MmsListener extends Thread {
	private ServerSocket server;

	public MmsListener(int port) throws Exception {
		server = new ServerSocket(port);
	}

	public void run() {
		while (true) {
			try {
				Socket socket = server.accept();
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] data = new byte[4096];
				int n;
				while ((n = in.read(data)) > 0) out.write(data, 0, n);
				socket.close();
				System.out.println("MMS on port " + server.getLocalPort() + ": " + out.toString("ISO8859_1"));
			} catch (Exception e) {
				System.out.println("Exception in MMS listener: " + e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String[] ports = args.length > 0 ? args : new String[] {"5000", "5010"};
		for (int i = 0; i < ports.length; i++) {
			new MmsListener(Integer.parseInt(ports[i])).start();
		}
	}
}
