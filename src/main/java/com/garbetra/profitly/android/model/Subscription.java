/*
 * Carries one subscription read from JSON: an id, a name, two text fields, and three flags for
 * webinars, video watchlists and video lessons. Unknown properties are ignored. The flags default
 * to false when absent, while the id and the strings stay null.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Subscription implements Serializable{
	private static final long serialVersionUID = 5934441255315980104L;
	
	private Long id;
	private String name;
	private String gettingStarted;
	private String importantLinks;
	private boolean webinar;
	private boolean videowatchlist;
	private boolean videolesson;
	
	public String getGettingStarted()
	{
		return gettingStarted;
	}
	public Long getId()
	{
		return id;
	}
	public String getImportantLinks()
	{
		return importantLinks;
	}
	public String getName()
	{
		return name;
	}
	/**
	 * Jackson maps isVideolesson and setVideolesson to the property "videolesson", so the JSON key
	 * must use that spelling; the same holds for videowatchlist.
	 */
	public boolean isVideolesson()
	{
		return videolesson;
	}
	public boolean isVideowatchlist()
	{
		return videowatchlist;
	}
	public boolean isWebinar()
	{
		return webinar;
	}
	public void setGettingStarted(String gettingStarted)
	{
		this.gettingStarted = gettingStarted;
	}
	public void setId(Long id)
	{
		this.id = id;
	}
	public void setImportantLinks(String importantLinks)
	{
		this.importantLinks = importantLinks;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setVideolesson(boolean videolesson)
	{
		this.videolesson = videolesson;
	}
	public void setVideowatchlist(boolean videowatchlist)
	{
		this.videowatchlist = videowatchlist;
	}
	public void setWebinar(boolean webinar)
	{
		this.webinar = webinar;
	}
	
}
