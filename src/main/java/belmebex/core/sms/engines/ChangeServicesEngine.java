/*
 * Handles SMS requests to turn the GPRS service on or off for the sender's number, with one worker
 * thread per messageProcessing call. run normalises each message text, matches it against fixed
 * register or cancel keywords, and calls changeService. changeService reads the current status
 * through cVmsHandler and requests a change only when that status allows it, and its integer
 * result picks the reply. Each accepted change is appended to ConfirmServices.msgLst, a static
 * list shared with the ConfirmServices thread.
 */
package belmebex.core.sms.engines;

import com.cdit.portal.vmsgate.client.cVmsHandler;
import com.cdit.portal.vmsgate.object.RespInfo;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.ConfirmServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ChangeServicesEngine extends Thread implements MessageProcessing, Serializable {

    Message msg;
    ProcessingClassManager classManager;
    HandlerBean bean;
    /**
     * Static, created by the first messageProcessing call and started as its own thread; later
     * calls reuse it.
     */
    public static ConfirmServices confirmServices = null;

    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {

        if (confirmServices == null) {
            confirmServices = new ConfirmServices(bean);
            confirmServices.start();
        }

        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;

        // Returns 0 at once; run then handles this message and later ones from the manager.
        this.start();
        return 0;
    }

    public void run() {

        try {
            // The try wraps the whole loop, so any exception ends processing of all remaining
            // messages for this thread. The thread count is still decremented below.
            do {
                String mobile = msg.getSender();
                String shortCode = msg.getReceiver();
                // Upper-casing and trimming make keyword matching case-blind, so the
                // equalsIgnoreCase calls below act like equals. Double spaces are collapsed once,
                // so "DK  GPRS" matches "DK GPRS".
                String text = msg.getContent().toUpperCase().trim().replaceAll("  ", " ");

                if (text.equals("GPRS +") || text.equals("GPRS+")
                        || text.equalsIgnoreCase("DK GPRS") || text.equalsIgnoreCase("DKGPRS")
                        || text.equalsIgnoreCase("REG GPRS") || text.equalsIgnoreCase("REGGPRS")) {
                    // Result 0 means the request was accepted and 1 means no change was needed.
                    // Anything else (-1 to -4) gets the failure reply.
                    int result = changeService(mobile, true, "21");
                    if (result == 0) {
                        sendMessage("994", mobile,
                                "Yeu cau dang ky su dung dich vu GPRS cua quy khach da duoc tiep nhan. Ban se nhan duoc tin nhan thong bao sau it phut ngay khi dich vu dang ky thanh cong.");
                    } else if (result == 1) {
                        sendMessage("994", mobile,
                                "SIM cua ban da duoc dang ky GPRS nen khong can dang ky lai. Chi tiet xin lien he so 18000000.");
                    } else {
                        sendMessage("994", mobile,
                                "Co loi trong qua trinh dang ky, xin thu lai sau. Chi tiet xin goi 18000000.");
                    }
                } else if (text.equals("GPRS -") || text.equals("GPRS-")
                        || text.equalsIgnoreCase("HUY GPRS") || text.equalsIgnoreCase("HUYGPRS")
                        || text.equalsIgnoreCase("REM GPRS") || text.equalsIgnoreCase("REMGPRS")) {
                    int result = changeService(mobile, false, "21");
                    if (result == 0) {
                        sendMessage("994", mobile,
                                "Yeu cau huy dich vu GPRS cua quy khach da duoc tiep nhan. Ban se nhan duoc tin nhan thong bao sau it phut ngay khi dich vu duoc huy thanh cong.");
                    } else if (result == 1) {
                        sendMessage("994", mobile,
                                "SIM cua ban da khong dang ky dich vu GPRS nen khong can huy dich vu GPRS. Chi tiet xin goi 18000000.");
                    } else {
                        sendMessage("994", mobile,
                                "Co loi trong qua trinh huy dang ky, xin thu lai sau. Chi tiet xin goi so 18000000 de duoc tro giup.");

                    }
                } else {
                    sendMessage("994", mobile,
                            "De dang ky dich vu GPRS, soan tin nhan: DK GPRS gui den 994. De huy dang ky dich vu, soan tin nhan: HUY GPRS gui den 994 hoac goi 18000000 de duoc tro giup.");
                }
            } while ((msg = classManager.getMessage()) != null);
        } catch (Exception e) {
            System.out.println("ChangeServicesEngine Exception in while loop: ");
            e.printStackTrace();
        }
        classManager.decThreadCount();
        System.out.print("Decrease thread of ChangeServicesEngine..." + classManager.getThreadCount());
    }

    private void sendMessage(String from, String to, String text) {
        // Every reply passes -1 and "994" as the last two arguments to HandlerBean.sendMessage.
        bean.sendMessage(from, to, text, -1, "994");
    }

    /**
     * Returns 0 when a change was requested. It returns 1 when the current status does not allow
     * the change: register needs status 0 and cancel needs status 1. It returns -1 on a failed
     * session or any exception, -2 when the status lookup fails, -3 for a status outside 0..3, and
     * -4 when the change request is refused.
     */
    private int changeService(String toMobile, boolean regFlag, String defaultService) {
        int result;
        try {
            cVmsHandler cvms = new cVmsHandler();
            RespInfo res = cvms.create("SmsCoreHandle", "1099");
            // A missing or non-zero result means the session was not created; it is removed before
            // returning -1.
            if ((res.getResult() == null) || (!res.getResult().equals(Integer.toString(0)))) {
                System.out.println(res.getErrorMessage());
                cvms.remove();
                return -1;
            }
            String isdn = toMobile;
            // Strips a leading 84, then the 0 of a leading 09, e.g. 84912345678 becomes 912345678
            // and 0912345678 becomes 912345678.
            if (isdn.startsWith("84")) {
                isdn = isdn.substring(2);
            }
            if (isdn.startsWith("09")) {
                isdn = isdn.substring(1);
            }
            System.out.println("Get GPRS Status: " + isdn);
            res = cvms.getGprsStatus(isdn);
            if ((res.getResult() != null) && (res.getResult().equals("0"))) {
                //neu lay duoc trang thai, xac dinh trang thai va xu ly
                int gprsStatus = -1;
                ArrayList dataGrid = (ArrayList) res.getDataResult();
                if ((dataGrid != null) && (dataGrid.size() > 0)) {
                    // Each cell overwrites gprsStatus, so the last cell of the last row wins. An
                    // empty or null grid leaves -1, which gives result -3, and a non-numeric cell
                    // throws and gives -1.
                    for (int i = 0; i < dataGrid.size(); i++) {
                        ArrayList rowTmp = new ArrayList((Collection) dataGrid.get(i));
                        for (int j = 0; j < rowTmp.size(); j++) {
                            String s = (String) rowTmp.get(j);
                            gprsStatus = Integer.parseInt(s);
                        }
                    }
                }
                //gprsStatus: 0: chua dang ky; 1:da dang ky; 2:cho dang ky; 3:cho huy gprs
                String[] STATUSES = {"Chua dang ky", "Da dang ky", "Cho dang ky", "Cho huy gprs"};
                if ((gprsStatus < 0) || (gprsStatus > 3)) {
                    result = -3;//trang thai khong xac dinh
                    System.out.println(isdn + " GPRS STATUS: Khong xac dinh" + gprsStatus);

                } else {
                    System.out.println(isdn + " GPRS STATUS: " + STATUSES[gprsStatus]);
                    if (regFlag) {
                        if (gprsStatus == 0) {
                            // Register passes an empty first argument and the service code as the
                            // second; cancel below swaps them.
                            res = cvms.changeService(isdn, "", defaultService);
                            if (res.getResult().equals("0")) {
                                System.out.println("Change service successfully!");
                                result = 0;
                                // Each accepted change is queued with its time in milliseconds,
                                // the stripped number, the direction and the service code, for the
                                // ConfirmServices thread.
                                ConfirmServices.msgLst.add(new Object[]{
                                            new Long(System.currentTimeMillis()),
                                            isdn, new Boolean(regFlag), defaultService
                                        });
                            } else {
                                System.out.println("Cannot change service!");
                                result = -4;
                            }
                        } else {
                            result = 1;
                        }
                    } else {
                        if (gprsStatus == 1) {
                            res = cvms.changeService(isdn, defaultService, "");
                            if (res.getResult().equals("0")) {
                                System.out.println("Change service successfully!");
                                result = 0;
                                ConfirmServices.msgLst.add(new Object[]{
                                            new Long(System.currentTimeMillis()),
                                            isdn, new Boolean(regFlag), defaultService
                                        });
                            } else {
                                System.out.println("Cannot change service!");
                                result = -4;
                            }
                        } else {
                            result = 1;
                        }
                    }
                }
            } else {
                //khong lay duoc trang thai GPRS
                System.out.println("Khong lay duoc thong tin GPRS cua thue bao " + isdn);
                result = -2;
            }
            cvms.remove();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }
}
