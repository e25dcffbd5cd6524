/*
 * Handles MMS content requests that arrive as SMS text. Each message is split on spaces into a
 * type word, an item ID and an optional recipient number. The ID is looked up in a wallpaper or
 * polyphonic table, and an XML envelope naming the stored file is pushed over a socket to a
 * gateway. messageProcessing stores the message, the manager and the bean in fields and starts the
 * thread, then run handles that message and keeps taking more from the manager until it returns
 * null. Database reads go through the bean's data source, and replies to the requester go through
 * bean.sendMessage.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import sock.SockUtils;

/**
 * Each messageProcessing call starts this thread. The fields msg, bean and classManager are
 * written before start() and afterwards read by run.
 */
public class MobiFunLiveMMS extends Thread implements MessageProcessing, Serializable {

    Command command;
    Connection conn;

    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;

    //Kiem tra nhap sai khoang trong
    public static Vector stParse(String strData, String prefix) {
        // StringTokenizer treats every character of prefix as a delimiter and skips empty tokens,
        // so "MMS  18001" with two spaces still yields exactly two elements.
        Vector vecString = new Vector();

        StringTokenizer stTok = new StringTokenizer(strData, prefix);

        while (stTok.hasMoreTokens()) {
            vecString.addElement(stTok.nextToken());
        }

        return vecString;
    }

    /**
     * Accepts only 10 or 11 characters starting with "09" or "849" that parse as a long:
     * "0912345678" and "84912345678" pass, "0812345678" fails on the prefix and "09123x5678" fails
     * in parseLong.
     */
    private static boolean checkPhone(String strData) {
        if ((strData.length() != 10) && (strData.length() != 11)) {
            return false;
        } else if (!strData.startsWith("09") && !strData.startsWith("849")) {
            return false;
        } else {
            try {
                Long.parseLong(strData.trim());
                return true;
            } catch (NumberFormatException ex) {
                System.out.print("So may nhan khong phu hop!");
                return false;
            }
        }
    }

    /**
     * Returns every row as a String[] of getString values in column order, opened and closed on a
     * fresh connection from bean.umsDataSource, so bean must already be set.
     */
    public ArrayList getData(String sql) {
        ArrayList rows = new ArrayList();
        try (Connection conn = bean.umsDataSource.getConnection();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            ResultSetMetaData metaData = null;
            String[] row = null;
            int columnCount = 0;
            metaData = rs.getMetaData();
            columnCount = metaData.getColumnCount();
            while (rs.next()) {
                row = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }

            // If an SQLException is thrown partway through, the rows read so far (possibly none)
            // are returned below instead of this list.
            return rows;
        } catch (SQLException e) {
            System.out.print("Khong truy cap duoc database" + e);
        }

        return rows;

    }

    // Runs a query with one bound string parameter
    private ArrayList getData(String sql, String param) {
        ArrayList rows = new ArrayList();
        try (Connection conn = bean.umsDataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            // The ID is bound as the only parameter, so each query passed here must contain
            // exactly one placeholder.
            stmt.setString(1, param);
            ResultSet rs = stmt.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }

            rs.close();
            return rows;
        } catch (SQLException e) {
            System.out.print("Khong truy cap duoc database" + e);
        }

