package belmebex.core.sms;

import static belmebex.TestSupport.*;
import static org.junit.Assert.*;

import belmebex.TestSupport;
import belmebex.gateway.sms.utils.SMSMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each engine of the Handler bean, through a Handler looked up over JNP in the AS */
public class EnginesTest {
	static TestSupport.Gateway gw;

	@BeforeClass
	public static void setUp() throws Exception {
		startAS();
		gw = new TestSupport.Gateway(10003);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		gw.close();
	}

	@After
	public void shippedConfig() throws Exception {
		restoreConfig();
		gw.clear();
	}

	static String log(String folder) throws Exception {
		File[] files = new File(dir, "log/" + folder).listFiles();
		return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), "ISO8859_1");
	}

	@Test
	public void helpEngine() throws Exception {
		send("84900000101", "994", "TGP", "TGP EML", "TGP CLD", "TGP XYZ");
		gw.expect("84900000101", "Hay gui lenh TGP loaidv");
		gw.expect("84900000101", "EML diachinhan tieude#noidung");
		gw.expect("84900000101", "Xem lich lam viec");
		assertEquals("994", gw.expect("84900000101", "Tham so khong hop le").getSender());
	}

	@Test
	public void commandPrefixes() throws Exception {
		send("84900000102", "994", "tgp", "ZZZ", "?");
		gw.expect("84900000102", "Hay gui lenh TGP loaidv");
		gw.expect("84900000102", "Ma lenh khong hop le");
		gw.expect("84900000102", "De cai dat MMS");
		content();
		engine("NewSmartDownloadEngine", "11");
		send("84900000102", "995", "11 1 N");
		gw.expect("84900000102", "LOGO-N");
	}

	@Test
	public void calendarEngine() throws Exception {
		String when = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
		String newYear = "01-01-" + (Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) + 1);
		send("84900000103", "994", "CLD DAT TNG " + when + " 16:08 Hop nhom", "CLD DAT TNG " + newYear + " 09:00 Nam moi", "CLD XEM TNG", "CLD DAT XXX " + when + " 16:08 a", "CLD ABC");
		gw.expect("84900000103", "Lich cua ban da duoc cap nhat");
		gw.expect("84900000103", "Thoi diem: " + when + " 16:08:00. Noi dung: Hop nhom");
		gw.expect("84900000103", "Thoi diem: " + newYear + " 09:00:00. Noi dung: Nam moi");
		gw.expect("84900000103", "Loai lich khong dung: XXX");
		gw.expect("84900000103", "Tham so khong hop le: ABC");
	}

	@Test
	public void registrationEngine() throws Exception {
		send("84900000104", "994", "DKY", "DKY mk:abc;em:lan104;tn:Lan;ho:Nguyen", "DKY gt:nu;ns:16-08-1978;dc:1 Hue;tp:Hanoi;nc:VN");
		gw.expect("84900000104", "DKY mk: ;em:");
		gw.expect("84900000104", "Qui khach da gui cac tham so: mk,em,tn,ho,");
		gw.expect("84900000104", "dang ky thanh cong voi so PIN la: ");
		assertEquals(1, count(ums(), "select count(*) from MB_USERS_REG where mobile_number='84900000104' and mail='lan104@mail.example'"
				+ " and password='a9993e364706816aba3e25717850c26c9cd0d89d'"));
		send("84910000104", "994", "DKY");
		gw.expect("84910000104", "chi co thue bao cua Mobifone");
	}

	@Test
	public void vcardEngine() throws Exception {
		send("84900000105", "994", "VCD GUI BEGIN:VCARD@N:Lan@TEL:0901234567@END:VCARD", "VCD GUI BEGIN:VCARD@VERSION:2.1@N:Hoa@TEL:0907654321@END:VCARD",
				"VCD XMT hoa", "VCD XMT la*", "VCD XMS 0901234567", "VCD XMT zz", "VCD ABC");
		gw.expect("84900000105", "vCard cua ban da duoc luu tru");
		gw.expect("84900000105", "vCard cua ban da duoc luu tru");
		gw.expect("84900000105", "N:Hoa\r\nTEL:0907654321");
		SMSMessage card = gw.expect("84900000105", "N:Lan\r\nTEL:0901234567");
		assertEquals(0x40, card.getEsmClass());
		assertEquals((byte) 0xF5, card.getDataEncoding());
		assertTrue(card.getContent().startsWith("\u0006\u0005\u0004\u0023\u00f4"));
		gw.expect("84900000105", "TEL:0901234567");
		gw.expect("84900000105", "khong co vCard nao phu hop");
		gw.expect("84900000105", "Tham so khong dung");
	}

	@Test
	public void myMessageAndTestEngines() throws Exception {
		send("84900000106", "994", "MSG 84900000005 hello friend", "TES");
		assertEquals("99484900000003", gw.expect("84900000005", "hello friend").getSender());
		gw.expect("84900000106", "Cai dat MMS soan tin HELP MMS");
	}

	@Test
	public void changeServicesEngine() throws Exception {
		send("84900000107", "994", "DK GPRS", "DK GPRS", "HUY GPRS", "HUY GPRS", "DK ABC");
		gw.expect("84900000107", "Yeu cau dang ky su dung dich vu GPRS");
		gw.expect("84900000107", "da duoc dang ky GPRS nen khong can dang ky lai");
		gw.expect("84900000107", "Yeu cau huy dich vu GPRS");
		gw.expect("84900000107", "da khong dang ky dich vu GPRS");
		gw.expect("84900000107", "De dang ky dich vu GPRS, soan tin nhan");
	}

	static void content() throws Exception {
		sql(ums(), "merge into VMS2_ITEM key(access_number, media_id) values (1,'1','TONE-N'),(1,'2','LOGO-N'),(1,'3','PICT-N'),(5,'2','FUN-N'),(5,'3','FUNPICT-N')",
				"merge into VMS2_ITEM1 key(access_number, media_id) values (1,'1','TONE-E'),(1,'2','LOGO-E'),(1,'3','PICT-E')",
				"merge into vms.vms2_item key(access_number) values (5,'2','x')");
	}

	@Test
	public void smartDownloadEngine() throws Exception {
		content();
		send("84900000108", "995", "LOGO 1 N", "GROUP 1", "CARD 1 84900000009 Hello", "LOGO 1 E 84900000010", "LOGO 1 X");
		String ports = gw.expect("84900000108", "LOGO-N").getContent().substring(3, 5) + gw.expect("84900000108", "LOGO-N").getContent().substring(3, 5);
		assertTrue(ports.contains("\u0015\u0082") && ports.contains("\u0015\u0083"));
		SMSMessage card = gw.expect("84900000009", "PICT-N");
		assertEquals("84900000108", card.getSender());
		assertTrue(card.getContent().contains("Hello"));
		assertTrue(gw.expect("84900000010", "LOGO-E").getContent().startsWith("\t\u0011"));
		gw.expect("84900000108", "Ma may khong hop le");
		engine("SmartDownloadEngine", "TO");
		send("84900000108", "995", "TONE 1 E");
		assertTrue(gw.expect("84900000108", "TONE-E").getContent().startsWith("\t\u000c"));
		engine("SmartDownloadEngine", "L", 1);
		// the first request goes on to the SMSService bean, while the others wait in the queue
		queue("84900000108", "995", "LOGO 1 N", "LOGO X", "LOGO 1 X", "LXX 1 N", "LOGO 1 E");
		gw.expect("84900000108", "LOGO-N");
		gw.expect("84900000108", "Ma content khong hop le");
		gw.expect("84900000108", "Ma may khong hop le");
		gw.expect("84900000108", "Ma dich vu khong hop le: lxx");
		gw.expect("84900000108", "LOGO-E");
	}

	@Test
	public void newSmartDownloadEngine() throws Exception {
		content();
		send("84900000109", "995", "11 1 N", "13 1 E 84900000011", "12 1", "14 1 N 84900000011 Hi", "11 1 Q", "11 X");
		gw.expect("84900000109", "LOGO-N");
		gw.expect("84900000011", "TONE-E");
		assertTrue(gw.expect("84900000011", "PICT-N").getContent().contains("Hi"));
		gw.expect("84900000109", "Ma may khong hop le");
		gw.expect("84900000109", "Ma content khong hop le");
		engine("NewSmartDownloadEngine", "1,10,11,12", 1);
		queue("84900000109", "995", "13 1", "11 X", "11 1 Q", "15 1 N", "13 1 E");
		gw.expect("84900000109", "TONE-N");
		gw.expect("84900000109", "Ma content khong hop le");
		gw.expect("84900000109", "Ma may khong hop le");
		gw.expect("84900000109", "Ma dich vu khong hop le: 15");
		gw.expect("84900000109", "TONE-E");
	}

	@Test
	public void mobiFunEngine() throws Exception {
		content();
		engine("MobiFunEngine", "1,10,11,12");
		send("84900000110", "995", "110005 N", "110009 N", "110005 N 84900000012", "140005 N 84900000013 Hi", "110005");
		gw.expect("84900000110", "FUN-N");
		gw.expect("84900000110", "Ma noi dung khong ton tai: 110009");
		gw.expect("84900000012", "FUN-N");
		assertTrue(gw.expect("84900000013", "FUNPICT-N").getContent().contains("Hi"));
		gw.expect("84900000110", "Gui mot tin nhan co noi dung");
		assertNull(gw.poll(1000));
	}

	@Test
	public void mobiFunLiveEngine() throws Exception {
		send("84900000111", "995", "2ABC 0900000111", "2ABC 123");
		gw.expect("84900000111", "So may gui tang 123 khong hop le");
		assertTrue(log("vasservice").contains("emsId=2,sender=84900000111,receiver=84900000111,serviceId=ABC"));
	}

	@Test
	public void mobiFunLiveMMS() throws Exception {
		sql(ums(), "insert into mms_catelogy_wallpaper values ('1','color/')", "insert into mms_color_wallpaper values ('1801','sunset.jpg','1')",
				"insert into mms_catelogy_Polyphonic values ('1','poly/')", "insert into mms_Polyphonic values ('1701','song.mid','1','N')");
		engine("MobiFunLiveMMS", "MMS", 1);
		try (ServerSocket mms8490 = new ServerSocket(5010); ServerSocket mms = new ServerSocket(5000)) {
			mms.setSoTimeout(20000);
			queue("84900000112", "995", "MMS 1801", "MMS 1701 0911111111", "MMS 1999");
			try (Socket s = mms8490.accept()) {
				String xml = new String(s.getInputStream().readAllBytes());
				assertTrue(xml, xml.contains("<receiver>+84900000112</receiver>") && xml.contains("stores/wallpaper/color/sunset.jpg"));
			}
			try (Socket s = mms.accept()) {
				String xml = new String(s.getInputStream().readAllBytes());
				assertTrue(xml, xml.contains("<receiver>+84911111111</receiver>") && xml.contains("stores/polyphonic/poly/song.mid"));
			}
		}
		gw.expect("84900000112", "ID khong ton tai 2!");
	}

	@Test
	public void mobiListEngine() throws Exception {
		send("84900000113", "8026", "CRE banbe", "CRE banbe", "ADD banbe 0901111111,0902222222", "VIEW banbe", "VIEW",
				"TO banbe hello", "TO 0903333333,banbe hi", "DEL banbe 0901111111", "DEL banbe", "VIEW banbe");
		gw.expect("84900000113", "Quy khach da tao nhom thanh cong");
		gw.expect("84900000113", "Nhom Quy khach vua tao da ton tai");
		gw.expect("84900000113", "Them moi so dien thoai thanh cong");
		gw.expect("84900000113", "nhom banbe bao gom: 84901111111,84902222222");
		gw.expect("84900000113", "Danh sach cac nhom bao gom: banbe");
		gw.expect("84902222222", "hello");
		gw.expect("0903333333", "hi");
		gw.expect("84901111111", "hi");
		gw.expect("84900000113", "xoa so dien thoai thanh cong");
		gw.expect("84900000113", "xoa nhom thanh cong");
		gw.expect("84900000113", "Nhom Quy khach muon xem khong ton tai");
		assertTrue(count(ums(), "select count(*) from score24.LOG_MOBILIST_0807 where sender='84900000113'") >= 10);
		send("84900000113", "8026", "CRE lon", "ADD lon 0901000001,0901000002,0901000003,0901000004,0901000005,0901000006,0901000007,"
				+ "0901000008,0901000009,0901000010,0901000011,0901000012,0901000013,0901000014,0901000015", "VIEW lon");
		gw.expect("84900000113", "84901000015");
	}

	@Test
	public void otaEngine1() throws Exception {
		sql(ums(), "insert into eportal.cellphones values ('7210','NOKIA',1,1)", "insert into eportal.cellphones values ('6600','NOKIA',2,2)");
		send("84900000114", "994", "GPRS N7210", "MMS N6600", "HELP", "GPRS N9999", "GPRS X1");
		SMSMessage connection = gw.expect("84900000114", "bearer=GPRS\nisp_name=Mobi-gprs-wap");
		assertEquals(0x40, connection.getEsmClass());
		assertTrue(connection.getContent().startsWith("\u0006\u0005\u0004\u000b\u0084"));
		gw.expect("84900000114", "wap_url=http://wap.carrier.example");
		assertTrue(gw.expect("84900000114", "mms_name=Mobi-gprs-mms").getContent().startsWith("\u000b\u0005\u0004\u000b\u0084"));
		gw.expect("84900000114", "TEN HANG duoc viet tat");
		gw.expect("84900000114", "chua ho tro loai may dau cuoi nay");
		gw.expect("84900000114", "Loai may ban nhap X1 la khong hop le");
	}

	@Test
	public void otaEngine() throws Exception {
		engine("OTAEngine", "MMS,GPR,GSM,HEL");
		send("84900000115", "994", "GSM N3660", "HELP", "GPRS N0000");
		gw.expect("84900000115", "bearer=GSM/CSD");
		gw.expect("84900000115", "bookmark_name=Mobi-gsm-wap");
		gw.expect("84900000115", "De cai dat WAP qua GSM");
		gw.expect("84900000115", "chua ho tro loai may dau cuoi nay");
	}

	@Test
	public void sim64KEngine() throws Exception {
		sql(mssql(), "insert into sms_command values ('NEWS',1)", "insert into sms_command values ('XS HCM',2)",
				"insert into sms_information values (1,'Tin mot#Tin hai',CURRENT_TIMESTAMP)",
				"insert into sms_information values (2,'XS HCM 10/12/26: 12345',CURRENT_TIMESTAMP)");
		engine("Sim64KEngine", "XS ,NEW", 1);
		queue("84900000116", "9222", "XS ABC 10.12.26", "NEWS", "XS HCM 10.12.26", "NEWX");
		assertEquals("049222", gw.expect("84900000116", "Tin mot").getSender());
		gw.expect("84900000116", "Tin hai");
		gw.expect("84900000116", "XS HCM 10/12/26: 12345");
		gw.expect("84900000116", "Loai xo so khong hop le: XS ABC");
		gw.expect("84900000116", "Chua co du lieu ve linh vuc nay");
	}

	@Test
	public void sms2WebEngine() throws Exception {
		send("84900000117", "995", "WEB hello web");
		send("84900000117", "994", "WEB bad");
		gw.expect("84900000117", "Tin nhan khong hop le, gui lenh HELP");
		assertTrue(log("sms2web").contains("sender=84900000117,content=WEB hello web"));
	}

	@Test
	public void tinhngEngineForwardsToTheAS() throws Exception {
		engine("TinhngEngine", "DK ");
		Handler front = handler();
		engine("ChangeServicesEngine", "DK ");
		front.processMessage(new belmebex.common.Message("84900000118", "994", "DK GPRS"));
		gw.expect("84900000118", "Yeu cau dang ky su dung dich vu GPRS");
	}

	@Test
	public void zoneEngine() throws Exception {
		sql(ums(), "insert into eportal.provinces values ('Ho Chi Minh',1,'HCM',',HCM,HOCHIMINH,')", "insert into eportal.provinces values ('Ha Noi',0,'HNI',',HANOI,')");
		send("84900000119", "994", "HOMEZONE HCM", "HOMEZONE HANOI");
		gw.expect("84900000119", "Ten tinh quy khach tra cuu co thuc hien Homezone");
		gw.expect("84900000119", "Ten tinh quy khach tra cuu khong thuc hien Homezone");
		engine("ZoneEngine", "DK ,HUY");
		send("84900000119", "994", "DK HOMEZONE HCM", "DK HOMEZONE HCM", "HUY HOMEZONE", "HUY HOMEZONE");
		gw.expect("84900000119", "Homezone cua quy khach la Ho Chi Minh");
		gw.expect("84900000119", "Thue bao da dang ký Zone Ho Chi Minh");
		gw.expect("84900000119", "Thue bao da huy thanh cong");
		gw.expect("84900000119", "Quy khach chua dang ky tham gia khuyen mai HomeZone");
		assertEquals(1, count(ums(), "select sms_dangky from eportal.homezone_rpt"));
	}

	@Test
	public void mailEngine() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
		smtp.start();
		try {
			send("84900000120", "995", "EML abc@yahoo.com Heloo#How are you ?", "EML abc");
			gw.expect("84900000120", "Email cua ban da duoc gui toi abc@yahoo.com");
			gw.expect("84900000120", "EML diachinhan tieude#noidung");
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Heloo", mail.getSubject());
			assertEquals("How are you ?", ((String) mail.getContent()).trim());
			assertEquals("84900000120@mail.example", mail.getFrom()[0].toString());
		} finally {
			smtp.stop();
		}
	}
}
