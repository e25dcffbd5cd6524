/*
 * Answers SMS requests for over-the-air phone configuration on a worker thread. messageProcessing
 * stores the incoming message, manager and bean in fields, starts the thread and returns at once.
 * run first reloads ten static lists of supported phone codes from the cellphones table, each code
 * being a producer prefix followed by the upper-cased series. It then handles the first message
 * and keeps pulling more from the ProcessingClassManager until it returns null. Each message is
 * normalized into the message field and routed by its first word to settingOnSMS, to help, or to
 * an error reply; settingOnSMS matches the phone code against the loaded lists and sends binary or
 * plain-text settings back through the bean.
 */
package belmebex.core.sms.engines;

import com.cdit.portal.ota.MMSSetting;
import com.cdit.portal.ota.NokiaOMA;
import com.cdit.portal.ota.Siemens;
import com.cdit.portal.ota.WapSetting;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.common.LogMessage;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extends Thread so the database loads and replies run off the caller's thread; an instance can be
 * started once, so each instance serves one messageProcessing call and whatever follow-up messages
 * its run loop pulls.
 */
public class OTAEngine1 extends Thread implements MessageProcessing,
		Serializable {
	/**
	 * Normalized, upper-cased text of the message being handled; run writes it and settingOnSMS
	 * splits it again, so settingOnSMS depends on run having set it for the current message first.
	 */
	String message = "";
	/**
	 * Message being answered; the run loop replaces it with each one returned by classManager, and
	 * every reply is addressed from its receiver to its sender.
	 */
	Message msg = null;
	/**
	 * Supplies umsDataSource for the list queries and the sendMessage overloads used for every
	 * reply.
	 */
	HandlerBean bean = null;
	/**
	 * Source of follow-up messages and holder of the thread count that run decrements when it has
	 * no more messages.
	 */
	ProcessingClassManager classManager = null;

	/**
	 * First-word keywords, compared case-insensitively: GSM and GPRS request WAP settings, MMSGSM
	 * and MMS request MMS settings.
	 */
	public static final String WAP_GSM = "GSM";

	public static final String WAP_GPRS = "GPRS";

	public static final String MMS_GSM = "MMSGSM";

	public static final String MMS_GPRS = "MMS";

	/**
	 * Any of these three first words makes run call help() instead of settingOnSMS.
	 */
	public static final String HELP_1 = "HELP";

	public static final String HELP_2 = "H";

	public static final String HELP_3 = "?";

	/**
	 * Static phone-code lists shared by every instance and reassigned each time any instance's run
	 * starts. GprsGsm starts as an empty Vector, while the other nine stay null until the first
	 * run; inList calls size() on its list, so they must be loaded before any lookup. GprsGsm
	 * itself holds codes of every gprs_type from 1 to 4 and serves WAP over GSM.
	 */
	public static Vector GprsGsm = new Vector();

	/**
	 * GprsType1 to GprsType4 hold codes by single gprs_type; WAP over GPRS chooses its setting
	 * format by which of these holds the code, testing type 2, then 3, then 4, and treating the
	 * rest as type 1.
	 */
	public static Vector GprsType1 = null;

	public static Vector GprsType2 = null;

	public static Vector GprsType3 = null;

	public static Vector GprsType4 = null;

	/**
	 * Codes with any mms_type from 1 to 4; the single list consulted for MMS over GSM.
	 */
	public static Vector MmsGsm = null;

	/**
	 * MmsType1 to MmsType4 hold codes by single mms_type; MMS over GPRS tests them in the order 1,
	 * 4, 2, 3, so a code listed under several types gets the first match.
	 */
	public static Vector MmsType1 = null;

	public static Vector MmsType2 = null;

	public static Vector MmsType3 = null;

	public static Vector MmsType4 = null;

	/**
	 * Instruction texts sent as ordinary messages ahead of the binary settings; for gprs type 3
	 * and mms type 4 the variant is picked by whether the phone code starts with M.
	 */
	public static final String help_Gprs_General = "Buoc 1: mo ban tin nhan duoc, Buoc 2: Nhap ma Pin=1234, Buoc 3: Ghi lai cau hinh, "
			+ "Buoc 4: Vao phan cai dat Wap kich hoat cai dat voi ten Mobi-gprs!";

	public static final String help_Gprs_Motorola = "Buoc 1: mo ban tin nhan duoc, Buoc 2: chon Update(Cap nhat), Buoc 3: Nhap ma Pin=1234, "
			+ "Buoc 4: Vao phan cai dat Web kich hoat cai dat voi ten Mobi-gprs-wap!";

	public static final String help_Gprs_Siemens = "Buoc 1:Chon Messages, Buoc 2:chon Inbox, "
			+ "Buoc 3:Tiep theo chon Wap push, Buoc 4:Mo ban tin trong muc Wap push va an Acept, "
			+ "Buoc 5:Nhap ma PIN=1234 roi an OK";

	/**
	 * The general MMS text precedes the list-based settings for mms types 2 and 3; the other two
	 * MMS texts are picked by the M prefix test for type 4.
	 */
	public static final String help_Mms_General = "Mo ban tin cau hinh nhan duoc, nhap ma PIN=1234 cho cai dat MMS, ghi lai cau hinh nhan duoc";

	public static final String help_Mms_Motorola = "Buoc 1: mo ban tin nhan duoc, Buoc 2: chon Update(Cap nhat), Buoc 3: Nhap ma Pin=1234, Buoc 4: Vao phan cai dat Web kich hoat cai dat voi ten Mobi-gprs-wap!";

	public static final String help_Mms_Siemens = "Buoc 1:Chon Messages, Buoc 2:chon Inbox, Buoc 3:Tiep theo chon Wap push, Buoc 4:Mo ban tin trong muc Wap push va an Acept, Buoc 5:Nhap ma PIN=1234 roi an OK";

	/**
	 * Stores the request and its collaborators in fields and starts this thread, returning 0
	 * before any reply is sent; all results go out later from run. A second call on the same
	 * instance throws IllegalThreadStateException, since a Thread can be started only once.
	 */
	public int messageProcessing(Message msg,
			ProcessingClassManager classManager, HandlerBean bean) {
		this.msg = msg;
		this.classManager = classManager;
		this.bean = bean;
		// start rather than run, so the caller is not held while the ten list queries and the
		// replies execute.
		this.start();

		return 0;
	}

	/**
	 * Builds the phone codes for every model whose gprs_type is 1 to 4. The query upper-cases
	 * series, and each row's producer is compared case-insensitively to pick a prefix; a producer
	 * not in the chain falls back to AC, so an unlisted producer with series X100 yields ACX100.
	 * On any exception the statement and connection are closed best-effort, the trace is printed
	 * and the codes gathered so far are returned.
	 */
	public Vector getGprsGSM() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			// Each getter takes its own connection from the data source, so run opens and closes
			// ten connections in sequence.
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			// The query is a fixed string; the getters differ from each other in this filter and
			// in nothing that changes the mapping below.
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where gprs_type in (1,2,3,4)";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				// A null producer makes toUpperCase throw, which leaves the loop through the catch
				// with the list built up to the previous row.
				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					// Fallback prefix for any producer the chain does not name, matching the AC
					// prefix settingOnSMS accepts.
					series = "AC" + series;
				}
				// Duplicates are kept as they come; inList stops at the first equal entry, so
				// repeats do no harm to lookups.
				v.add(series);
			}
			// Closing the statement also closes its open result set under JDBC rules.
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			// Best-effort cleanup: con is still null if getConnection itself failed, and any error
			// raised here is swallowed so the original exception is the one printed.
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		// No exception reaches the caller; after a failure the list is empty or partial and run
		// stores it as is.
		return v;
	}

	/**
	 * gprs_type 1 with the same prefix mapping and failure handling as getGprsGSM; in WAP over
	 * GPRS a code that is here and in none of types 2 to 4 gets the three-part WapSetting over
	 * GPRS.
	 */
	public Vector getGprsType1() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where gprs_type=1";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * gprs_type 2; codes here get the helper list settings in the WAP over GPRS branch, with codes
	 * starting with E taking a separate list.
	 */
	public Vector getGprsType2() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where gprs_type=2";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * gprs_type 3; codes here get an instruction text chosen by the M prefix, then the helper's
	 * list of binary GPRS messages.
	 */
	public Vector getGprsType3() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where gprs_type=3";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * gprs_type 4; codes here receive their settings as three plain text messages instead of
	 * binary ones.
	 */
	public Vector getGprsType4() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where gprs_type=4";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Codes with any mms_type from 1 to 4, built the same way as the GPRS lists; MMS over GSM
	 * needs only membership here, whatever the type.
	 */
	public Vector getMmsGsm() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where mms_type in (1,2,3,4)";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}

				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * mms_type 1; checked first for MMS over GPRS, so a code listed here receives the two-part
	 * MMSSetting even if it also appears under another type.
	 */
	public Vector getMmsType1() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();
			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where mms_type=1";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}

				con.close();
			} catch (Exception ex) {
			}

			e.printStackTrace();
		}

		return v;
	}

	/**
	 * mms_type 2; only reached for codes in neither type 1 nor type 4, and answered with the
	 * helper's first MMS list.
	 */
	public Vector getMmsType2() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();

			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();

			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where mms_type =2";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * mms_type 3; the last MMS over GPRS test, applying only to codes absent from types 1, 4 and
	 * 2.
	 */
	public Vector getMmsType3() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();

			String sqlcmd = "select upper(series) series,producer from eportal.cellphones where mms_type =3";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");

				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * mms_type 4; checked second for MMS over GPRS, right after type 1, with the same mapping and
	 * failure handling as the other getters.
	 */
	public Vector getMmsType4() {
		Vector v = new Vector();
		Connection con = null;
		Statement stmt = null;
		try {
			con = bean.umsDataSource.getConnection();
			ResultSet rs = null;
			String series = null;
			String producer = null;
			stmt = con.createStatement();

			String sqlcmd = "select upper(series) series,mms_type,producer from eportal.cellphones where mms_type =4";

			rs = stmt.executeQuery(sqlcmd);
			while (rs.next()) {
				series = rs.getString("series");
				producer = rs.getString("producer");
				if (producer.toUpperCase().equalsIgnoreCase("NOKIA")) {
					series = "N" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SAMSUNG")) {
					series = "SA" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MOTOROLA")) {
					series = "M" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SIEMENS")) {
					series = "S" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase(
						"SONYERICSSON")) {
					series = "E" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LG")) {
					series = "L" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("LENOVO")) {
					series = "LE" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("O2")) {
					series = "O" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("PANASONIC")) {
					series = "P" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("SENDO")) {
					series = "SED" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("MITSUBISHI")) {
					series = "MSBS" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ")) {
					series = "BQ" + series;
				} else if (producer.toUpperCase().equalsIgnoreCase("BENQ-SIEMENS")) {
					series = "BS" + series;
				} else {
					series = "AC" + series;
				}
				v.add(series);
			}
			if (stmt != null) {
				stmt.close();
			}
			con.close();
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
				con.close();
			} catch (Exception ex) {
			}

			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Loads the lists once per thread, then answers the first message and every further one the
	 * manager hands out, so one thread may serve many messages on a single load.
	 */
	public void run() {
		// Loading comes before the loop because settingOnSMS reads these lists through inList,
		// which would throw on the lists that start out null.
		GprsGsm = getGprsGSM();
		GprsType1 = getGprsType1();
		GprsType2 = getGprsType2();
		GprsType3 = getGprsType3();
		GprsType4 = getGprsType4();
		MmsGsm = getMmsGsm();
		MmsType1 = getMmsType1();
		MmsType2 = getMmsType2();
		MmsType3 = getMmsType3();
		MmsType4 = getMmsType4();

		// do-while, so the message passed to messageProcessing is answered before the manager is
		// asked for more.
		do {
			try {
				// Trims, turns each pair of spaces into one and upper-cases; for example "  caidat
				// gprs n7210" becomes "CAIDAT GPRS N7210".
				message = msg.getContent().trim().replaceAll("  ", " ")
						.toUpperCase();

				// Strips the optional leading words, so "CAIDAT GPRS N7210" becomes "GPRS N7210";
				// replaceAll removes every occurrence of the plain text, which holds no regex
				// metacharacters.
				message = message.replaceAll("CAIDAT ", "");
				message = message.replaceAll("SET ", "");

				// An empty or all-space message gives no tokens, so elementAt(0) throws and the
				// catch below sends the generic failure reply.
				Vector v = stParse(message, " ");
				String keyword = v.elementAt(0).toString();
				// Setting keywords go to settingOnSMS, which splits message again itself; the
				// follow-up text after it goes out whichever way settingOnSMS ended, and from the
				// fixed sender string rather than the message's receiver.
				if (keyword.equalsIgnoreCase(MMS_GPRS)
						|| keyword.equalsIgnoreCase(MMS_GSM)
						|| keyword.equalsIgnoreCase(WAP_GPRS)
						|| keyword.equalsIgnoreCase(WAP_GSM)) {
					settingOnSMS(keyword);
					bean.sendMessage(
									"994",
									this.msg.getSender(),
									"Thong tin them: Neu Sim cua ban chua duoc mo dich vu GPRS hay soan tin nhan voi noi dung DK GPRS va gui den 994 de mo dich vu.",
									-1, this.msg.getReceiver());
				} else if (keyword.equalsIgnoreCase(HELP_1)
						|| keyword.equalsIgnoreCase(HELP_2)
						|| keyword.equalsIgnoreCase(HELP_3)) {
					// HELP, H or ? as the first word; any later words are ignored.
					help();
				} else {
					// Any other first word gets the wrong-command reply, echoed to the console
					// with the sender.
					bean.sendMessage(
							this.msg.getReceiver(),
							this.msg.getSender(),
							"Cau lenh sai, tham khao huong dan su dung hoac gui lenh Help den 994 de duoc tro giup",
							-1, this.msg.getReceiver());
					System.out
							.println(msg.getSender()
									+ ": Cau lenh sai, tham khao huong dan su dung"
									+ " hoac gui lenh Help den 994 de duoc tro giup");
				}
			} catch (Exception e) {
				// A runtime failure while handling one message is reported to that sender, and the
				// loop still moves on to the next message.
				e.printStackTrace();

				this.bean
						.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
								"He thong khong thuc hien duoc dich vu xin thu lai sau",
								-1, this.msg.getReceiver());
			}
		} while ((this.msg = this.classManager.getMessage()) != null);
		// Reached once getMessage returns null; the manager's remaining thread count is then
		// printed.
		classManager.decThreadCount();
		System.out.print("Decrease thread of OTAEngine1..."
				+ classManager.getThreadCount());
	}

	/**
	 * Sends three fixed texts in order as separate replies, each also printed with the sender;
	 * they describe the keyword forms and the producer abbreviations users should type.
	 */
	private void help() {
		String[] helpText = {
				"De cai dat MMS, gui tin nhan dang: MMS <TEN HANG><KIEU MAY>, Vidu: MMS N7210."+
				" Cai dat GPRS, soan tin GPRS <TEN HANG><KIEU MAY>, Vidu: GPRS N7210",
				"De cai dat WAP qua GSM, gui tin nhan dang:GSM <TEN HANG><KIEU MAY>. Vi du GSM N3660."+
				" Cai dat MMS qua GSM, soan tin MMSGSM <TEN HANG><TEN MAY>.",
				"TEN HANG duoc viet tat nhu sau: Nokia N, Motorola M, Samsung SA, LG L, Simens S."
						 };

		for (int i = 0; i < helpText.length; i++) {
			bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
					helpText[i], -1, this.msg.getReceiver());

			System.out.println(this.msg.getSender() + ": " + helpText[i]);
		}
	}

	public void loadSchedule() {
	}

	/**
	 * Expects message to hold exactly the keyword and one phone code, such as "GPRS N7210". The
	 * code is normalized, checked against the accepted first letters, then looked up in the lists
	 * for key. Unknown codes get a not-supported reply, a log line and a console echo; known ones
	 * get the setting messages for their type. key is the keyword run already matched, so one of
	 * the four branches below always applies.
	 */
	private void settingOnSMS(String key) {
		Vector sms = stParse(message, " ");
		String logStr;

		// One word, or three or more such as "GPRS N 7210", gives the wrong-command reply and no
		// setting is sent.
		if (sms.size() != 2){
			bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
					"Cau lenh sai, tham khao huong dan su dung hoac gui lenh Help de duoc tro giup",
					-1, this.msg.getReceiver());
			System.out.print("Cau lenh sai, tham khao huong dan su dung hoac gui lenh Help de duoc tro giup");
		}else {
			// Already upper case, since run upper-cased the whole text before splitting.
			String kindOfPhone = sms.elementAt(1).toString().toUpperCase();

			// Rewrites a leading SO to E, so "SOK310" is looked up as "EK310", the form the list
			// loaders give that producer's models.
			if (kindOfPhone.toUpperCase().startsWith("SO")) {
				kindOfPhone = kindOfPhone.replaceFirst("SO", "E");
			}

			// A gate on first letters only: a code that passes can still be missing from every
			// list. The single-letter tests also admit longer prefixes, so SA, SH and SED pass
			// through S, MSBS through M and LE through L.
			if (kindOfPhone.toUpperCase().startsWith("N")
					|| kindOfPhone.toUpperCase().startsWith("M")
					|| kindOfPhone.toUpperCase().startsWith("S")
					|| kindOfPhone.toUpperCase().startsWith("O")
					|| kindOfPhone.toUpperCase().startsWith("P")
					|| kindOfPhone.toUpperCase().startsWith("LE")
					|| kindOfPhone.toUpperCase().startsWith("BQ")
					|| kindOfPhone.toUpperCase().startsWith("SH")
					|| kindOfPhone.toUpperCase().startsWith("SED")
					|| kindOfPhone.toUpperCase().startsWith("MSBS")
					|| kindOfPhone.toUpperCase().startsWith("AC")
					|| kindOfPhone.toUpperCase().startsWith("V")
					|| kindOfPhone.toUpperCase().startsWith("E")
					|| kindOfPhone.toUpperCase().startsWith("BS")
					|| kindOfPhone.toUpperCase().startsWith("L")) {
				// MMS over GPRS: the code must be in at least one of the four mms-type lists
				// before any setting is built.
				if (key.equalsIgnoreCase(MMS_GPRS)) {
					if (!inList(MmsType1, kindOfPhone)
							&& !inList(MmsType2, kindOfPhone)
							&& !inList(MmsType3, kindOfPhone)
							&& !inList(MmsType4, kindOfPhone)) {
						bean
								.sendMessage(
										this.msg.getReceiver(),
										this.msg.getSender(),
										"Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.",
										-1, this.msg.getReceiver());
						// This log line names the code but not the sender; a LogMessage failure is
						// printed and does not undo the reply already sent.
						logStr = "Khong cai dat duoc MMS qua GPRS cho loai may "
								+ kindOfPhone;
						try {
							LogMessage log = new LogMessage(
									"/CarrierPortal/log/core/ota/", "txt");
							log.writeToLogWithDate(logStr);
							log.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						System.out
								.print(msg.getSender()
										+ ": Hien nay he thong chua ho tro loai may dau cuoi nay,"
										+ " tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.");
					} 
					else if (inList(MmsType1, kindOfPhone)) {
						// mms type 1: builds an MMSSetting with a GPRS bearer and sends its two
						// parts in order.
						MMSSetting mms = new MMSSetting();

						mms.setbearer("GPRS");
						mms.setmms_name("Mobi-gprs-mms");
						mms.setisp_name("Mobi-gprs-mms");
						mms.setgprs_access_point_name("m-i090");
						mms.setppp_authname("mms");
						mms.setppp_authsecret("mms");

						mms.setmms_url("http://203.0.113.114/mmsc");
						mms.setproxy("203.0.113.114");

						try {
							// Binary payloads go through ISO8859_1 because that charset maps each
							// byte to exactly one char, so every byte value survives the String
							// conversion; it is a standard charset, so the ignored encoding
							// exception does not arise here.
							bean.sendMessage(6, this.msg.getReceiver(),
									this.msg.getSender(), 0,
									new String(mms.getMessage1().getBuffer(),
											"ISO8859_1"), -1, this.msg
											.getReceiver());

							bean.sendMessage(6, this.msg.getReceiver(),
									this.msg.getSender(), 0,
									new String(mms.getMessage2().getBuffer(),
											"ISO8859_1"), -1, this.msg
											.getReceiver());
						} catch (UnsupportedEncodingException ex) {
						}
						System.out
								.println("MMS--------------MMS-----------------MMS");

					} // cai dat cho cac may type4: Motorola va Siemens
					else if (inList(MmsType4, kindOfPhone)) {
						// mms type 4: an instruction text chosen by whether the code starts with
						// M, then every byte array from the helper's MMS list, one message each,
						// in list order.
						Siemens m_s = new Siemens();
						try {
							if (kindOfPhone.startsWith("M")) {
								bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Mms_Motorola, -1, msg.getReceiver());
							} else {
								bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Mms_Siemens, -1, msg.getReceiver());
							}
							ArrayList ar = m_s.getMessageMMS();
							for (int i = 0; i < ar.size(); i++) {
								byte[] s = (byte[]) ar.get(i);
								bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(s, "ISO8859_1"),
										-1, this.msg.getReceiver());
							}
							System.out.println("OMA MMS setting Motorola"
									+ "---OMA MMS setting---OMA MMS setting"
									+ "---OMA MMS setting---OMA MMS setting"
									+ " for Siemens and Motorola");
						} catch (UnsupportedEncodingException ex) {
						}
					} // cai dat cho type2
					else if (inList(MmsType2, kindOfPhone)) {
						// mms type 2: the general MMS text, then each entry of the helper's first
						// MMS list as its own message.
						NokiaOMA nokia = new NokiaOMA();
						try {
							bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Mms_General, -1, msg.getReceiver());
							ArrayList ar = nokia.getMessageMMS_S60();
							System.out.print(ar.size());
							for (int i = 0; i < ar.size(); i++) {
								byte[] s = (byte[]) ar.get(i);
								bean.sendMessage(6, this.msg.getReceiver(),msg.getSender(), 0, new String(s, "ISO8859_1"),-1, this.msg.getReceiver());
							}
							System.out.println("OMA MMS setting 6600"
									+ "---OMA MMS setting---OMA MMS setting"
									+ "---OMA MMS setting---OMA MMS setting"
									+ " for Nokia");
						} catch (UnsupportedEncodingException ex) {
						}
					} // cai dat cho type3
					else if (inList(MmsType3, kindOfPhone)) {
						// mms type 3: same steps as type 2, using the helper's second MMS list.
						NokiaOMA nokia = new NokiaOMA();
						try {
							bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Mms_General, -1, msg.getReceiver());
							ArrayList ar = nokia.getMessageMMS_S40();
							System.out.print(ar.size());
							for (int i = 0; i < ar.size(); i++) {
								byte[] s = (byte[]) ar.get(i);
								bean.sendMessage(6, this.msg.getReceiver(),msg.getSender(), 0, new String(s, "ISO8859_1"),
										-1,this.msg.getReceiver());
							}
							System.out.println("OMA4 MMS setting 6230"
									+ "---OMA MMS setting---OMA MMS setting"
									+ "---OMA MMS setting---OMA MMS setting"
									+ " for Nokia");
						} catch (UnsupportedEncodingException ex) {
						}
					}
				} else if (key.equalsIgnoreCase(MMS_GSM)) {
					// MMS over GSM checks only MmsGsm, so every supported mms type gets the same
					// two-part setting over a CSD bearer.
					if (!inList(MmsGsm, kindOfPhone)) {
						bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
								"Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.",
										-1, this.msg.getReceiver());
						logStr = "Khong cai dat duoc MMS qua GSM cho loai may "
								+ kindOfPhone;
						try {
							LogMessage log = new LogMessage("/CarrierPortal/log/core/ota/", "txt");
							log.writeToLogWithDate(logStr);
							log.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						System.out
								.print(msg.getSender()
										+ ": Hien nay he thong chua ho tro loai may dau cuoi nay,"
										+ " tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.");
					} else {
						MMSSetting mms = new MMSSetting();
						mms.setbearer("GSM/CSD");
						mms.setmms_name("Mobi-gsm-mms");
						mms.setisp_name("Mobi-gsm-mms");
						mms.setppp_authname("Wap");
						mms.setppp_authsecret("Wap");
						mms.setcsd_callspeed("9600");
						mms.setcsd_dialstring("998");
						mms.setcsd_calltype("ANALOG");
						mms.setmms_url("http://203.0.113.114/mmsc");
						mms.setproxy("203.0.113.114");

						try {
							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(mms.getMessage1().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());

							// Second part follows the first, in the same order as the GPRS MMS
							// branch.
							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(mms.getMessage2().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());
						} catch (UnsupportedEncodingException ex) {
						}
						System.out.println("MMS--------------MMS-----------------MMS");
					}
				} else if (key.equalsIgnoreCase(WAP_GPRS)) {
					// WAP over GPRS: the code must be in at least one of the four gprs-type lists.
					if (!inList(GprsType1, kindOfPhone)
							&& !inList(GprsType2, kindOfPhone)
							&& !inList(GprsType3, kindOfPhone)
							&& !inList(GprsType4, kindOfPhone)) {
						bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
								"Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.",
										-1, this.msg.getReceiver());
						// Unlike the MMS log lines, this one also records the sender.
						logStr = "Khong cai dat duoc GPRS cho loai may "
								+ kindOfPhone + " cua thue bao "
								+ this.msg.getSender();
						try {
							LogMessage log = new LogMessage("/CarrierPortal/log/core/ota/", "txt");
							log.writeToLogWithDate(logStr);
							log.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						System.out
								.print(msg.getSender()
										+ ": Hien nay he thong chua ho tro loai may dau cuoi nay,"
										+ " tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.");
					} // cai dat cho type2
					else if (inList(GprsType2, kindOfPhone)) {
						System.out.println(kindOfPhone);
						// Type 2 codes starting with E get a dedicated helper list with no
						// instruction text; every other type 2 code gets the general GPRS text and
						// then the generic helper list.
						if(kindOfPhone.startsWith("E")){
								NokiaOMA nokia = new NokiaOMA();
								try {
									ArrayList ar = nokia.getMessageGPRS_K310i();
									System.out.print(ar.size());
									for (int i = 0; i < ar.size(); i++) {
										byte[] s = (byte[]) ar.get(i);
										bean.sendMessage(6, this.msg.getReceiver(),msg.getSender(), 0, new String(s, "ISO8859_1"),-1,
												this.msg.getReceiver());
									}
									System.out.println("Cai dat GPRS cho K310i");
								} catch (UnsupportedEncodingException ex) {
								}		
						}else{
							NokiaOMA nokia = new NokiaOMA();
							bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Gprs_General, -1, msg.getReceiver());
							try {
								ArrayList ar = nokia.getMessageGPRS();
								System.out.print(ar.size());
								for (int i = 0; i < ar.size(); i++) {
									byte[] s = (byte[]) ar.get(i);
									bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(s, "ISO8859_1"),-1, this.msg.getReceiver());
								}
								System.out.println("OMA setting 6600,6230"
										+ "---OMA setting---OMA setting"
										+ "---OMA setting---OMA setting");
							} catch (UnsupportedEncodingException ex) {
							}	
						}
						
					} // cai dat cho cac may type3: Motorola va Siemens
					else if (inList(GprsType3, kindOfPhone)) {
						// gprs type 3: an instruction text picked by the M prefix, then the
						// helper's GPRS byte arrays, one message each.
						Siemens m_s = new Siemens();
						try {
							if (kindOfPhone.startsWith("M")) {
								bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Gprs_Motorola, -1, msg.getReceiver());
							} else {
								bean.sendMessage(msg.getReceiver(), msg.getSender(), help_Gprs_Siemens, -1, msg.getReceiver());
							}
							ArrayList ar = m_s.getMessageGPRS();
							for (int i = 0; i < ar.size(); i++) {
								byte[] s = (byte[]) ar.get(i);
								bean.sendMessage(6, this.msg.getReceiver(),msg.getSender(), 0, new String(s, "ISO8859_1"),-1, this.msg.getReceiver());
							}
							System.out
									.println("OMA setting Motorola"
											+ "---OMA setting---OMA setting"
											+ "---OMA setting---OMA setting"
											+ " for Siemens and Motorola");
						} catch (UnsupportedEncodingException ex) {
						}
					} // cai dat cho type4: cau hinh gui dang van ban
					else if (inList(GprsType4, kindOfPhone)) {
						// gprs type 4: three ordinary text messages, the instruction first and
						// then the two configuration strings, which pass through unchanged.
						bean.sendMessage(msg.getReceiver(), msg.getSender(), 
								"Buoc 1: Nhan Menu, Buoc 2: Chon Surf and Fun, Buoc 3: Chon Internet, Buoc 4: Chon HomePage, Buoc 5: Yeu cau nhap ma PIN=1234 hoac khong",
								-1,this.msg.getReceiver());
						bean.sendMessage(msg.getReceiver(), msg.getSender(),
								"//PP Ar;B2.0;",-1,this.msg.getReceiver());
						bean	
								.sendMessage(
										msg.getReceiver(),
										msg.getSender(),
										"//PP Ap;B2.0;OSPL;P1234;C0;Mobi-wap-gprs;EC40023f1cba21572;F0;Ggsm\u0011gprs;Thttp://wap.carrier.example;Zm-wap;Lmms;Mmms;",
										-1, this.msg.getReceiver());

						System.out
								.println("Siemens setting---Siemens setting---Siemens setting---Siemens"
										+ " setting---Siemens setting for Text...");
					} else {
						// Reached when the code is in some gprs list but not in types 2, 3 or 4,
						// so it is in type 1; builds a three-part WapSetting over GPRS and sends
						// the parts in order.
						WapSetting wap = new WapSetting();
						wap.setbearer("GPRS");
						wap.setwap_name("Mobi-gprs-wap");
						wap.setisp_name("Mobi-gprs-wap");
						wap.setgprs_access_point_name("m-wap");
						wap.setppp_authname("mms");
						wap.setppp_authsecret("mms");
						wap.setbookmark_name("Mobi-gprs-wap");
						wap.setwap_url("http://wap.carrier.example");
						wap.setproxy("203.0.113.107");
						wap.setbookmark_url("http://wap.carrier.example");

						try {
							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(wap.getMessage1().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());

							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(wap.getMessage2().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());

							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(wap.getMessage3().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());
						} catch (UnsupportedEncodingException ex) {
						}
						System.out.println("GPRS--------------GPRS-----------------GPRS");

					}
				} else if (key.equalsIgnoreCase(WAP_GSM)) {
					// WAP over GSM checks only GprsGsm, which spans gprs types 1 to 4.
					if (!inList(GprsGsm, kindOfPhone)) {
						bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
								"Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.",
										-1, this.msg.getReceiver());
						logStr = "Khong cai dat duoc WAP qua GSM cho loai may "
								+ kindOfPhone;
						try {
							LogMessage log = new LogMessage("/CarrierPortal/log/core/ota/", "txt");
							log.writeToLogWithDate(logStr);
							log.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						System.out
								.print(msg.getSender()
										+ ": Hien nay he thong chua ho tro loai may dau cuoi nay,"
										+ " tham khao huong dan su dung de cai dat hoac gui mail den dia chi support@helpdesk.example de duoc tro giup.");
					} else {
						// Three-part WapSetting over a CSD bearer, sent in order like the GPRS
						// one.
						WapSetting wap = new WapSetting();
						wap.setbearer("GSM/CSD");
						wap.setwap_name("Mobi-gsm-wap");
						wap.setppp_authname("Wap");
						wap.setppp_authsecret("Wap");
						wap.setbookmark_name("Mobi-gsm-wap");
						wap.setcsd_callspeed("9600");
						wap.setcsd_dialstring("999");
						wap.setcsd_calltype("ANALOG");
						wap.setwap_url("http://wap.carrier.example");
						wap.setproxy("203.0.113.114");
						wap.setbookmark_url("http://wap.carrier.example");

						try {
							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(wap.getMessage1().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());

							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(wap.getMessage2().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());

							bean.sendMessage(6, this.msg.getReceiver(), this.msg.getSender(), 0, new String(wap.getMessage3().getBuffer(),
									"ISO8859_1"), -1, this.msg.getReceiver());
						} catch (UnsupportedEncodingException ex) {
						}
						System.out
								.println("WAP--------------WAP-----------------WAP");
					}
				}
			} else {
				// ky hieu hang may khong hop le
				bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
						"Loai may ban nhap " + kindOfPhone
								+ " la khong hop le, ky hieu viet tat: Nokia - N, Samsung - SA, Motorola - M, Sony Ericsson - E, LG - L, Siemens - S",
						-1, this.msg.getReceiver());
				System.out.print(msg.getSender() + "Loai may ban nhap "
						+ kindOfPhone
						+ " la khong hop le, ky hieu viet tat: Nokia - N, Samsung - SA, Motorola - M, Sony Ericsson - E, LG - L, Siemens - S");
				// The accepted abbreviations are split across two replies, each echoed to the
				// console.
				bean.sendMessage(this.msg.getReceiver(), this.msg.getSender(),
						" Panasonic - P, O - O2, LE - Lenovo, BQ - BenQ, BENQ-SIEMENS - BS, Sharp - SH, Panasonic - V, Mitsubishi - MSBS, Acaltel - AC, Sendo - SED",
						-1, this.msg.getReceiver());
				System.out.print(msg.getSender()
						+ " Panasonic - P, O - O2, LE - Lenovo, BQ - BenQ, BENQ-SIEMENS - BS, Sharp - SH, Panasonic - V, Mitsubishi - MSBS, Acaltel - AC, Sendo - SED");
			}
		}
	}

	/**
	 * Uses StringTokenizer, which treats each character of token as a delimiter and never yields
	 * empty pieces, so "GPRS  N7210" and "GPRS N7210" both give two tokens; an empty string gives
	 * an empty Vector.
	 */
	public static Vector stParse(String data, String token) {
		Vector vec = new Vector();
		StringTokenizer stTok = new StringTokenizer(data, token);
		while (stTok.hasMoreTokens()) {
			vec.addElement(stTok.nextToken());
		}
		return vec;
	}

	/**
	 * Whole-string, case-insensitive match: "n7210" matches N7210 but N7210I does not. An empty
	 * list returns false and a null list throws, which is why run loads the lists first.
	 */
	private boolean inList(Vector list, String element) {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (element.equalsIgnoreCase((String) list.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds an engine without calling messageProcessing, so no thread starts and no list is
	 * loaded.
	 */
	public void main(String[] args) {
		new OTAEngine1();
	}
}
