/*
 * Holds an email message and a phone number. The message starts empty and the number starts as ten
 * zeros. ApplicationUpdateService sets only the message before handing the object to
 * AboutPhoneEmail.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class AboutPhone {
	private String EmailMessage = "";
	private String PhoneNumber = "0000000000";

	public void setEmailMessage(String value) {
		EmailMessage = value;
	}

	public String getEmailMessage() {
		return EmailMessage;
	}

	public void setPhoneNumber(String name) {
		PhoneNumber = name;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}
}
