/*
 * Handles calendar commands sent by SMS, on a thread of its own. Each message's content is parsed
 * into a Command: domain DAT stores an entry, XEM lists entries, and any other domain gets a usage
 * reply. The entry kind (TNG, HNG, TUN, THG or NAM) picks one of five tables, keyed by the
 * sender's number. setCalendar and getCalendar read the msg, command and connection fields that
 * run sets, so they only work when called from inside its loop.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarEngine extends Thread implements MessageProcessing, Serializable {

    Command command;
    Connection connection;
    Statement stmt;
    ResultSet rs;
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;
    String tableName;
    /**
     * Fields run largest first, so string order matches time order when compared with
     * to_char(start_date) in getCalendar.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        // Returns 0 at once. A Thread starts only once, so each instance serves one
        // messageProcessing call.
        this.start();
        return 0;
    }

    @Override
    public void run() {
        // If this fails, connection stays null and every later database call throws. setCalendar
        // catches that and sends an apology, while getCalendar only logs it.
        try {
            connection = bean.umsDataSource.getConnection();
            stmt = connection.createStatement();
        } catch (SQLException e) {
            System.out.println("Exception in getConnection from CalendarEngine: " + e.getMessage());
        }
        do {
            try {
                // Any exception from parsing or handling is caught below, so a bad message is
                // logged without a reply and the loop moves on to the next one.
                command = new Command(msg.getContent());
                if (command.getDomain().equalsIgnoreCase("DAT")) {
                    setCalendar();
                } else if (command.getDomain().equalsIgnoreCase("XEM")) {
                    getCalendar();
                } else {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(),
                            "Tham so khong hop le: " + command.getDomain() +
                            " tham so dung: XEM (xem lich), DAT (dat lich) hoac gui lenh TGP CLD de duoc huong dan",
                            0, msg.getSender());
                }

            } catch (Exception e) {
                System.out.println("Exception in while loop: " + e.getMessage());
            }
            command = null;
        } while ((msg = classManager.getMessage()) != null);
        try {
            stmt.close();
            connection.close();
        } catch (Exception e) {
            System.out.println("Exception in close Connection from CalendarEngine: " + e.getMessage());
        }
        classManager.decThreadCount();
        System.out.print("Decrease thread of CalendarEngine..." + classManager.getThreadCount());
    }

    void setCalendar() {
        try {
            String message = new String();
            String date;
            String type;
            command.setValue(command.getValue().replaceAll("  ", " "));
            String[] values = command.getValue().split(" ");
            // Expected layout is type, date, time, then text. For example, "TNG 12-06-2003 16:08
            // hop to" gives type TNG, date "12-06-2003 16:08" and message "hop to". Fewer than
            // four tokens gets a usage reply.
            if (values.length < 4) {
                bean.sendMessage(msg.getReceiver(), msg.getSender(), "Tham so khong hop le, gui lenh TGP CLD de duong huong dan", 0, msg.getSender());
            } else {
                type = values[0];
                date = values[1] + " " + values[2];
                for (int i = 3; i < values.length; i++) {
                    message = message + values[i] + " ";
                }
                message = message.trim();
                if (!isTrueDate(date)) {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Thoi gian dat lich khong dung:" + date + ", khuon dang dung: dd-MM-yyyy HH:mi, VD: 12-06-2003 16:08", 0, msg.getSender());
                    return;
                }
                if (type.equalsIgnoreCase("TNG")) {
                    tableName = "MB_CALENDAR";
                } else if (type.equalsIgnoreCase("HNG")) {
                    tableName = "MB_CALENDAR_DAILY";
                } else if (type.equalsIgnoreCase("TUN")) {
                    tableName = "MB_CALENDAR_WEEKLY";
                } else if (type.equalsIgnoreCase("THG")) {
                    tableName = "MB_CALENDAR_MONTHLY";
                } else if (type.equalsIgnoreCase("NAM")) {
                    tableName = "MB_CALENDAR_ANNUALLY";
                } else {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Loai lich khong dung: " + type + ", loai lich dung: TNG(tung ngay),HNG(hang ngay),TUN(hang tuan),THG(hang thang),NAM(hang nam)", 0, msg.getSender());
                    return;
                }
                // Only the table name is concatenated, and it comes from the fixed list above. The
                // sender fills both the first and fourth columns, and to_date parses the date with
                // dd-MM-yyyy HH24:mi, the layout isTrueDate checked.
                String query = "INSERT INTO " + tableName + " values(?," +
                        tableName + "_ID.nextval,to_date(?,'dd-MM-yyyy HH24:mi'),?,?,'T',0)";
                System.out.println(query);
                PreparedStatement insert = connection.prepareStatement(query);
                try {
                    insert.setString(1, msg.getSender());
                    insert.setString(2, date);
                    insert.setString(3, message);
                    insert.setString(4, msg.getSender());
                    insert.executeUpdate();
                } finally {
                    // Closing in finally releases the statement even when executeUpdate throws.
                    // The exception then reaches the outer catch, and the user gets the apology
                    // instead of the confirmation.
                    insert.close();
                }
                bean.sendMessage(msg.getReceiver(), msg.getSender(), "Lich cua ban da duoc cap nhat, cam on ban da su dung dich vu", 0, msg.getSender());
            }
        } catch (Exception e) {
            System.out.println("Exception in set calendar: " + e);
            bean.sendMessage(msg.getReceiver(), msg.getSender(), "Xin loi, khong the cap nhat duoc lich nay", 0, msg.getSender());
        }
    }

    void getCalendar() {
        String query = null;
        String since = null;
        try {

            // Here the whole command value must be exactly one type code. Only TNG filters by
            // time, so daily, weekly, monthly and annual entries are listed in full.
            if (command.getValue().equalsIgnoreCase("TNG")) {
                query = "Select to_char(start_date,'dd-MM-yyyy HH24:mi:ss') as formeddate,content from MB_CALENDAR where username=?" +
                        " and to_char(start_date,'yyyy-MM-dd HH24:mi:ss')>=?";
                // since holds the current time in the same text layout as the to_char in the
                // query, so the string comparison keeps only entries at or after now. For other
                // types it stays null, and their queries have no second parameter.
                since = sdf.format(new Date());
            } else if (command.getValue().equalsIgnoreCase("HNG")) {
                query = "Select to_char(start_date,'dd-MM-yyyy HH24:mi:ss') as formeddate,content from MB_CALENDAR_DAILY where username=?";
            } else if (command.getValue().equalsIgnoreCase("TUN")) {
                query = "Select to_char(start_date,'dd-MM-yyyy HH24:mi:ss') as formeddate,content from MB_CALENDAR_WEEKLY where username=?";
            } else if (command.getValue().equalsIgnoreCase("THG")) {
                query = "Select to_char(start_date,'dd-MM-yyyy HH24:mi:ss') as formeddate,content from MB_CALENDAR_MONTHLY where username=?";
            } else if (command.getValue().equalsIgnoreCase("NAM")) {
                query = "Select to_char(start_date,'dd-MM-yyyy HH24:mi:ss') as formeddate,content from MB_CALENDAR_ANNUALLY where username=?";
            } else {
                bean.sendMessage(msg.getReceiver(), msg.getSender(), "Loai lich khong dung: " + command.getValue() + ", loai lich dung: TNG(tung ngay),HNG(hang ngay),TUN(hang tuan),THG(hang thang),NAM(hang nam)", 0, msg.getSender());
                return;
            }
            PreparedStatement select = connection.prepareStatement(query);
            try {
                select.setString(1, msg.getSender());
                if (since != null) {
                    select.setString(2, since);
                }
                ResultSet rs = select.executeQuery();
                int i = 0;
                // Each row goes out as its own SMS. i counts the rows so that an empty result gets
                // a single reply instead of none.
                while (rs.next()) {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Thoi diem: " + rs.getString("formeddate") + ". Noi dung: " + rs.getString("content"), 0, msg.getSender());
                    i++;
                }
                if (i == 0) {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Khong co lich nao con gia tri", 0, msg.getSender());
                }
            } finally {
                select.close();
            }
        } catch (Exception e) {
            System.out.println("Exception in get Calender: " + e);
        }
    }

    /**
     * Reads fixed positions of dd-MM-yyyy HH:mi: day 1..32, month 1..12, year above 0, hour 0..23
     * and minute 0..59. Separators are not checked. A string shorter than 16 characters, or with
     * non-digits, makes substring or Integer throw, and the method returns false. For example,
     * "12-06-2003 16:08" passes.
     */
    boolean isTrueDate(String date) {
        try {
            if (new Integer(date.substring(0, 2)).intValue() <= 0 ||
                new Integer(date.substring(0, 2)).intValue() > 32) {
                return false;
            }
            if (new Integer(date.substring(3, 5)).intValue() <= 0 ||
                new Integer(date.substring(3, 5)).intValue() > 12) {
                return false;
            }
            if (new Integer(date.substring(6, 10)).intValue() <= 0) {
                return false;
            }
            if (new Integer(date.substring(11, 13)).intValue() < 0 ||
                new Integer(date.substring(11, 13)).intValue() > 23) {
                return false;
            }
            if (new Integer(date.substring(14, 16)).intValue() >= 0 &&
                new Integer(date.substring(14, 16)).intValue() <= 59) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    boolean checkUser() {
        return true;
    }
}
