/*
 * Reads a server reply made of a success flag and a reason string. It exposes only getters, and
 * success reads false when the reply omits it.
 */
package com.garbetra.profitly.android.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BooleanResult implements Serializable {
	private static final long serialVersionUID = 2096408427893300152L;
	
	private String reason;
	private boolean success;
	
	public String getReason() {
		return reason;
	}
	
	public boolean isSuccess() {
		return success;
	}
}
