/*
 * Sends the text of a short message as an e-mail on its own thread and answers the subscriber by
 * SMS. messageProcessing stores the message, manager and bean and starts the thread. run handles
 * that message, then keeps taking queued messages from the class manager until it gives null, and
 * finally lowers the manager's thread count. Each message is parsed into a domain, used as the
 * address, and a value that is split at the first '#' into subject and body. The SMTP host and
 * port come from the smtp entry of the sockets section of the bean's config.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Engine that sends a short message as an e-mail:
 * EML diachinhan tieude#noidung, e.g. EML abc@yahoo.com Heloo#How are you ?
 */
public class MailEngine extends Thread implements MessageProcessing, Serializable {
    Command command;
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;

    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        // Returns 0 at once; the outcome of the mail reaches the subscriber only by SMS from run,
        // not through this result.
        this.start();
        return 0;
    }

    public void run() {
        try {
            do {
                command = new Command(msg.getContent());
                String address = command.getDomain();
                String text = command.getValue();
                // An address whose '@' is missing or in first place, or a value without '#', gets
                // the usage text back instead of a mail. For example, the value "Hi#There" gives
                // subject "Hi" and body "There".
                if (address.indexOf("@") <= 0 || text.indexOf("#") < 0) {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Gui email,cau truc lenh: EML diachinhan tieude#noidung,VD:EML abc@yahoo.com Heloo#How are you ?", 0, msg.getSender());
                } else if (sendMail(address, text.substring(0, text.indexOf("#")).trim(), text.substring(text.indexOf("#") + 1).trim())) {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Email cua ban da duoc gui toi " + address, 0, msg.getSender());
                } else {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(), "Xin loi, khong gui duoc email toi " + address + ", xin thu lai sau", 0, msg.getSender());
                }
                command = null;
            } while ((msg = classManager.getMessage()) != null);
        } catch (Exception e) {
            System.out.println("Exception in while loop: " + e.getMessage());
        }
        // Runs after the loop ends or an exception stops it, so the count drops once per thread.
        classManager.decThreadCount();
        System.out.print("Decrease thread of MailEngine..." + classManager.getThreadCount());
    }

    boolean sendMail(String address, String subject, String body) {
        try {
            Vector line = bean.configReader.getLine("sockets", "smtp", "name,host,port");
            Properties props = new Properties();
            props.setProperty("mail.smtp.host", (String) line.get(1));
            props.setProperty("mail.smtp.port", (String) line.get(2));
            MimeMessage mail = new MimeMessage(Session.getInstance(props));
            mail.setFrom(new InternetAddress(msg.getSender() + "@mail.example"));
            mail.setRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(address));
            mail.setSubject(subject);
            mail.setText(body);
            Transport.send(mail);
            return true;
        } catch (Exception e) {
            System.out.println("Exception in sending mail: " + e);
            return false;
        }
    }
}
