/*
 * Runs one worker thread that drains queued messages. messageProcessing stores the first message,
 * the manager and the bean, then starts the thread. run opens a database connection and statement,
 * parses each message's content into a Command, and pulls the next message from the manager until
 * it returns null. After the loop it closes the statement and connection and decrements the
 * manager's thread count.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

public class AddressBookEngine extends Thread implements MessageProcessing, Serializable {

    Command command;
    Connection connection;
    Statement stmt;
    ResultSet rs;
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;
    String tableName;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    @Override
    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        // start() lets this call return 0 at once while run handles this message and later ones. A
        // Thread can be started only once, so each instance serves a single messageProcessing
        // call.
        this.start();
        return 0;
    }

    @Override
    public void run() {
        try {
            connection = bean.umsDataSource.getConnection();
            stmt = connection.createStatement();
        } catch (SQLException e) {
            System.out.println("Exception in getConnection from CalendarEngine: " + e.getMessage());
        }
        do {
            try {
                command = new Command(msg.getContent());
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
}
