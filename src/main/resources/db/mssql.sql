-- The news and lottery database of Sim64KEngine (MS SQL Server; H2 in MODE=MSSQLServer here).
CREATE TABLE sms_command (sms_command VARCHAR(50), fk_category_id INT);
CREATE TABLE sms_information (fk_sms_category_id INT, information VARCHAR(2000), update_datetime DATETIME);
