/*
 * Handles homezone SMS commands on its own thread: HOMEZONE checks whether a province takes part,
 * DK or REG registers the sender for a province, and HUY cancels the registration.
 * messageProcessing stores the message, queue manager and bean, then starts the thread. run
 * handles that message and then keeps taking messages from the manager until it returns null. Each
 * pass opens a database connection from the bean's data source and reads provinces and
 * registration history; registration and cancellation call a remote prepaid service that connect()
 * finds over JNDI, and a success is logged to a history table and a daily report row. Every
 * handled message gets a reply SMS sent from the original receiver back to the sender.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import vms.ingate.PrepaidInfo;
import vms.ingate.PrepaidInfoHome;
import vms.ingate.ResponseInfo;

/**
 * chuc nang dang ky homezone
 */
public class ZoneEngine extends Thread implements MessageProcessing,Serializable {

    /**
     * Current message; run replaces it at the end of each pass with the next one from the queue.
     */
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;
    /**
     * Connection, statement and result set are fields reused on every pass, so one instance can
     * work on only one message at a time.
     */
    Connection connection;
    Statement stmt;
    ResultSet rs;
    /**
     * Session set by connect(); each successful call replaces it, and a failed call leaves the
     * previous value in place.
     */
    private PrepaidInfo remote;

   /**
     * Ham thuc hien case chinh
     *
     * @param msg tin nhan can xu ly
     * @param classManager hang doi tin nhan va bo dem luong
     * @param bean reference den bean quan li luong chay
     * @return 0
     */
    @Override
    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        // run reads these fields, so they must be stored before the thread is started.
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;

