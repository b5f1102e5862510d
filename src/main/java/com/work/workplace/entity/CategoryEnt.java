/*
 * Mutable record of a category's name and contact phone number; CategoryAdapter reads both to fill
 * each row.
 */
package com.work.workplace.entity;

public class CategoryEnt {

	private String _Name;
	private String _ContactPhoneNo;

	public String getName() {

		return _Name;
	}

	public void setName(String strname) {

		_Name = strname;
	}

	public String getContactPhoneNo() {

		return _ContactPhoneNo;
	}

	public void setContactPhoneNo(String strContactPhoneNo) {

		_ContactPhoneNo = strContactPhoneNo;
	}
}
