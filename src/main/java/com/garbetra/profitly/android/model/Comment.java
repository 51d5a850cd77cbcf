/*
 * Serializable comment record (user, date, text) that Jackson fills through its setters, skipping
 * JSON properties the class lacks.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private User user;
	private Date date;
	private String comments;

	public String getComments() {
		return comments;
	}

	public Date getDate() {
		return date;
	}

	public User getUser() {
		return user;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
