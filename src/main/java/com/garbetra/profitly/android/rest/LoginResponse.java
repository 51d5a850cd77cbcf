/*
 * Reads the login reply from JSON, including the logged-in User and a subscription flag, and
 * ignores unknown properties.
 */
package com.garbetra.profitly.android.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garbetra.profitly.android.model.User;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse implements Serializable {
	private static final long serialVersionUID = -7522888219286046783L;
	
	private boolean dvd;
	private boolean subscription;
	private User user;
	
	/**
	 * Although it uses a get prefix on a boolean, Jackson still maps this to the property
	 * "subscription".
	 */
	public boolean getSubscription() {
		return subscription;
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
}
