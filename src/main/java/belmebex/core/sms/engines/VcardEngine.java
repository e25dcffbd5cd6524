/*
 * Runs as a worker thread that stores and looks up contact cards sent by SMS, keyed by the
 * sender's number in the VCARDMNG table. run opens one database connection for the thread's
 * lifetime and parses each message into a Command. It dispatches on the command's domain: GUI
 * saves a card, XMT searches by name and XMS by phone number. XOT and XOS do nothing, and anything
 * else gets a usage reply. insert, selectName, selectNumber and vCardExisting use that shared
 * connection and the current msg field, so they work only while run holds them.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.common.Vcard;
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

public class VcardEngine extends Thread implements MessageProcessing,
        Serializable {

    Command command;
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;
    /**
     * Opened in run and closed in its finally block; the query methods prepare their statements on
     * it.
     */
    Connection connection;
    Statement stmt;
    ResultSet rs;

    /**
     * Match kinds chosen from where '*' sits in a search value, passed to selectName and
     * selectNumber.
     */
    private static final int ALL = 0;
    private static final int ONE = 1;
    private static final int STARTWITH = 2;
    private static final int ENDWITH = 3;

    public VcardEngine() {
    }

    /**
     * Returns 0 at once and leaves the work to this object's own thread; a second call on one
     * instance makes Thread.start throw.
     */
    public int messageProcessing(Message msg,
            ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        this.start();
        return 0;
    }

    public void run() {
        try {
            connection = bean.umsDataSource.getConnection();
            stmt = connection.createStatement();
            while (true) {
                command = new Command(msg.getContent());
                int type = 0;

                if (command.getDomain().equalsIgnoreCase("GUI")) {
                    String value = command.getValue();
                    String name = null;
                    String number = null;
                    // Fields are separated by '@': the name runs from after "@N:" to the next '@',
                    // and the number from after "TEL:" to the next '@'. For
                    // "BEGIN:VCARD@VERSION:2.1@N:Home@TEL:0912345678@END:VCARD" the search from 8
                    // finds "@N:" at 23 and '@' at 30, giving "Home". "TEL:" at 31 and '@' at 45
                    // give "0912345678". A missing marker or closing '@' leaves the field null,
                    // while "@N:@" yields an empty name.
                    int start = value.indexOf("BEGIN:");
                    // the name line, not the end of another one such as VERSION:
                    start = value.indexOf("@N:", start + 8);
                    int end = start >= 0 ? value.indexOf("@", start + 1) : -1;
                    if (start >= 0 && end >= start + 3) {
                        name = value.substring(start + 3, end);
                        start = value.indexOf("TEL:");
                        end = start >= 0 ? value.indexOf("@", start) : -1;
                        if (start >= 0 && end >= start + 4) {
                            number = value.substring(start + 4, end);
                        }
                    }
                    // Only a card with both fields reaches insert; otherwise the sender gets an
                    // apology.
                    if (name != null && number != null) {
                        insert(msg.getSender(), name, number);
                    } else {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Xin loi, ban khong the gui vCard nay", 0,
                                msg.getSender());
                    }
                } else if (command.getDomain().equalsIgnoreCase("XMT")) {
                    // The bare "*" is tested first because it both starts and ends with '*'.
                    // "*anh" matches endings and "lan*" beginnings; any other value is an exact
                    // match. "*an*" counts as ENDWITH, keeping a literal trailing star.
                    if (command.getValue().equals("*")) {
                        type = ALL;
                    } else if (command.getValue().startsWith("*")) {
                        type = ENDWITH;
                    } else if (command.getValue().endsWith("*")) {
                        type = STARTWITH;
                    } else {
                        type = ONE;
                    }
                    // Lowercased to match the lower(name) comparison, so name searches ignore
                    // case.
                    selectName(msg.getSender(), type, command.getValue().toLowerCase());
                } else if (command.getDomain().equalsIgnoreCase("XMS")) {
                    if (command.getValue().equals("*")) {
                        type = ALL;
                    } else if (command.getValue().startsWith("*")) {
                        type = ENDWITH;
                    } else if (command.getValue().endsWith("*")) {
                        type = STARTWITH;
                    } else {
                        type = ONE;
                    }
                    // Passed unchanged, since phone numbers are compared as stored.
                    selectNumber(msg.getSender(), type, command.getValue());
                } else if (command.getDomain().equalsIgnoreCase("XOT") ||
                        command.getDomain().equalsIgnoreCase("XOS")) {
                    // XOT and XOS are accepted without a reply
                } else {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(),
                            "Tham so khong dung, cau truc lenh: VCD kieuxem thongtin, trong do: kieuxem=XMT(theo ten),XMS(theo so);VD: VCD XMT lananh",
                            0,
                            msg.getSender());
                }

                command = null;
                // The same connection serves every message; a null from the manager ends the loop.
                msg = classManager.getMessage();
                if (msg == null) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, the database or sending ends the whole loop, so this
            // thread takes no further messages.
            System.out.println("SQLException in correctSearch: " +
                    e.getMessage());
        } finally {
            // If getConnection failed, stmt and connection are still null; the resulting exception
            // is caught and printed here.
            try {
                stmt.close();
                connection.close();
            } catch (Exception e) {
                System.out.println("Exception in close Connection from VcardEngine: " + e.getMessage());
            }
        }
        // Runs after the loop ends for any reason, once per thread.
        classManager.decThreadCount();
        System.out.print("Decrease thread of vcardEngine..." +
                classManager.getThreadCount());
    }

    /**
     * Refuses a card whose owner, name ignoring case, and number already exist; otherwise it
     * inserts the card and confirms. A database error ends in the same apology as a duplicate.
     */
    public void insert(String mobile, String name, String number) {
        System.out.println(msg.getSender() + " : " + name + " : " + number);
        if (vCardExisting(mobile, name, number)) {
            bean.sendMessage(msg.getReceiver(), msg.getSender(),
                    "Xin loi, ban khong the gui vCard nay", 0, msg.getSender());
            return;
        }

        String update = "INSERT INTO VCARDMNG(mobile,name,phonenumber) VALUES(?,?,?)";

        try {
            PreparedStatement ps = connection.prepareStatement(update);
            ps.setString(1, mobile);
            ps.setString(2, name);
            ps.setString(3, number);
            // The inner finally closes the statement even when the insert fails, before the outer
            // catch sends the apology.
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            bean.sendMessage(msg.getReceiver(), msg.getSender(),
                    "vCard cua ban da duoc luu tru", 0, msg.getSender());
        } catch (SQLException e) {
            System.out.println("Exception in insert vCard: " + e.getMessage());
            bean.sendMessage(msg.getReceiver(), msg.getSender(),
                    "Xin loi, ban khong the gui vCard nay", 0, msg.getSender());
        }
    }

    /**
     * Builds a query over the sender's cards by match kind. The pattern is bound first when there
     * is one, and the owner's number last, so ALL binds only the owner at index 1. For "lan*" the
     * pattern is "lan%", and for "*anh" it is "%anh". Each row is sent as one card message; if no
     * row matches, a single no-match reply is sent.
     */
    public void selectName(String mobile, int type, String name) {
        String query = null;
        String pattern = null;

        switch (type) {
        case ALL:
            query = "SELECT * FROM VCARDMNG WHERE mobile=?";
            break;
        case ONE:
            query = "SELECT * FROM VCARDMNG WHERE lower(name)=? AND mobile=?";
            pattern = name;
            break;
        case STARTWITH:
            query = "SELECT * FROM VCARDMNG WHERE lower(name) LIKE ? AND mobile=?";
            pattern = name.substring(0, name.length() - 1) + "%";
            break;
        case ENDWITH:
            query = "SELECT * FROM VCARDMNG WHERE lower(name) LIKE ? AND mobile=?";
            pattern = "%" + name.substring(1);
            break;
        }

        System.out.println(query);
        Vcard vCard = new Vcard();
        ResultSet rs;
        try {
            PreparedStatement ps = connection.prepareStatement(query);
            int index = 1;
            if (pattern != null) {
                ps.setString(index++, pattern);
            }
            ps.setString(index, mobile);
            rs = ps.executeQuery();
            int i = 0;
            // One Vcard object serves every row, with name and number set from each row before its
            // buffer becomes the message text. ISO8859_1 maps each byte to one character.
            while (rs.next()) {
                vCard.setName(rs.getString("name"));
                vCard.setNumber(rs.getString("phonenumber"));
                bean.sendMessage(5, msg.getReceiver(), msg.getSender(), 0,
                        new String(vCard.getBuffer().getBuffer(),
                        "ISO8859_1"), 0, msg.getSender());
                i++;
            }
            ps.close();
            // i counts rows sent, so the no-match reply goes out only for an empty result.
            if (i == 0) {
                bean.sendMessage(msg.getReceiver(), msg.getSender(),
                        "Xin loi, khong co vCard nao phu hop", 0,
                        msg.getSender());
            }
        } catch (Exception e) {
            // Errors are only logged; the sender gets no reply for a failed search.
            System.out.println("SQLException:" + e.getMessage());
        }
    }

    /**
     * Works like selectName but compares the stored phonenumber directly, without lowercasing:
     * "091*" becomes "091%" and "*678" becomes "%678".
     */
    public void selectNumber(String mobile, int type, String number) {
        String query = null;
        String pattern = null;

        switch (type) {
        case ALL:
            query = "SELECT * FROM VCARDMNG WHERE mobile=?";
            break;
        case ONE:
            query = "SELECT * FROM VCARDMNG WHERE phonenumber=? AND mobile=?";
            pattern = number;
            break;
        case STARTWITH:
            query = "SELECT * FROM VCARDMNG WHERE phonenumber LIKE ? AND mobile=?";
            pattern = number.substring(0, number.length() - 1) + "%";
            break;
        case ENDWITH:
            query = "SELECT * FROM VCARDMNG WHERE phonenumber LIKE ? AND mobile=?";
            pattern = "%" + number.substring(1);
            break;
        }
        System.out.println(query);
        Vcard vCard = new Vcard();
        ResultSet rs;
        try {
            PreparedStatement ps = connection.prepareStatement(query);
            int index = 1;
            if (pattern != null) {
                ps.setString(index++, pattern);
            }
            ps.setString(index, mobile);
            rs = ps.executeQuery();
            int i = 0;
            while (rs.next()) {
                vCard.setName(rs.getString("name"));
                vCard.setNumber(rs.getString("phonenumber"));
                bean.sendMessage(5, msg.getReceiver(), msg.getSender(), 0,
                        new String(vCard.getBuffer().getBuffer(), "ISO8859_1"),
                        0, msg.getSender());
                i++;
            }
            ps.close();
            if (i == 0) {
                bean.sendMessage(msg.getReceiver(), msg.getSender(),
                        "Xin loi, khong co vCard nao phu hop", 0,
                        msg.getSender());
            }
        } catch (Exception e) {
            System.out.println("Error in selecting Vcard: " + e.getMessage());
        }
    }

    public void delete() {

    }

    /**
     * Reports whether the owner already stores this name and number. The name is lowercased to
     * match lower(name), so "Home" and "home" count as one card. A SQLException returns true,
     * which makes insert refuse the card rather than save it.
     */
    boolean vCardExisting(String mobile, String name, String number) {
        String query = "SELECT * FROM VCARDMNG WHERE mobile=? and lower(name)=? and phonenumber=?";
        String lowerName = name.toLowerCase();

        try {
            PreparedStatement ps = connection.prepareStatement(query);
            ps.setString(1, mobile);
            ps.setString(2, lowerName);
            ps.setString(3, number);
            ResultSet rs = ps.executeQuery();
            boolean existing = rs.next();
            ps.close();
            return existing;
        } catch (SQLException e) {
            return true;
        }

    }
}
