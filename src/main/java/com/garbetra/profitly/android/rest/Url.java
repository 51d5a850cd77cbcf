/*
 * Holds the single link string read from a JSON response; every other property in that response is
 * ignored.
 */
package com.garbetra.profitly.android.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Url implements Serializable {
	private static final long serialVersionUID = 1L;

	private String link;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
