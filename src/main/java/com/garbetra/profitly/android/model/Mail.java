/*
 * Holds one mail message as a serializable bean that Jackson fills from JSON, ignoring unknown
 * properties. Apart from plain get/set pairs, getFromTo picks a single display name from the
 * author or, failing that, the recipients.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mail implements Serializable{
	private static final long serialVersionUID = -8557479272096413698L;
	
	private Long id;
	private String recipients;
	private String author;
	private String subject;
	private String body;
	private Date dateSent;
	private Long lineageId;
	/**
	 * A primitive, so a reply without this property leaves it false.
	 */
	private boolean viewedRead;
	
	public String getAuthor()
	{
		return author;
	}


	public String getBody()
	{
		return body;
	}
	public Date getDateSent()
	{
		return dateSent;
	}
	/**
	 * Only a null author falls back to recipients. An empty author string is returned as is, and a
	 * null author with null recipients returns null.
	 */
	public String getFromTo()
	{
		String from = author;
		if(from==null)
		{
			from = recipients;
		}
		return from;
	}
	public Long getId()
	{
		return id;
	}

	public Long getLineageId()
	{
		return lineageId;
	}
	public String getRecipients()
	{
		return recipients;
	}
	

	public String getSubject()
	{
		return subject;
	}
	public boolean isViewedRead()
	{
		return viewedRead;
	}
	public void setAuthor(String author)
	{
		this.author = author;
	}
	public void setBody(String body)
	{
		this.body = body;
	}
	public void setDateSent(Date dateSent)
	{
		this.dateSent = dateSent;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public void setLineageId(Long lineageId)
	{
		this.lineageId = lineageId;
	}
	public void setRecipients(String recipients)
	{
		this.recipients = recipients;
	}


	public void setSubject(String subject)
	{
		this.subject = subject;
	}


	public void setViewedRead(boolean viewedRead)
	{
		this.viewedRead = viewedRead;
	}
	
}
