/*
 * Sends an error report to a listener server over a short-lived socket on its own thread, so
 * callers of sendError do not block.
 */
package belmebex.core.sms.utils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class ReportAlert implements Runnable {
	Thread thread;

	public static int idCount = 0;
	public String errorDetail = "";

	public static void sendError(int code, String parameter) {
		ReportAlert re = new ReportAlert();
		// sendError(5, "db") sends the text "5 db".
		re.errorDetail = "" + code + " " + parameter;
		re.start();
	}

	public void run() {
		Socket socket;
		try {
			System.out.println("Thread running...");
			socket = new Socket("ListenerServer", 31281);
			OutputStream os = socket.getOutputStream();
			System.out.println("Sending error to server....");
			os.write(stringToByteArray(this.errorDetail));
			// Byte 27 follows the text and marks the end of the report.
			os.write(27);
			os.flush();
			os.close();
			socket.close();
			// The counter goes down only after a successful send; start raised it.
			System.out.println("Stopped session id " + idCount--);
		} catch (Exception e) {
			System.out.println("Khong the thong bao co loi: " + e);
		}
	}

	public void start() {
		System.out.println("Started session id " + (++idCount));
		thread = new Thread(this);
		thread.start();
	}

	public byte[] stringToByteArray(String s) throws UnsupportedEncodingException {
		byte b[] = null;
		if (s != null) {
			b = s.getBytes("ISO8859_1");
		}
		return b;
	}
}