        /**
         * Xu ly thong hiep
         */
        this.start();
        return 0;
    }

    /**
     * Builds a JNDI context from the configured host and port, looks up the prepaid service home
     * and creates a new session in remote. Any exception is printed and reported as false rather
     * than thrown, and callers then send a generic error reply.
     */
    public boolean connect() throws Exception {
        String address = "neo/vms/ingateway";

        try {
            Properties jndiProps = new Properties();
            jndiProps.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory"); 
            // The config line is read as name, host, port, so index 1 is the host and index 2 is
            // the port, joined as "host:port" for the provider URL.
            Vector line = bean.configReader.getLine("session-beans", "prepaidInfo", "name,host,port");
            jndiProps.setProperty(Context.PROVIDER_URL, (String) line.get(1) + ":" + (String) line.get(2));
            jndiProps.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
            Context initialContext = new InitialContext(jndiProps);
            Object ref = initialContext.lookup(address);
            PrepaidInfoHome home = (PrepaidInfoHome) PortableRemoteObject.narrow(ref, PrepaidInfoHome.class);
            remote = home.create();
            System.out.println("Remote OK");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /** Phien xu ly cua user nay se ket thuc khi thread run ket thuc
     */
    @Override
    public void run() {
    	// The thread count is decreased as soon as the thread starts, before any message is
    	// handled.
    	this.classManager.decThreadCount();
        System.out.print("Decrease thread of ZoneEngine..." + this.classManager.getThreadCount());
        // A do-while is used so the message handed to messageProcessing is handled before the
        // queue is polled.
        do {
            try {
                /**
                 * Chuan hoa noi dung tin nhan va tach ten tinh sau tu khoa
                 */
                String str = msg.getContent().toUpperCase().trim().replaceAll("  ", " ");
                String zone = "";
                // A HUY command carries no province, so zone stays empty for it.
                if (!str.startsWith("HUY")) {
                    // The search for the separating space starts at index 4. For example, in
                    // "HOMEZONE HA NOI" it finds position 8, and stripping quotes and spaces gives
                    // zone "HANOI".
                    int pos = str.indexOf(" ", 4);
                    if (pos != -1) {
                        zone = str.substring(pos).trim().replaceAll("'", "").replaceAll(" ", "");
                        // A province of fewer than 2 characters is rejected. In a do-while,
                        // continue jumps to the loop condition, so the next queued message is
                        // fetched. No connection has been opened yet at this point.
                        if (zone.length() < 2) {
                            bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Khong tim thay tinh thanh pho ma ban muon dang ky!", -1, "994");
                            continue;
                        }
                    } else {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Khong tim thay tinh thanh pho ma ban muon dang ky!", -1, "994");
                        continue;
                    }
                }
                String query = "";
                // A new connection is opened on every pass and closed at the end of the pass, or
                // in the outer catch if anything throws.
                connection = bean.umsDataSource.getConnection();
                stmt = connection.createStatement();
                // xu ly thong hiep
                if (str.startsWith("HOMEZONE")) {
                    // OTHER_NAME is matched as a comma-bounded list, so "%,HANOI,%" matches only a
                    // whole entry such as ",HANOI," and not a part of a longer name.
                    query = "SELECT en_name,homezone FROM eportal.provinces where homezone=1 and OTHER_NAME like ?";
                    PreparedStatement zoneStmt = connection.prepareStatement(query);
                    zoneStmt.setString(1, "%," + zone + ",%");
                    rs = zoneStmt.executeQuery();
                    System.out.println(query);
                    // Any matching row with homezone=1 means the province takes part, and the
                    // reply suggests the DK form using the same zone text.
                    if (rs.next()) {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Ten tinh quy khach tra cuu co thuc hien Homezone. Xin vui long dang ky theo mau \"DK Homezone " + zone + "\" hoac lien he 18001090 de duoc tro giup.",
                                -1, "994");
                    } else {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Ten tinh quy khach tra cuu khong thuc hien Homezone. Xin vui long lien he 18001090 hoac truy cap www.mobifone.com.vn de biet them thong tin.",
                                -1, "994");
                    }
                    rs.close();
                    zoneStmt.close();
                } else if (str.startsWith("DK") || str.startsWith("REG")) {
                    try {
                        // Unlike the HOMEZONE query, this one does not filter on homezone. That
                        // lets the code reply differently to an unknown province and to a province
                        // outside the program.
                        query = "SELECT en_name,homezone,short_name FROM eportal.provinces where OTHER_NAME like ?";
                        PreparedStatement provinceStmt = connection.prepareStatement(query);
                        provinceStmt.setString(1, "%," + zone + ",%");
                        rs = provinceStmt.executeQuery();
                        System.out.println(query);
                        if (rs.next()) {
                            // Only a homezone value of 1 allows registration.
                            if (rs.getInt(2) == 1) {
                                // Values are read before the result set is closed, because rs and
                                // the connection are reused for the following queries.
                                String short_name = rs.getString(3);
                                String province = rs.getString(1);
                                rs.close();
                                provinceStmt.close();
                                
                                //kiem tra viec dang ky truoc kia
                                query = "select * from eportal.homezone_his where msisdn=? and type=1 and time>sysdate-15";
                                System.out.println(query);
                                PreparedStatement hisStmt = connection.prepareStatement(query);
                                hisStmt.setString(1, msg.getSender());
                                rs = hisStmt.executeQuery();
                                boolean next = true;
                                // A recent registration blocks a new one. The reply names the
                                // province from that history row, and next=false skips the remote
                                // call.
                                if (rs.next() && rs.getInt("type") == 1) {                                    
                                    bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                            "Thue bao da dang ký Zone " + rs.getString("province") + ". Thue bao duoc phep dang ky zone khac sau 15 ngay ke tu ngay dang ky gan nhat. Cam on quy khach da su ding dich vu MobiFone",
                                            -1, "994");
                                    next = false;
                                }
                                rs.close();
                                hisStmt.close();

                                if (next) {
                                    String sms = "";
                                    if (connect()) {
                                        // Drops the first two characters of the sender before the
                                        // remote call, for example "84912345678" becomes
                                        // "912345678", while the history rows keep the full
                                        // sender.
                                        String msisdn = msg.getSender().substring(2);
                                        // Passing true registers the number, with the province's
                                        // short_name as the zone code.
                                        ResponseInfo rsp = remote.setHomezone(msisdn, true, short_name);
                                        System.out.println(rsp.getResponseCode() + " " + rsp.getDescription());
                                        // kiem tra ket qua dang ky
                                        if (rsp.getResponseCode() == 0) {
                                            query = "Insert into eportal.homezone_his(msisdn, msg, type, province, channel) values(?, ?, 1, ?, 1)";
                                            PreparedStatement insStmt = connection.prepareStatement(query);
                                            insStmt.setString(1, msg.getSender());
                                            insStmt.setString(2, msg.getContent());
                                            insStmt.setString(3, province);
                                            insStmt.executeUpdate();
                                            insStmt.close();
                                            // The report row is keyed by the day formatted as
                                            // yyyy/mm/dd. The first registration of a day inserts
                                            // the row with a count of 1, and later ones increment
                                            // it.
                                            rs = stmt.executeQuery("Select * from eportal.homezone_rpt where ngay=to_char(sysdate,'yyyy/mm/dd')");
                                            if (rs.next()) {
                                                stmt.executeUpdate("update eportal.homezone_rpt set sms_dangky=sms_dangky+1 where ngay=to_char(sysdate,'yyyy/mm/dd')");
                                            } else {
                                                stmt.executeUpdate("insert into eportal.homezone_rpt(ngay,sms_dangky) values(to_char(sysdate,'yyyy/mm/dd'),1)");
                                            }
                                            rs.close();
                                            sms = "Quy khach da dang ky huong khuyen mai Homzone thanh cong. Homezone cua quy khach la " + province + ". Cam on quy khach da su dung dich vu cua MobiFone.";
                                        } else if (rsp.getResponseCode() == 3) {
                                            // Response 3 is read as an existing registration. The
                                            // description is split on ':' and the second part is
                                            // taken as that province's short_name; for example,
                                            // "X:HNI" gives "HNI". A description without ':' makes
                                            // data[1] throw, which the catch below turns into the
                                            // error reply.
                                            String[] data = rsp.getDescription().split(":");
                                            query = "SELECT en_name,homezone,short_name FROM eportal.provinces where short_name=?";
                                            System.out.println(query);
                                            PreparedStatement shortStmt = connection.prepareStatement(query);
                                            shortStmt.setString(1, data[1]);
                                            rs = shortStmt.executeQuery();
                                            if (rs.next()) {
                                                sms = "Quy khach dang huong khuyen mai tai " + rs.getString(1) + ".Mot thue bao chi duoc huong khuyen mai tai 1 tinh. Xin vui long lien he 18001090 de biet them chi tiet.";
                                            } else {
                                                sms = "Mot thue bao chi duoc huong khuyen mai tai 1 tinh. Xin vui long lien he 18001090 de biet them chi tiet.";
                                            }
                                            rs.close();
                                            shortStmt.close();
                                        } else if (rsp.getResponseCode() == 1) {
                                            sms = "Chuong trinh khuyen mai homezone chi ap dung cho thue bao tra truoc. Cam on quy khach da su dung dich vu cua MobiFone.";
                                        } else if (rsp.getResponseCode() == -9) {
                                            sms = "Chuong trinh khuyen mai Homezone khong ap dung cho thue bao MobiPlay, de biet them thong tin liên he 18001090. Cam on quy khach da su dung dich vu cua MobiFone.";
                                        } else {
                                            sms = "Co loi trong qua trinh dang ky home zone, xin vui long thu lai sau.";
                                        }
                                    } else {
                                        sms = "Co loi trong qua trinh dang ky home zone, xin vui long thu lai sau";
                                    }
                                    // All registration outcomes past the 15-day check are sent
                                    // here as one reply.
                                    bean.sendMessage(msg.getReceiver(), msg.getSender(), sms, -1, "994");
                                }
                            } else {
                                // The province exists, but its homezone value is not 1.
                                bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                        "Chuong trinh chua ap dung tai tinh quy khach dang ky. Xin vui long lien he 18001090 de biet them chi tiet. Luy y: chuong trinh chi danh cho TB tra truoc.",
                                        -1, "994");
                            }
                        } else {
                            // No province matched the given name.
                            rs.close();
                            provinceStmt.close();
                            bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                    "Ten tinh, thanh pho khong chinh xac. De duoc tro giup truy cap www.mobifone.com.vn hoac lien he 18001090.",
                                    -1, "994");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Co loi trong qua trinh dang ky home zone, xin vui long thu lai sau!!",
                                -1, "994");
                    }
                } else if (str.startsWith("HUY")) {
                    try {
                        String sms = "";
                        if (connect()) {
                            // Cancellation always sends the fixed pack code "HNI" with false,
                            // whatever province the sender registered.
                            String pack_code = "HNI";
                            String msisdn = msg.getSender().substring(2);
                            ResponseInfo rsp = remote.setHomezone(msisdn, false, pack_code);
                            System.out.println(rsp.getResponseCode() + " " + rsp.getDescription());
                            // kiem tra ket qua huy
                            if (rsp.getResponseCode() == 0) {
                                sms = "Thue bao da huy thanh cong chuong trinh khuyen mai Homezone. Thue bao duoc phep dang ky lai sau 15 ngay. Cam on quy khach da su ding dich vu MobiFone.";

                                query = "Insert into eportal.homezone_his(msisdn, msg, type, channel) values(?, ?,0,1)";
                                PreparedStatement insStmt = connection.prepareStatement(query);
                                insStmt.setString(1, msg.getSender());
                                insStmt.setString(2, msg.getContent());
                                insStmt.executeUpdate();
                                insStmt.close();
                                // Uses the same daily report row as registration but increments
                                // the sms_huy column.
                                rs = stmt.executeQuery("Select * from eportal.homezone_rpt where ngay=to_char(sysdate,'yyyy/mm/dd')");
                                if (rs.next()) {
                                    stmt.executeUpdate("update eportal.homezone_rpt set sms_huy=sms_huy+1 where ngay=to_char(sysdate,'yyyy/mm/dd')");
                                } else {
                                    stmt.executeUpdate("insert into eportal.homezone_rpt(ngay,sms_huy) values(to_char(sysdate,'yyyy/mm/dd'),1)");
                                }
                                rs.close();
                            } else if (rsp.getResponseCode() == 3) {
                                // Here response 3 means the sender has no homezone registration to
                                // cancel.
                                sms = "Quy khach chua dang ky tham gia khuyen mai HomeZone. Yeu cau cua quy khach khong duoc thuc hien. Xin vui long lien he 18001090 de duoc tro giup";
                            } else if (rsp.getResponseCode() == 1) {
                                sms = "Chuong trinh khuyen mai homezone chi ap dung cho thue bao tra truoc. Cam on quy khach da su dung dich vu cua MobiFone.";
                            } else {
                                sms = "Co loi trong qua trinh huy home zone, xin vui long thu lai sau.";
                            }
                        } else {
                            sms = "Co loi trong qua trinh huy home zone, xin vui long thu lai sau!";
                        }
                        bean.sendMessage(msg.getReceiver(), msg.getSender(), sms, -1, "994");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),
                                "Co loi trong qua trinh dang ky home zone, xin vui long thu lai sau!!",
                                -1, "994");
                    }
                } else {
                    // Reached for text that passed province parsing but does not start with
                    // HOMEZONE, DK, REG or HUY.
                    bean.sendMessage(msg.getReceiver(), msg.getSender(),
                            "Co loi trong qua trinh dang ky home zone, xin vui long thu lai sau",
                            -1, "994");
                }
                // On the normal path the statement and connection are closed before the next
                // message is taken.
                stmt.close();
                connection.close();
            } catch (Exception exn) {
            	// If getConnection itself failed, connection still holds the previous pass's value
            	// or null. A failing close is caught and printed so that the loop can continue.
            	try { 
            		connection.close();
            	} catch (Exception ex) {
            		ex.printStackTrace();
            	}
            	System.out.println("Exception in while loop: " + exn); 
            }
            //exit when queue empty
        } while ((msg = classManager.getMessage()) != null);
    }

    /** Test
     * @param args
     */
    public static void main(String[] args) {
        new MailEngine();
    }
}
