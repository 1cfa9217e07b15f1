/*
 * Immutable pair of a contact's display name and phone number, set once in the constructor and
 * only read afterwards.
 */
package com.zalneren.pet.bean;

public class ContactInfo {

	private String contactName;
	private String userNumber;

	public ContactInfo(String contactName, String userNumber) {
		this.contactName = contactName;
		this.userNumber = userNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public String getUserNumber() {
		return userNumber;
	}
}
