/*
 * Each constant carries a fixed code, set once in the constructor and read back by
 * getGenderString.
 */
package com.zaldaren.adhandler.obj;

public enum Gender {
	UNKNOWN(""), MALE("m"), FEMALE("f");

	private final String genderString;

	Gender(String genderString) {
		this.genderString = genderString;
	}

	// the value sent to the ad server
	public String getGenderString() {
		return genderString;
	}
}
