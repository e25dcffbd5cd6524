/*
 * Collects a user's registration details field by field, checks whether all of them are present
 * and expires one hour after it is created.
 */
package belmebex.core.sms.utils;

import java.util.Date;

public class RegistrationForm {
String mobile =null;
String password=null;
String email=null;
String firstname=null;
String surname=null;
String sex=null;
Date birthday=null;
String address=null;
String city=null;
String country=null;
/**
 * Creation time in milliseconds, used by isTimeOut.
 */
long starttime = new Date().getTime();
	public RegistrationForm() {
	}

	public void setMobile(String s){mobile = s;}
	public void setPassword(String s){password = s;}
	public void setEmail(String s){email = s;}
	public void setFirstName(String s){firstname = s;}
	public void setSurname(String s){surname = s;}
	public void setSex(String s){sex = s;}
	public void setBirthday(Date d){birthday = d;}
	public void setAddress(String s){address = s;}
	public void setCity(String s){city = s;}
	public void setCountry(String s){country = s;}
	public String getMobile(){return mobile;}
	public String getPassword(){return password;}
	public String getEmail(){return email;}
	public String getFirstName(){return firstname;}
	public String getSurname(){return surname;}
	public String getSex(){return sex;}
	public Date getBirthday(){return birthday;}
	public String getAddress(){return address;}
	public String getCity(){return city;}
	public String getCountry(){return country;}
	/**
	 * True only when all ten fields, the mobile number included, have been set.
	 */
	public boolean isEnough(){
		if((mobile == null)||(password==null)||(email==null)||(firstname==null)||(surname==null)||(sex==null)||
			(birthday==null)||(address==null)||(city==null)||(country==null)) return false;
		return true;
	}

	public boolean isTimeOut(){
		// More than 3,600,000 ms since construction counts as timed out; exactly one hour does
		// not.
		if((new Date().getTime()-starttime)>60*60*1000) return true;
		return false;
	}
	
	/**
	 * Lists a comma-ended code for each field already given, in fixed order and without the
	 * mobile. With only password and email set it returns "mk,em,", and with none it returns an
	 * empty string.
	 */
	public String getInputParams(){
		String s = new String();
		if(password != null) s = s + "mk,";
		if(email != null) s = s + "em,";
		if(firstname != null) s = s + "tn,";
		if(surname != null) s = s + "ho,";
		if(sex != null) s = s + "gt,";
		if(birthday != null) s = s + "ns,";
		if(address != null) s = s + "dc,";
		if(city != null) s = s + "tp,";
		if(country != null) s = s + "nc,";
		return s;
	}
	
}
