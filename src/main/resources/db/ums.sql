-- The portal's database (Oracle; H2 in MODE=Oracle here): the tables,
-- sequences and schemas that the AS, its engines and the calendar server use.
CREATE SCHEMA IF NOT EXISTS eportal;
CREATE SCHEMA IF NOT EXISTS vms;
CREATE SCHEMA IF NOT EXISTS score24;

-- Calendars of CalendarEngine (CLD DAT / CLD XEM)
CREATE TABLE MB_CALENDAR (username VARCHAR(20), id NUMBER, start_date DATE, content VARCHAR(500), mobile VARCHAR(20), status CHAR(1), sent NUMBER);
CREATE TABLE MB_CALENDAR_DAILY (username VARCHAR(20), id NUMBER, start_date DATE, content VARCHAR(500), mobile VARCHAR(20), status CHAR(1), sent NUMBER);
CREATE TABLE MB_CALENDAR_WEEKLY (username VARCHAR(20), id NUMBER, start_date DATE, content VARCHAR(500), mobile VARCHAR(20), status CHAR(1), sent NUMBER);
CREATE TABLE MB_CALENDAR_MONTHLY (username VARCHAR(20), id NUMBER, start_date DATE, content VARCHAR(500), mobile VARCHAR(20), status CHAR(1), sent NUMBER);
CREATE TABLE MB_CALENDAR_ANNUALLY (username VARCHAR(20), id NUMBER, start_date DATE, content VARCHAR(500), mobile VARCHAR(20), status CHAR(1), sent NUMBER);
CREATE SEQUENCE MB_CALENDAR_ID;
CREATE SEQUENCE MB_CALENDAR_DAILY_ID;
CREATE SEQUENCE MB_CALENDAR_WEEKLY_ID;
CREATE SEQUENCE MB_CALENDAR_MONTHLY_ID;
CREATE SEQUENCE MB_CALENDAR_ANNUALLY_ID;

-- Calendar alerts sent by the calendar server (category 1 once, 2 daily, 3 weekly, 4 monthly, 5 yearly)
CREATE TABLE calendars (calling VARCHAR(20), called VARCHAR(20), content VARCHAR(500), calendar_cat_id NUMBER, do_time DATE);

-- Users of the portal and registrations by SMS (RegistrationEngine)
CREATE TABLE MB_USERS (mobile_number VARCHAR(20), mail VARCHAR(100));
CREATE TABLE MB_USERS_REG (first_name VARCHAR(50), last_name VARCHAR(50), gender CHAR(1), address1 VARCHAR(200), city VARCHAR(50),
  country VARCHAR(50), mobile_number VARCHAR(20), username VARCHAR(20), password VARCHAR(64), mail VARCHAR(100),
  active_pin_number VARCHAR(64), active_date DATE, isactivated CHAR(1), registration_date DATE, birthday DATE);

-- vCards (VcardEngine)
CREATE TABLE VCARDMNG (mobile VARCHAR(20), name VARCHAR(100), phonenumber VARCHAR(20));

-- Content: ringtones (media 1), logos (2), picture messages (3); VMS2_ITEM for Nokia, VMS2_ITEM1 for other handsets
CREATE TABLE VMS2_ITEM (access_number INTEGER, media_id VARCHAR(2), content VARCHAR(4000));
CREATE TABLE VMS2_ITEM1 (access_number INTEGER, media_id VARCHAR(2), content VARCHAR(4000));
CREATE TABLE vms.vms2_item (access_number INTEGER, media_id VARCHAR(2), content VARCHAR(4000));
CREATE TABLE vms.vms2_item1 (access_number INTEGER, media_id VARCHAR(2), content VARCHAR(4000));

-- MMS content of MobiFunLiveMMS
CREATE TABLE mms_catelogy_wallpaper (id VARCHAR(20), path VARCHAR(200));
CREATE TABLE mms_color_wallpaper (id VARCHAR(20), name VARCHAR(200), id_cate VARCHAR(20));
CREATE TABLE mms_catelogy_Polyphonic (id VARCHAR(20), path VARCHAR(200));
CREATE TABLE mms_Polyphonic (id VARCHAR(20), path VARCHAR(200), id_cate VARCHAR(20), support VARCHAR(100));

-- SMSService: number translation, spam control
CREATE TABLE mb_routemap (original VARCHAR(20), destination VARCHAR(20));
CREATE TABLE MB_MESSAGELIST (sender VARCHAR(20), receiver VARCHAR(20), content VARCHAR(4000), sendtime BIGINT);
CREATE TABLE MB_BlackList (mobile_number VARCHAR(20));
CREATE TABLE MB_RedList (mobile_number VARCHAR(20));

-- Homezone (ZoneEngine)
CREATE TABLE eportal.provinces (en_name VARCHAR(100), homezone NUMBER, short_name VARCHAR(10), OTHER_NAME VARCHAR(500));
CREATE TABLE eportal.homezone_his (msisdn VARCHAR(20), msg VARCHAR(200), type NUMBER, province VARCHAR(100), channel NUMBER, time DATE DEFAULT sysdate);
CREATE TABLE eportal.homezone_rpt (ngay VARCHAR(10), sms_dangky NUMBER DEFAULT 0, sms_huy NUMBER DEFAULT 0);

-- Handsets known to the OTA settings (OTAEngine1)
CREATE TABLE eportal.cellphones (series VARCHAR(50), producer VARCHAR(50), gprs_type NUMBER, mms_type NUMBER);

-- MobiList log
CREATE TABLE score24.LOG_MOBILIST_0807 (sender VARCHAR(20), receiver VARCHAR(20), time DATE, content VARCHAR(1000));