        return rows;
    }

    /**
     * Returns 0 at once, before any work is done. Thread.start may run only once per object, so
     * each call needs a new instance.
     */
    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        start();
        return 0;
    }

    public void run() {

        // each queued message is read afresh
        do {
        // msg is replaced at the bottom of the loop, so every field read here refers to the
        // message currently being handled.
        String data = msg.getContent().trim();
        System.out.print("\n/*******************************************************************************/");
        System.out.println(data);
        // The roles are swapped so that replies and the MMS go from the service number back to the
        // person who texted it.
        String sender = msg.getReceiver();
        String receiver = msg.getSender();
        String type = "";
        String id = "";
        // With no third token, the MMS is addressed to the requester.
        String receiverNumber = receiver;

        int err = 0;
            try {
                Vector v = stParse(data, " ");
                if (v.size() >= 2) {
                    // Type and ID are upper-cased, so an ID such as "18abc" is matched as "18ABC".
                    type = v.elementAt(0).toString().trim().toUpperCase();
                    id = v.elementAt(1).toString().trim().toUpperCase();
                } else {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Cau truc ban tin khong hop le! Cau truc hop le: MMS ID SONHAN!", 0, msg.getSender());
                    System.out.println("Cau truc ban tin khong hop le! " + data);
                    err = 1;
                }
                // A fourth or later token is ignored; only the third one is used as the recipient.
                if (v.size() > 2) {
                    receiverNumber = v.elementAt(2).toString().toUpperCase();
                }

                // Validation runs even after the structure error above, because err does not stop
                // processing.
                if (!checkPhone(receiverNumber)) {
                    err = 2;
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "So may di dong nguoi nhan khong hop le!", 0, msg.getSender());
                    System.out.println("So may di dong nguoi nhan " + receiverNumber + "khong hop le!");
                } else {

                    String sql = "";
                    // The first two characters of the ID choose the table: "18" for wallpaper,
                    // "17" for polyphonic, anything else gets the unknown-ID reply.
                    if ((id.startsWith("18"))) {
                        sql = "SELECT a.name,c.path  FROM mms_color_wallpaper a,mms_catelogy_wallpaper c";
                        sql = sql + " where a.id=? and c.id=a.id_cate";
                        System.out.println(sql);
                        ArrayList arr = getData(sql, id);
                        if (!(arr.size() == 0)) {
                            // Only the first matching row is used. Index 0 is the item name and
                            // index 1 is the category path, which are joined as category path
                            // followed by name.
                            String[] path = (String[]) arr.get(0);
                            System.out.print("Lenh da thuc hien thanh cong! " + path[1] + path[0] + " se duoc gui toi " + receiverNumber);
                            if (receiverNumber.startsWith("09")) {
                                // Converts local to international form: "0912345678" becomes "84"
                                // + "912345678" = "84912345678". Numbers already starting with
                                // "849" are left as they are.
                                receiverNumber = "84" + receiverNumber.substring(1, receiverNumber.length());
                            }
                            String xml = "<?xml version='1.0'?>";
                            xml = xml + "<message>";
                            // Both addresses carry a leading "+" so the gateway sees international
                            // numbers.
                            xml = xml + "<sender>+" + sender + "</sender>";
                            xml = xml + "<receiver>+" + receiverNumber + "</receiver>";
                            xml = xml + "<subject>" + "Wallpaper" + "</subject>";
                            xml = xml + "<text-message>" + "VMS PORTAL" + "</text-message>";
                            xml = xml + "<attact-file>" + "stores/wallpaper/" + path[1] + path[0] + "</attact-file>";
                            xml = xml + "</message>";

                            try {
                                Socket socket = null;
                                // The vector follows the requested column order: index 1 host,
                                // index 2 port8490, index 3 port.
                                Vector mms = bean.configReader.getLine("sockets", "mmsgw", "name,host,port8490,port");
                                // "84901234567" starts with "8490" and uses the port8490 column,
                                // while "84912345678" uses the general port.
                                if (receiverNumber.startsWith("8490")) {
                                    socket = SockUtils.InitSocket((String) mms.get(1), Integer.parseInt((String) mms.get(2)));
                                } else {
                                    socket = SockUtils.InitSocket((String) mms.get(1), Integer.parseInt((String) mms.get(3)));
                                }
                                // The XML is sent as bytes in the platform default charset, and no
                                // reply from the gateway is read before the socket closes.
                                SockUtils.SendData(socket, xml.getBytes());
                                SockUtils.CloseSocket(socket);
                            } catch (Exception ex) {
                            }
                        } else {
                            bean.sendMessage(msg.getReceiver(), msg.getSender(), "ID khong ton tai!", 0, msg.getSender());
                            System.out.print("ID khong ton tai!");
                        }
                    } else if ((id.startsWith("17"))) {
                        // Here index 0 is the file path within the category, not a display name,
                        // and index 1 is again the category path.
                        sql = "SELECT a.path,c.path,a.support  FROM mms_Polyphonic a,mms_catelogy_Polyphonic c";
                        sql = sql + " where a.id=? and c.id=a.id_cate";
                        ArrayList arr = getData(sql, id);
                        if (!(arr.size() == 0)) {
                            String[] path = (String[]) arr.get(0);
                            System.out.print("Lenh da thuc hien thanh cong! " + path[1] + path[0] + " se duoc gui toi " + receiverNumber);
                            if (receiverNumber.startsWith("09")) {
                                receiverNumber = "84" + receiverNumber.substring(1, receiverNumber.length());
                            }
                            String xml = "<?xml version='1.0'?>";
                            xml = xml + "<message>";
                            xml = xml + "<sender>+" + sender + "</sender>";
                            xml = xml + "<receiver>+" + receiverNumber + "</receiver>";
                            xml = xml + "<subject>" + "Polyphonic" + "</subject>";
                            xml = xml + "<text-message>" + "VMS PORTAL" + "</text-message>";
                            xml = xml + "<attact-file>" + "stores/polyphonic/" + path[1] + path[0] + "</attact-file>";
                            xml = xml + "</message>";

                            try {
                                Socket socket = null;
                                Vector mms = bean.configReader.getLine("sockets", "mmsgw", "name,host,port8490,port");
                                if (receiverNumber.startsWith("8490")) {
                                    socket = SockUtils.InitSocket((String) mms.get(1), Integer.parseInt((String) mms.get(2)));
                                } else {
                                    socket = SockUtils.InitSocket((String) mms.get(1), Integer.parseInt((String) mms.get(3)));
                                }
                                SockUtils.SendData(socket, xml.getBytes());
                                SockUtils.CloseSocket(socket);
                            } catch (Exception ex) {
                            }
                        } else {
                            bean.sendMessage(msg.getReceiver(), msg.getSender(), "ID khong ton tai 1!", 0, msg.getSender());
                            System.out.print("ID khong ton tai 1!");
                        }
                    } else {
                        // Reached for any ID not starting with "17" or "18", including the empty
                        // ID left when the message had fewer than two tokens.
                        bean.sendMessage(msg.getReceiver(), msg.getSender(), "ID khong ton tai 2!", 0, msg.getSender());
                        System.out.print("ID khong ton tai 2!");

                    }


                }
            } catch (Exception e) {
                // Any unexpected error is reported to the requester, and the loop still moves on
                // to the next queued message.
                System.out.println("Exception in while loop: " + e.getMessage());
                bean.sendMessage(msg.getReceiver(), msg.getSender(), "Hien tai he thong khong thuc hien duoc yeu cau, xin thu lai sau", 0, msg.getSender());
            }
        } while ((msg = classManager.getMessage()) != null);

        // Runs only after the manager's queue is empty, so the manager's thread count drops once
        // per thread, not once per message.
        classManager.decThreadCount();
        System.out.print("Decrease thread of Wallpaper..." + classManager.getThreadCount());

    }
}
