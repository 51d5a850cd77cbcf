/*
 * Serializable user content item (id, title, author, date, body text, videos and a bookmark flag)
 * that Jackson reads from JSON, ignoring any properties the class does not declare.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String author;
	private Date date;
	private String content;
	/**
	 * Stays null when the JSON has no videos. There is no empty default.
	 */
	private Set<UserContentVideo> videos;
	/**
	 * Jackson takes this property's JSON name from isBookmarked and setBookmarked, so the key is
	 * "bookmarked" and not the field's name.
	 */
	private boolean isBookmarked;

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Set<UserContentVideo> getVideos() {
		return videos;
	}

	public boolean isBookmarked() {
		return isBookmarked;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookmarked(boolean isBookmarked) {
		this.isBookmarked = isBookmarked;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideos(Set<UserContentVideo> videos) {
		this.videos = videos;
	}
}
