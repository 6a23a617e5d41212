/*
 * Immutable record of one address-book entry: its id, its photo id and its first name, fixed at
 * construction.
 */
package com.zaldaren.adhandler.obj;

/**
 * One contact of the device's address book.
 */
public class Contact {
	public final String contactId;
	public final String photoId;
	public final String firstName;

	public Contact(String contactId, String photoId, String firstName) {
		this.contactId = contactId;
		this.photoId = photoId;
		this.firstName = firstName;
	}
}
