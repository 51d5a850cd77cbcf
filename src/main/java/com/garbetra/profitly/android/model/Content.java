/*
 * Holds one content item read from JSON by Jackson, ignoring any properties it does not know, and
 * is Java-serializable so a whole item can be passed around as one object. Besides text, author
 * and date it carries rating figures, a set of ContentVideo objects and a list of Comment objects.
 * It also carries bookmark and viewed flags, which, like the id, title, text, author and date, can
 * be changed after parsing through setters.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content implements Serializable {
	private static final long serialVersionUID = 3401427826098695530L;
	
	private Long id;
	private String title;
	private String content;
	private Date date;
	private String author;
	/**
	 * The two ratings, ratingCount, videos and comments have no setter, so nothing in this class
	 * changes them after the object is built.
	 */
	private float contentRating;
	private float avgContentRating;
	private int ratingCount;
	private Set<ContentVideo> videos;
	private List<Comment> comments;
	/**
	 * These flags back isBookmarked()/isViewed() and are the only state here that has both a
	 * getter and a setter apart from the text, id and date fields.
	 */
	private boolean isBookmarked;
	private boolean isViewed;
	
	public String getAuthor() {
		return author;
	}
	
	public float getAvgContentRating() {
		return avgContentRating;
	}

	public List<Comment> getComments() {
		return comments;
	}
	
	public String getContent() {
		return content;
	}
	
	public float getContentRating() {
		return contentRating;
	}
	
	public Date getDate() {
		return date;
	}
	
	public Long getId() {
		return id;
	}
	
	public int getRatingCount() {
		return ratingCount;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Set<ContentVideo> getVideos() {
		return videos;
	}
	
	public boolean isBookmarked() {
		return isBookmarked;
	}
	
	public boolean isViewed() {
		return isViewed;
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

	public void setViewed(boolean isViewed) {
		this.isViewed = isViewed;
	}
}
