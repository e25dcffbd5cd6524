package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;

/**
 * Each instance is one worker thread answering TGP help requests until the manager's queue is
 * empty.
 */
public class HelpEngine extends Thread implements MessageProcessing, Serializable {

    Command command;
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;

    @Override
    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        this.start();
        return 0;
    }

    @Override
    public void run() {
        try {
            // The try wraps the whole loop, so one exception ends this thread's draining. The
            // count is still decremented afterwards.
            do {
                command = new Command(msg.getContent());
                // Messages whose command is not TGP get no reply.
                if (command.getCommandID().equalsIgnoreCase("TGP")) {
                    // A domain equal to the text "null" gets the general overview. Unknown domains
                    // get a short error instead.
                    if (command.getDomain().equalsIgnoreCase("null")) {
                        tgpALL();
                    } else if (command.getDomain().equalsIgnoreCase("EML")) {
                        tgpEML();
                    } else if (command.getDomain().equalsIgnoreCase("CLD")) {
                        tgpCLD();
                    } else {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(), "Tham so khong hop le, gui lenh TGP de duoc huong dan", 0, msg.getSender());
                    }
                }
                command = null;
            } while ((msg = classManager.getMessage()) != null);
        } catch (Exception e) {
            System.out.println("Exception in while loop: " + e.getMessage());
        }
        classManager.decThreadCount();
        System.out.print("Decrease thread of helpEngine..." + classManager.getThreadCount());
    }

    void tgpALL() {
        bean.sendMessage(msg.getReceiver(), msg.getSender(), "Hay gui lenh TGP loaidv de duoc huong dan, trong do: loaidv=EML(email),CLD(Lich lam viec). VD: TGP EML", 0, msg.getSender());
    }

    void tgpEML() {
        bean.sendMessage(msg.getReceiver(), msg.getSender(), "Gui email,cau truc lenh: EML diachinhan tieude#noidung,VD:EML abc@yahoo.com Heloo#How are you ?", 0, msg.getSender());
    }

    void tgpCLD() {
        bean.sendMessage(msg.getReceiver(), msg.getSender(), "Xem lich lam viec: CLD XEM loailich. Dat lich lam viec CLD DAT loailich thoidiem noidung. Trong do:", 0, msg.getSender());
    }
}
