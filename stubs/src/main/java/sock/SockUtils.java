/*
 * STAND-IN for the socket helper library of the MMS gateway's client (not
 * served by any registry): open a socket, write bytes, close it.
 */
package sock;

import java.io.IOException;
import java.net.Socket;

public class SockUtils {
	public static Socket InitSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	public static void SendData(Socket socket, byte[] data) throws IOException {
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}

	public static void CloseSocket(Socket socket) throws IOException {
		socket.close();
	}
}
