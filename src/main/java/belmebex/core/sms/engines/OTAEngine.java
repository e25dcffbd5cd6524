/*
 * Answers SMS requests for phone configuration on a worker thread. messageProcessing stores the
 * incoming message, the ProcessingClassManager and the HandlerBean, then starts the thread. run
 * takes the first word of each message as a keyword and sends help text, sends an error reply, or
 * hands off to settingOnSMS. It keeps pulling further messages from the manager until the manager
 * returns null. settingOnSMS checks the second word, a model code, against the static model tables
 * in a fixed order, then sends output from the MMSSetting, WapSetting, NokiaOMA or Siemens
 * builders, or fixed text, back to the sender through the bean. The fields message and msg hold
 * the request being handled, and help and settingOnSMS read them, so they must be set before those
 * methods run.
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

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Because this is a Thread, an instance can be started only once: a second start() throws
 * IllegalThreadStateException. One instance therefore serves one messageProcessing call, and any
 * further messages reach it only through the loop in run.
 */
public class OTAEngine extends java.lang.Thread implements MessageProcessing , java.io.Serializable
{
   
    /**
     * Trimmed text of the request being handled, reassigned at the top of each loop pass in run;
     * settingOnSMS splits it again instead of receiving the tokens from run.
     */
    String message = "";
    /**
     * The request being handled; the loop condition in run replaces it with the next queued
     * message. Every reply is addressed to its sender and sent from its receiver.
     */
    Message msg = null;
    /**
     * Both stay null until messageProcessing sets them, so run depends on being started only from
     * there.
     */
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;
    /**
     * Keyword constants are matched against the first word ignoring case. WAP_GPRS also serves as
     * the bearer value passed to setbearer for GPRS settings, so changing it changes both the
     * accepted keyword and the bearer.
     */
    public static final String WAP_GSM = "GSM";
    public static final String WAP_GPRS = "GPRS";
    public static final String MMS_GSM = "MMSGSM";
    public static final String MMS_GPRS = "MMS";
    /**
     * Any of these three first words triggers the help texts.
     */
    public static final String HELP_1 = "HELP";
    public static final String HELP_2 = "H";
    public static final String HELP_3 = "?";


    /**
     * Leaves every field unset; nothing happens until messageProcessing supplies a message,
     * manager and bean.
     */
    public OTAEngine() {
    }

    /**
     * Assigns the three fields before start(), and Thread.start guarantees that the new thread
     * sees those writes. Returns 0 at once without waiting for any reply, so the caller learns
     * nothing about how the request turns out.
     */
    public int messageProcessing(Message msg,
                                 ProcessingClassManager classManager,
                                 HandlerBean bean)
    {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        this.start();
        return 0;
    }

    /**
     * The do-while handles the message given to messageProcessing before asking the manager for
     * more. Each message's exceptions are caught inside the loop, so one bad request does not end
     * the thread. The loop stops only when getMessage returns null.
     */
    public void run()
    {
        do
        {
            try
            {
                // trim removes trailing tabs and line breaks, which the space-only tokenizer would
                // otherwise keep. For example, "GPRS N7210\n" would leave the token "N7210\n", and
                // that matches no table entry.
                message = msg.getContent().trim();
                // For "GPRS N7210" this yields "GPRS". An empty or all-blank message gives an
                // empty Vector, so elementAt(0) throws ArrayIndexOutOfBoundsException and the
                // catch below sends the failure reply.
                String kw = (String) stParse(message, " ").elementAt(0);
                kw = kw.toUpperCase();
                System.out.println("Keyword la: "+kw);
                // Every comparison uses equalsIgnoreCase, so "gprs" or "Mms" select the same
                // branch as the upper-case constants.
                if (kw.equalsIgnoreCase(MMS_GPRS) || kw.equalsIgnoreCase(MMS_GSM) || kw.equalsIgnoreCase(WAP_GPRS) || kw.equalsIgnoreCase(WAP_GSM))
                {
                    // settingOnSMS sends its own replies. When it returns normally, the extra note
                    // below follows, even if the request was rejected as malformed or unsupported.
                    // That note passes the fixed "994" where other replies pass msg.getReceiver().
                    // If settingOnSMS throws, the note is skipped and the failure reply is sent
                    // instead.
                    settingOnSMS(kw);
                    bean.sendMessage("994",msg.getSender(),"Thong tin them: Neu Sim cua ban chua duoc mo dich vu GPRS hay soan tin nhan voi noi dung DK GPRS va gui den 9226.",-1,msg.getReceiver());
                }
                else if (kw.equalsIgnoreCase(HELP_1) || kw.equalsIgnoreCase(HELP_2) || kw.equalsIgnoreCase(HELP_3))
                {
                    // The help texts are sent whatever follows the keyword; "HELP N7210" behaves
                    // like "HELP".
                    help();
                }
                else
                {
                    // Reached for any other first word, for example "WAP N7210".
                    String mess = "Cau lenh sai, tham khao huong dan su dung hoac gui lenh Help den 994 de duoc tro giup";
                    bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                    System.out.println(msg.getSender()+": "+mess);
                }
            }
            catch(Exception ex)
            {
                // Catches anything thrown by parsing, settingOnSMS, help or a send in the branches
                // above, answers with a generic failure text, then moves on to the next queued
                // message.
                ex.printStackTrace();
                bean.sendMessage(msg.getReceiver(),msg.getSender(),"He thong khong thuc hien duoc dich vu xin thu lai sau",-1,msg.getReceiver());
            }
        } while((msg = classManager.getMessage()) != null);
        // Reached only after the manager reports no more messages; the count is lowered once per
        // thread, not once per message.
        classManager.decThreadCount();
        System.out.print("Decrease thread of OTAEngine..."+classManager.getThreadCount());

    }

