/*
 * Every fifteen minutes moves each file found in a temp directory into an outbound directory,
 * renaming it to "990_" plus the current timestamp.
 */
package belmebex.core.sms.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectoryLogTransmit extends Thread {

	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

	public void run() {
		while (true) {
			try {
				File dir = new File("/home/smsgate/temp");
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						try {
							System.out.println("File need to change: " + files[i].getName());
							// The "_i" suffix keeps names distinct when several files are moved
							// within the same second, e.g. "990_<ts>" then "990_<ts>_1".
							File destFile = new File("/home/smsgate/vdc/990_" + sdf1.format(new Date()) + (i > 0 ? "_" + i : ""));
							// A file whose timestamp cannot be touched stays in place for the next
							// pass.
							if (files[i].setLastModified(System.currentTimeMillis())) {
								files[i].renameTo(destFile);
							}
						} catch (Exception ex) {
							System.out.println("Exception in setFileName: " + ex);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				Thread.sleep(1000*60*15);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
