/*
 * Represents a user read from JSON: a numeric id, a username, a profile image URL and two flags.
 * Unknown properties are ignored.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable{
	private static final long serialVersionUID = -1920689225882250173L;

	/**
	 * A primitive long, so a missing JSON id reads as 0 rather than null, unlike the Long ids of
	 * the other model classes.
	 */
	private long id;
	private String username;
	private String profileImageUrl;
	private boolean superUser;
	private boolean gagged;
	
	public long getId() {
		return id;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public String getUsername() {
		return username;
	}
	public boolean isGagged() {
		return gagged;
	}
	public boolean isSuperUser() {
		return superUser;
	}
	public void setGagged(boolean gagged) {
		this.gagged = gagged;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
	
}