    //Phuong thuc huong dan cau hinh

    private void help()
    {
            // The three texts go out as separate messages in array order, and each is also logged.
            // Because this reads msg, it is only meaningful while run is handling a request.
            String [] mes_help = {"De cai dat MMS, gui tin nhan dang: MMS <TEN HANG><KIEU MAY>, Vidu: MMS N7210. Cai dat GPRS, soan tin GPRS <TEN HANG><KIEU MAY>, Vidu: GPRS N7210","De cai dat WAP qua GSM, gui tin nhan dang:GSM <TEN HANG><KIEU MAY>. Vi du GSM N3660. Cai dat MMS qua GSM, soan tin MMSGSM <TEN HANG><TEN MAY>.", "TEN HANG duoc viet tat nhu sau: Nokia N, Motorola M, Samsung SA, LG L, Simens S."};
            for (int i=0;i<mes_help.length;i++)
            {
                bean.sendMessage(msg.getReceiver(),msg.getSender(),mes_help[i],-1,msg.getReceiver());
                System.out.println(msg.getSender()+": "+mes_help[i]);
            }
     }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void loadSchedule()
     {
     }

    /**
     * Expects message to hold the trimmed request text and kw to be one of the four setting
     * keywords. Checks run in this order: the word count, the model prefix, the keyword branch,
     * then the model tables inside that branch. In each branch the first table that contains the
     * model decides what is sent.
     */
    private void settingOnSMS(String kw)
    {
            String mess = "";
            String kieumay = "";
            // Exactly two words are required. "MMS N7210" passes; "MMS N 7210" gives three tokens
            // and "MMS" alone gives one, and both get the usage reply.
            Vector v = stParse(message, " ");
            if (v.size() != 2)
            {
                bean.sendMessage(msg.getReceiver(),msg.getSender(),"Cau lenh sai, tham khao huong dan su dung hoac gui lenh Help de duoc tro giup",-1,msg.getReceiver());
                System.out.print("Cau lenh sai, tham khao huong dan su dung hoac gui lenh Help de duoc tro giup");
            }
            else
            {
                // The model is uppercased, but some table entries are mixed case, such as
                // "LEi660"; inList ignores case, so both "lei660" and "LEI660" still match.
                kieumay = (String) v.elementAt(1);
                kieumay = kieumay.toUpperCase();
                // A coarse prefix filter runs before any table lookup. Since "S", "L" and "M" are
                // on the list, any code starting with those letters passes; "SAE700" passes
                // through "S" and "LEE700" through "L", while "ZZ100" fails. Passing this filter
                // does not mean the model is supported; the tables below decide that.
                if (!kieumay.toUpperCase().startsWith("N")&&!kieumay.toUpperCase().startsWith("M")&&!kieumay.toUpperCase().startsWith("S")&&!kieumay.toUpperCase().startsWith("O")&&!kieumay.toUpperCase().startsWith("P")&&!kieumay.toUpperCase().startsWith("LE")&&!kieumay.toUpperCase().startsWith("BQ")
                                    &&!kieumay.toUpperCase().startsWith("SH")&&!kieumay.toUpperCase().startsWith("SED")&&!kieumay.toUpperCase().startsWith("MSBS")&&!kieumay.toUpperCase().startsWith("AC")&&!kieumay.toUpperCase().startsWith("V")&&!kieumay.toUpperCase().startsWith("E")&&!kieumay.toUpperCase().startsWith("L"))
                {
                    // A rejected prefix gets two messages back to back, and the second continues
                    // the abbreviation list begun in the first, so their order matters.
                    mess = "Loai may ban nhap "+kieumay+" la khong hop le, ky hieu viet tat: Nokia - N, Samsung - SA, Motorola - M, Sony Ericsson - E, LG - L, Siemens - S";
                    bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                    System.out.print(msg.getSender()+mess);
                    mess = " Panasonic - P, O - O2, LE - Lenovo, BQ - BenQ, Sharp - SH, Panasonic - V, Mitsubishi - MSBS, Acaltel - AC, Sendo - SED";
                    bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                    System.out.print(msg.getSender()+mess);
                }
                else if (kw.equalsIgnoreCase(MMS_GPRS))
                {
                    // The model must be in at least one of the four MMS tables. The else-if chain
                    // then takes the first table that contains it. "N6030" is in both MMS_VIA_GPRS
                    // and OMA_NOKIA4_MMS and gets the MMSSetting path. "N6600" is absent from
                    // MMS_VIA_GPRS, so OMA_NOKIA_MMS catches it.
                    if (!inList(MMS_VIA_GPRS, kieumay) && !inList(OMA_MOTOROLA_SIEMENS_MMS, kieumay) && !inList(OMA_NOKIA_MMS, kieumay) && !inList(OMA_NOKIA4_MMS, kieumay))
                    {
                        mess = "Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac goi 145 de duoc tro giup.";
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                        System.out.print(msg.getSender()+": "+mess);
                    }
                    else if (inList(MMS_VIA_GPRS, kieumay))
                    {
                        // MMSSetting is filled with the GPRS bearer, access point, login and
                        // server values; its two generated buffers are then sent as two messages
                        // in order.
                        MMSSetting mms = new MMSSetting();
                        mms.setbearer(WAP_GPRS); //GSM/CSD or GPRS
                        //for service provider MOBIFONE
                        mms.setmms_name("Mobi-gprs-mms");
                        mms.setisp_name("Mobi-gprs-mms");
                        mms.setgprs_access_point_name("m-i090");
                        mms.setppp_authname("mms");
                        mms.setppp_authsecret("mms");
                        mms.setmms_url("http://203.162.21.114/mmsc");
                        mms.setproxy("203.162.21.114");
                        try
                        {
                            // ISO8859_1 maps each byte 0..255 to exactly one char, so the buffer's
                            // byte values pass through the String unchanged. Because every Java
                            // platform must support this charset, the checked
                            // UnsupportedEncodingException below is only there to satisfy the
                            // checked-exception rule. The leading 6 and 0 choose a different
                            // sendMessage overload from the plain-text one.
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(mms.getMessage1().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(mms.getMessage2().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());

                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                        System.out.println("MMS--------------MMS-----------------MMS");
                    }
                    else if (inList(OMA_MOTOROLA_SIEMENS_MMS, kieumay))
                    {
                        // Codes starting with "M" get one instruction text and the rest get
                        // another. The instruction always goes out before the configuration
                        // messages, so the user receives the steps first. If getMessageMMS returns
                        // an empty list, only the instruction is sent.
                        Siemens motoMMS = new Siemens();
                        try
                        {
                            if(kieumay.startsWith("M"))
                            {
                                    mess = "Buoc 1: mo ban tin nhan duoc, Buoc 2: chon Update(Cap nhat), Buoc 3: Nhap ma Pin=1234, Buoc 4: Vao phan cai dat Web kich hoat cai dat voi ten Mobi-gprs-wap!";
                                    bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                            }
                            else
                            {
                                    mess = "Buoc 1:Chon Messages, Buoc 2:chon Inbox, Buoc 3:Tiep theo chon Wap push, Buoc 4:Mo ban tin trong muc Wap push va an Acept, Buoc 5:Nhap ma PIN=1234 roi an OK";
                                    bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                            }
                            ArrayList listMess = motoMMS.getMessageMMS();
                            System.out.print("Kich thuoc cua Arraylist:"+listMess.size());
                            for(int i = 0; i< listMess.size(); i++)
                            {
                                // Every element of the builder's list is cast to byte[] and sent
                                // as its own message, in list order.
                                byte [] m = (byte[]) listMess.get(i);
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(m, "ISO8859_1"),-1,msg.getReceiver());
                            }
                            System.out.println("OMA MMS setting Motorola---OMA MMS setting---OMA MMS setting---OMA MMS setting---OMA MMS setting for Siemens and Motorola");
                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                    }
                    else if (inList(OMA_NOKIA_MMS, kieumay))
                    {
                        // Uses getMessageMMS_S60. Models reach this branch only if MMS_VIA_GPRS
                        // and OMA_MOTOROLA_SIEMENS_MMS both lack them.
                        NokiaOMA nMMS = new NokiaOMA();
                        try
                        {
                            mess ="Mo ban tin cau hinh nhan duoc, nhap ma PIN=1234 cho cai dat MMS, ghi lai cau hinh nhan duoc";
                            bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                            ArrayList listMess = nMMS.getMessageMMS_S60();
                            System.out.print(listMess.size());
                            for(int i = 0; i< listMess.size(); i++)
                            {
                                byte [] m = (byte[]) listMess.get(i);
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(m, "ISO8859_1"),-1,msg.getReceiver());
                            }
                            System.out.println("OMA MMS setting 6600---OMA MMS setting---OMA MMS setting---OMA MMS setting---OMA MMS setting for Nokia");
                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                        
                    }
                    else if (inList(OMA_NOKIA4_MMS, kieumay))
                    {
                        // Same instruction text as the branch above; the only difference is that
                        // the messages come from getMessageMMS_S40.
                        NokiaOMA nMMS = new NokiaOMA();
                        try
                        {
                            mess ="Mo ban tin cau hinh nhan duoc, nhap ma PIN=1234 cho cai dat MMS, ghi lai cau hinh nhan duoc";
                            bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                            ArrayList listMess = nMMS.getMessageMMS_S40();
                            System.out.print(listMess.size());
                            for(int i = 0; i< listMess.size(); i++)
                            {
                                byte [] m = (byte[]) listMess.get(i);
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(m, "ISO8859_1"),-1,msg.getReceiver());
                            }
                            System.out.println("OMA4 MMS setting 6230---OMA MMS setting---OMA MMS setting---OMA MMS setting---OMA MMS setting for Nokia");
                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                        
                    }
                }
                else if (kw.equalsIgnoreCase(MMS_GSM))
                {
                    // MMSGSM consults only MMS_VIA_GSM. There is one sending path, with no
                    // per-builder choice.
                    if (!inList(MMS_VIA_GSM, kieumay))
                    {
                        mess = "Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac goi 145 de duoc tro giup.";
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                        System.out.print(msg.getSender()+": "+mess);
                    }
                    else
                    {
                        // Instead of an access point, this setup uses the "GSM/CSD" bearer with
                        // circuit-switched call speed, dial string and call type; the two
                        // generated buffers are sent in order.
                        MMSSetting mms = new MMSSetting();
                        mms.setbearer("GSM/CSD"); //GSM/CSD or GPRS
                        //for service provider MOBIFONE
                        mms.setmms_name("Mobi-gsm-mms");
                        mms.setisp_name("Mobi-gsm-mms");
                        mms.setppp_authname("Wap");
                        mms.setppp_authsecret("Wap");
                        mms.setcsd_callspeed("9600");
                        mms.setcsd_dialstring("998");
                        mms.setcsd_calltype("ANALOG");
                        mms.setmms_url("http://203.162.21.114/mmsc");
                        mms.setproxy("203.162.21.114");
                        try
                        {
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(mms.getMessage1().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(mms.getMessage2().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());

                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                        System.out.println("MMS--------------MMS-----------------MMS");
                    }
                }
                else if (kw.equalsIgnoreCase(WAP_GPRS))
                {
                    // The model must be in one of four tables. The checks then run in this order:
                    // OMA_NOKIA_GPRS, OMA_MOTOROLA_SIEMENS_GPRS, TEXT_SIEMENS_GPRS, and finally
                    // GPRS_VER in the last else. "SC55" is in both the OMA Siemens table and the
                    // text table, so it takes the OMA path. "SL55" appears only in the text table,
                    // and "N7210" only in GPRS_VER.
                    if (!inList(OMA_MOTOROLA_SIEMENS_GPRS, kieumay)&&!inList(OMA_NOKIA_GPRS, kieumay)&&!inList(GPRS_VER, kieumay)&&!inList(TEXT_SIEMENS_GPRS, kieumay))
                    {
                        mess = "Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac goi 145 de duoc tro giup.";
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                        System.out.print(msg.getSender()+": "+mess);
                    }
                    else if (inList(OMA_NOKIA_GPRS, kieumay))
                    {
                        NokiaOMA nGPRS = new NokiaOMA();
                        // This instruction is sent before the try, so it goes out before any
                        // configuration message is built.
                        mess = "Buoc 1: mo ban tin nhan duoc, Buoc 2: Nhap ma Pin=1234, Buoc 3: Ghi lai cau hinh, Buoc 4: Vao phan cai dat Wap kich hoat cai dat voi ten Mobi-gprs!";
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                        try
                        {
                          // Unlike the MMS branches, this uses getMessageGPRS; each byte array is
                          // sent in list order.
                          ArrayList listMess = nGPRS.getMessageGPRS();
                          System.out.print(listMess.size());
                          for(int i = 0; i< listMess.size(); i++)
                          {
                              byte [] m = (byte[]) listMess.get(i);
                              bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(m, "ISO8859_1"),-1,msg.getReceiver());
                          }
                          System.out.println("OMA setting 6600,6230---OMA setting---OMA setting---OMA setting---OMA setting");
                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                    }
                    else if (inList(OMA_MOTOROLA_SIEMENS_GPRS, kieumay))
                    {
                        Siemens motoGPRS = new Siemens();
                        try
                        {
                            // As in the MMS branch, the first letter "M" selects which instruction
                            // text precedes the messages from getMessageGPRS.
                            if (kieumay.startsWith("M"))
                            {
                                mess = "Buoc 1: mo ban tin nhan duoc, Buoc 2: chon Update(Cap nhat), Buoc 3: Nhap ma Pin=1234, Buoc 4: Vao phan cai dat Web kich hoat cai dat voi ten Mobi-gprs-wap!";
                                bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                            }
                            else
                            {
                                mess = "Buoc 1:Chon Messages, Buoc 2:chon Inbox, Buoc 3:Tiep theo chon Wap push, Buoc 4:Mo ban tin trong muc Wap push va an Acept, Buoc 5:Nhap ma PIN=1234 roi an OK";
                                bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                            }
                            ArrayList listMess = motoGPRS.getMessageGPRS();
                            System.out.print(listMess.size());
                            for (int i =0; i< listMess.size(); i++)
                            {
                                byte [] m = (byte[]) listMess.get(i);
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(m, "ISO8859_1"),-1,msg.getReceiver());
                            }
                            System.out.println("OMA setting Motorola---OMA setting---OMA setting---OMA setting---OMA setting for Siemens and Motorola");
                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                    }
                    else if (inList(TEXT_SIEMENS_GPRS, kieumay))
                    {
                        // No builder is used here. The instruction is followed by two plain-text
                        // messages with fixed content, sent through the same overload as ordinary
                        // replies and in this order.
                        mess = "Buoc 1: Nhan Menu, Buoc 2: Chon Surf and Fun, Buoc 3: Chon Internet, Buoc 4: Chon HomePage, Buoc 5: Yeu cau nhap ma PIN=1234 hoac khong";
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),"//PP Ar;B2.0;",-1,msg.getReceiver());
                        bean.sendMessage(msg.getReceiver(),msg.getSender(),"//PP Ap;B2.0;OSPL;P1234;C0;Mobi-wap-gprs;EC40023f1cba21572;F0;Ggsm\u0011gprs;Thttp://wap.mobifone.com.vn;Zm-wap;Lmms;Mmms;",-1,msg.getReceiver());
                        System.out.println("Siemens setting---Siemens setting---Siemens setting---Siemens setting---Siemens setting for Text...");
                    }
                    else
                    {
                        System.out.println("May 6103 cua user01 day");
                        // Only models found in GPRS_VER and in none of the three tables above
                        // reach this point. WapSetting yields three buffers, which are sent in
                        // order.
                        WapSetting wap = new WapSetting();
                        wap.setbearer(WAP_GPRS);
                        //for service provider MOBIFONE
                        wap.setwap_name("Mobi-gprs-wap");
                        wap.setisp_name("Mobi-gprs-wap");
                        wap.setgprs_access_point_name("m-wap");
                        wap.setppp_authname("mms");
                        wap.setppp_authsecret("mms");
                        wap.setbookmark_name("Mobi-gprs-wap");
                        wap.setwap_url("http://wap.mobifone.com.vn");
                        wap.setproxy("203.162.21.107");
                        wap.setbookmark_url("http://wap.mobifone.com.vn");
                        try
                        {
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(wap.getMessage1().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(wap.getMessage2().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());
                            bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(wap.getMessage3().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());

                        }
                        catch(java.io.UnsupportedEncodingException e)
                        {
                        }
                        System.out.println("GPRS--------------GPRS-----------------GPRS");
                    }
                }
                else if (kw.equalsIgnoreCase(WAP_GSM))
                {
                        // GSM consults only GSM_VER.
                        if (!inList(GSM_VER, kieumay))
                        {
                                mess = "Hien nay he thong chua ho tro loai may dau cuoi nay, tham khao huong dan su dung de cai dat hoac goi 145 de duoc tro giup.";
                                bean.sendMessage(msg.getReceiver(),msg.getSender(),mess,-1,msg.getReceiver());
                                System.out.print(msg.getSender()+": "+mess);
                        }
                        else
                        {
                            // Configured for the "GSM/CSD" bearer with circuit-switched call
                            // settings in place of an access point; its three buffers are sent in
                            // order, as in the GPRS WapSetting path.
                            WapSetting wap = new WapSetting();
                            wap.setbearer("GSM/CSD"); //GSM/CSD or GPRS
                            //for service provider MOBIFONE
                            wap.setwap_name("Mobi-gsm-wap");
                            wap.setppp_authname("Wap");
                            wap.setppp_authsecret("Wap");
                            wap.setbookmark_name("Mobi-gsm-wap");
                            wap.setcsd_callspeed("9600");
                            wap.setcsd_dialstring("999");
                            wap.setcsd_calltype("ANALOG");
                            wap.setwap_url("http://wap.mobifone.com.vn");
                            wap.setproxy("203.162.21.114");
                            wap.setbookmark_url("http://wap.mobifone.com.vn");
                            try
                            {
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(wap.getMessage1().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(wap.getMessage2().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());
                                bean.sendMessage(6,msg.getReceiver(),msg.getSender(),0,new String(wap.getMessage3().getBuffer(), "ISO8859_1"),-1,msg.getReceiver());

                            }
                            catch(java.io.UnsupportedEncodingException e)
                            {
                            }
                            System.out.println("WAP--------------WAP-----------------WAP");
                        }
                }
            }
    }

    /**
     * StringTokenizer treats every character of g as a separate delimiter, collapses runs of
     * delimiters and never returns empty tokens. "GPRS  N7210" gives [GPRS, N7210], and an empty
     * string gives an empty Vector. The raw Vector holds Strings, which callers cast.
     */
    public static Vector stParse(String n, String g)
    {
        Vector v1 = new Vector();
        StringTokenizer st = new StringTokenizer(n, g);
        while(st.hasMoreTokens())
        {
            String savelink = st.nextToken();
            v1.addElement(savelink);
        }
        return v1;
    }

    /**
     * Scans the array linearly, ignoring case, and returns true at the first match. An empty array
     * yields false, and duplicate entries do not change the result.
     */
    private boolean inList(String lst[], String value)
    {
        if(lst.length > 0){
            for(int i=0; i < lst.length; i++)
            {
                if(value.equalsIgnoreCase(lst[i]))
                    return true;
            }
        }
        return false;
    }

    // Cau hinh Wap Browser
    public static final String [] GSM_VER={"N2650","N3100","N3108","N3120","N3200","N3300","N3330","N3350","N3410","N3250","N3510","N3510I","N3520","N3530","N3530I","N3590","N3595","N3600","N3610","N3620","N3650","N3660","N5100","N5140","N5210","N5510","N6100","N6108","N6200","N6210","N6250","N6310","N6310I","N6340I","N6510","N6510I",
        "N6590","N6600","N6610","N6610I","N6650","N6800","N7110","N7160","N7190","N7210","N7210I","N7250","N7250I","N7610","N7650","N8310","N8390","N8855","N8910","N8910I","N9210","N9210I","N9290","NN-Gage","N6060","N6111","NN70","N6280","N6030","NN90","N70","N7710","N6101","N6103","EA2618","EA2628","EA3618","EK700","EK700I"
        	,"ER320","ER380","ER520","ER600","ES700","ET10","ET18","ET20","ET20e","ET20s","ET28","ET29","ET39","ET65","ET66","ET68","ET100","ET200","ET220","ET226","ET230","ET300","ET306","ET310","ET316","ET600","ET610","ET616","ET618","ET630","ET68i","EP800","EP900","ET61z","ET62u",
        		"EZ200","EZ600","EZ700","SAD100","SAD410","SAD415","SAD500","SAD700","SAE100","SAE105","SAE300","SAE310","SAE330","SAE400","SAE400","SAE500","SAE600","SAE610","SAE630","SAE700","SAE710","SAE800","SAE715","SAE810","SAP100","SAP400","SAP500","SAP510","SAP705","SAP710",
                "SAP730","SAS300M","SAV200","SAV205","SAX100","SAX105","SAX120","SAX400","SAX410","SAX430","SAX450","SAX460","SAX500","SAX600","SAX900","LC1100","LC1200","LC130","LC1300","LC1400","LC2200","LC3100","LF2100","LG1600","LG3000","LG3100","LG4010","LG4020","LG4050","LG5200","LG5300",
                "LG5300I","LG5310","LG5400","LG5500","LG5600","LG610","LG7000","LG7020","LG7030","LG7050","LG7070","LG7100","LG7110","LG7120","LG7200","LG8000","LG850","LL1100","LL1150","LL1200","LL1250","LL1400","LL3100","LL5100","LU8100","LU880","LC3310","LU880","LC3310","SSX1","SC62","SST55",
                "SST60","SU15","MV878","MV690","LEE700","LEET960","LEG960c","LEi660","LEV850","LEi717","LEV510","LEE307","LEi856","X1b","X1i","X2","X3","X4","X7","VS2","VS3","VS6","VS7","ACOT-C750","OT-S850","OT-S850","BQA500","BQA520","BQM350","BQP31","BQP50","BQS680C","BQS80",
                "BQU700","BQZ2","MSBSM420i/M760","MSBSM430i/M900","MSBSM800","SEDM570","SEDS600","SEDSV663"};

        /**
         * Read only by the GPRS keyword: once in the union check and once as the final fallback to
         * WapSetting. An entry here matters only if the three earlier GPRS tables lack that model.
         */
        public static final String [] GPRS_VER = {"N2650","N3100","N3108","N3120","N3200","N3300","N3510","N3510I","N3520","N3530","N3590","N3595","N3600","N3620","N3650","N3660","N5100","N5140","N6100","N6108","N6170","N6200","N6220","N6310","N6310I","N6510","N6510I","N6260","N6590","N6610","N6610I","N6800","N7210","N7210I","N7250",
        	"N7250I","N7650","N8310","N8390","N8855","N8910","N8910I","N9210","N9210I","N9290","NN-Gage","NN-GATE QD","N8800","N6060","N6111","N6280","N6030","N7710","N6103","EK700","EK500I","EK700I","ER520","ER600","ES700I","ET39","ET65","ET68","ET200","ET220","ET226","ET230","ET300","ET310","ET316",
        	"ET610","ET616","ET618","ET630","ET68i","EP800","EP900","EP910I","ET61z","ET62u","EZ200","EZ600","EZ700","EJ210","EK600i","EK750i","EP990","ES600","EW600","EW800i","EZ520i","EZ800i","ED750","EJ200","EJ300","EK500","EK600","EK608","EK750","EP910","ES700","ET290","ET68i","EV600","EV800","EW550",
        	"EW800","SAD100","SAD410","SAD415","SAD500","SAD700","SAE100","SAE105","SAE300","SAE310","SAE330","SAE400","SAE500","SAE600","SAE610","SAE630","SAE700","SAE710","SAE800","SAE715","SAE810","SAP100","SAP400","SAP500","SAP510","SAP705","SAP710","SAP730","SAS300M","SAV200","SAV205","SAX100","SAX105",
                "SAX120","SAX400","SAX410","SAX430","SAX450","SAX460","SAX500","SAX600","SAX900","SAC210","SAC230","SAX140","SAX480","SAX620","SAX800","SAX810","SAX640","SAD600","LC1100","LC1200","LC130","LC1300","LC1400","LC2200","LC3100","LF2100","LG1600","LG3000","LG3100","LG4010","LG4020",
        		"LG4050","LG5200","LG5300","LG5300I","LG5310","LG5400","LG5500","LG5600","LG610","LG7000","LG7020","LG7030","LG7050","LG7070","LG7100","LG7110","LG7120","LG7200","LG8000","LG850","LL1100","LL1150","LL1200","LL1250","LL1400","LL3100","LL5100","LU8100",
                "LGB2000","LGC3300","LGF2300","LGG1800","LU880","LC3310","SSX1","SC62","SST55","SST60","SU15","MV878","MV690","LEE700","LEET960","LEG960c","LEi660","LEV850","LEi717","LEV510","LEE307","LEi856","X1b","X1i","X2","X3","X4","X7","VS2","VS3","VS6","VS7",
                "ACOT-C750","OT-S850","OT-S850","BQA500","BQA520","BQM350","BQP31","BQP50","BQS680C","BQS80","BQU700","BQZ2","MSBSM420i/M760","MSBSM430i/M900","MSBSM800","SEDM570","SEDS600","SEDSV663", "SH902","SH903"};


        // OTA chuan cho MMS
        public static final String [] MMS_VIA_GPRS = {"N2650","N3100","N3108","N3120","N3200","N3300","N3510","N3510I","N3520","N3530","N3590","N3595","N3600","N3620","N3650","N3660","N5100","N5140","N6100","N6108","N6200","N6310I","N6590","N6610","N6610I","N6800","N7210","N7210I","N7250",
					"N7250I","N7650","N8910I","N9210I","NN-Gage","N8800","N6060","N6111","NN70","N6280","N6030","N2652","N3128","N3560","N5140i","N6010","N6101","N6102","N6270","N6280","N6560","N6682","N7710","N8801","NN-Gate QD","N6103",
						"EK700","EK500I","ES700I","ES700I","ET220","ET226","ET230","ET300","ET310","ET316","ET610","ET616","ET618","ET630","ET68I","EP800","EP900","EP910I","ET61z","ET62u","EZ600","EZ700","EJ210","EK600i","EK750i","EP990","ES600","EW600","EW800i","EZ520i",
						"EZ800i","ED750","EJ200","EJ300","EK500","EK600","EK608","EK750","EP910","ES700","ET290","ET68i","EV600","EV800","EW550","EW800","SAD100","SAD410","SAD415","SAD500","SAD700","SAE100","SAE105","SAE300","SAE310","SAE330","SAE400","SAE500","SAE600",
						"SAE610","SAE630","SAE700","SAE710","SAE800","SAE715","SAE810","SAP100","SAP400","SAP500","SAP510","SAP705","SAP710","SAP730","SAS300M","SAV200","SAV205","SAX100","SAX105","SAX120","SAX400","SAX410","SAX430","SAX450","SAX460","SAX500","SAX600",
						"SAX900","SAC210","SAC230","SAX140","SAX480","SAX620","SAX800","SAX810","SAX640","LC1100","LC1200","LC130","LC1300","LC1400","LC2200","LC3100","LF2100","LG1600","LG3000","LG3100","LG4010","LG4020","LG4050","LG5200","LG5300","LG5300I","LG5310",
						"LG5400","LG5500","LG5600","LG610","LG7000","LG7020","LG7030","LG7050","LG7070","LG7100","LG7110","LG7120","LG7200","LG8000","LG850","LL1100","LL1150","LL1200","LL1250","LL1400","LL3100","LL5100","LU8100","LB2000","L3300","LF2300","LG1800","LU880",
						"LC3310","SSX1","SC62","SST55","SST60","SU15","MV878","MV690","LEE700","LEET960","LEG960c","LEi660","LEV850","X1b","X1i","X2","X3","X4","X7","VS2","VS3","VS6","VS7","VX300","VX400","VX500","ACOT-C750","OT-S850","OT-S850","BQA500",
							"BQA520","BQM350","BQP31","BQP50","BQS680C","BQS80","BQU700","BQZ2","MSBSM420i/M760","MSBSM430i/M900","MSBSM800","SEDM570","SEDS600","SEDSV663"};

    /**
     * Read only by the MMSGSM keyword, which sends MMSSetting output with the circuit-switched
     * bearer for any code listed here.
     */
    public static final String [] MMS_VIA_GSM = {"N2650","N3510I","N3520","N3530","N3590","N3595","N3600","N3620","N3650","N3660","N5140","N6600","N7610","N7650","N8910I","N9210","N9210I","NN-Gage","N6060","N6111","NN70","N6280","N6030","EK700","EK700I","ES700","ET220","ET226","ET230","ET300","ET306","ET310","ET290",
		"ET290i","ET316","ET610","ET616","ET618","ET630","ET68i","EP800","EP900","ET61z","ET62u","EZ600","EZ700","SAD100","SAD410","SAD415","SAD500","SAD700","SAE100","SAE105","SAE300","SAE310","SAE330","SAE400","SAE500","SAE600","SAE610","SAE630","SAE640",
		"SAE700","SAE710","SAE800","SAE715","SAE810","SAP100","SAP400","SAP500","SAP510","SAP705","SAP710","SAP730","SAS300M","SAV200","SAV205","SAX100","SAX105","SAX120","SAX400","SAX410","SAX430","SAX450","SAX460","SAX500","SAX600","SAX900","SAX640",
		"SAE350","LC1100","LC1200","LC130","LC1300","LC1400","LC2200","LC3100","LF2100","LG1600","LG3000","LG3100","LG4010","LG4020","LG4050","LG5200","LG5300","LG5300I","LG5310","LG5400","LG5500","LG5600","LG610","LG7000","LG7020","LG7030","LG7050","LG7070",
		"LG7100","LG7110","LG7120","LG7200","LG8000","LG850","LL1100","LL1150","LL1200","LL1250","LL1400","LL3100","LL5100","LU8100","SSX1","SC62","SST55","SST60","SU15","MV878","MV690"};

    // Cau hinh OMA
    public static final String [] OMA_NOKIA_GPRS = {"N3220","N3230","N3250","N6021","N6020","N6030","N6230","N6230I",
			"N6170","N6260","N6600","N6620","N6630","N6650","N6670","N6680","N6681","N6810","N6820","N7200",
			"N7260","N6270","N7270","N7280","N7610","N7380","N7370","N7360","N6280","N7700","N7710","N9300","NN70","N9300i","N9500","NN90","N8800","N6101","EW550i","SAE640","N2610",
				"N6233","NE61","N6125","NN80","N80","N71","NN90","N90","NN73","N73","N6103","N6070","N6101","N6125","N6280"};

    /**
     * Third MMS table checked. It selects the NokiaOMA getMessageMMS_S60 path for models missing
     * from MMS_VIA_GPRS and OMA_MOTOROLA_SIEMENS_MMS.
     */
    public static final String [] OMA_NOKIA_MMS = {"N3230","N6260","N6600","N6620","N6630","N6650","N6670","N7610","N7700","N7710",
			"N9300","N9500","N3230","N6680","N6681","N8800","N3250","EW550i","SAE640"};

    /**
     * Last MMS table checked. It selects the NokiaOMA getMessageMMS_S40 path; "N6030" is listed
     * here, but MMS_VIA_GPRS claims it first.
     */
    public static final String [] OMA_NOKIA4_MMS = {"N3220","N6170","N6220","N6230","N6810","N6820",
			"N7200","N7260","N6270","N7380","N7370","N7360","N6280","N7270","N7280","N7600","N6030","N6230I","N6021","N6020","N6101","NN90","SAE340","SAE350","SAE620",
			"SAE720","SAE730","SAE750","SAE760","SAE850","SAE880","SAD720","SAD730","SAi300","SAi750","SAP850","SAP860","SAS342i","SAZ130","SAZ140","SAZ300","SAZ400","SAZ700"
			,"SH703","SH802","SH902","SH903","N2610","N6233","NE61","N6125","NN80","N80","N71","N91","NN91","NN73","N73","NN70","N6103","N6070","N6101","N6125","N6280"};

    // Cau hinh Motorola, Siemens
    public static final String [] TEXT_SIEMENS_GPRS = {"SC55","SC60","SL55","SM55","SMC60","SS35I","SS35","SS45","SS55","SSL42","SSL55","SA65"};

    /**
     * Second GPRS table checked. Entries here take the Siemens getMessageGPRS path, with the
     * instruction text chosen by a leading "M".
     */
    public static final String [] OMA_MOTOROLA_SIEMENS_GPRS = {"MC350","MC350I","MC370","MC450","MC550","MV3","MV80","MC650",
			"MV600","MV500","MV525","MV600","MV360","MV300","MV303","ME380","ME398","MA835","SA60","SA62","SA75","SC55","SC60","SC61","SC62","SC65","SCX65",
			"SCF62","SCV65","SM65","SS65","SSL65","SSK65","SCX65","SCX70","SA51","SA57","SA70","SC72","SC75","SCC75","SCF110","SCF75","SCFX65","SCXT65","SPenPhone","SSFG75",
		"SSG75","SSP65","SSXG75","SXelibri5","SXelibri6","SXelibri7","SXelibri8","ML6","ML7"};

    /**
     * Second MMS table checked. Entries here take the Siemens getMessageMMS path unless
     * MMS_VIA_GPRS already lists them.
     */
    public static final String [] OMA_MOTOROLA_SIEMENS_MMS = {"MC350","MC350I","MC370","MC450","MC550","MV3","MV80",
		"MC650","MV600","MV500","MV525","MV300","MV303","ME680","ME680i","MMPx","MV171","MA388C","ME390","MC330","MA780","MV220","MV180","MV150","MM90","MC250","MC385","MC380","MV750","ME398",
		"SA60","SA62","SA75","SC55","SC60","SC61","SC62","SC65","SCX65","SCF62","SCV65","SM65","SS65","SSL65","SSK65","SCX65",
		"SCX70","SSF65","SSX75","SSX66","SXelibri","SU15","SAX75","SCX75","SCX6C","SA51","SA57","SA70","SC72","SC75","SCC75","SCF110","SCF75",
		"SCFX65","SCXT65","SPenPhone","SSFG75","SSG75","SSP65","SSXG75","SXelibri5","SXelibri6","SXelibri7","SXelibri8","ML6","ML7"};
}
