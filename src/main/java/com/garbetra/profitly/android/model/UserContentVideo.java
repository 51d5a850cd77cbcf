/*
 * Holds a video reference, made of an id, a link and an inlined flag. It is filled from JSON with
 * unknown properties skipped, and inlined defaults to false when absent.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserContentVideo implements Serializable{
	private static final long serialVersionUID = 6493647787355441139L;
	
	private Long id;
	private String link;
	private boolean inlined;
	
	public Long getId()
	{
		return id;
	}
	public String getLink()
	{
		return link;
	}
	
	public boolean isInlined()
	{
		return inlined;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	public void setInlined(boolean inlined)
	{
		this.inlined = inlined;
	}
	
	public void setLink(String link)
	{
		this.link = link;
	}
	
}
