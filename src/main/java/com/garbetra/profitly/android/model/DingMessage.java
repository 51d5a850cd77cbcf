/*
 * Base type for message feed items read from JSON, where the "type" property picks the concrete
 * class: DingMessage, EntryDingMessage or PartialEntryDingMessage. Rendering is a chain of methods
 * that subclasses can override: getFullRendered returns getRendered, which returns the raw msg
 * text. A subclass therefore changes every output by overriding getRendered, or only the long form
 * by overriding getFullRendered.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * The type name in the JSON must match one of the names listed below exactly; Jackson rejects an
 * unrecognised type id by default.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, 
        property = "type")
@JsonSubTypes({ 
    @JsonSubTypes.Type(name = "DingMessage", value = DingMessage.class), 
  	@JsonSubTypes.Type(name = "EntryDingMessage", value = EntryDingMessage.class), 
    @JsonSubTypes.Type(name = "PartialEntryDingMessage", value = PartialEntryDingMessage.class)})
@JsonIgnoreProperties(ignoreUnknown = true)
public class DingMessage implements Serializable {
	private static final long serialVersionUID = 6083274698635758927L;
	
	private String image;
	private String msg;
	private Date date;
	private Long msgId;
	private String username;
	private String type;
	private Long newsletter;
	
	public Date getDate() {
		return date;
	}
	
	public String getFullRendered() {
		return getRendered();
	}
	
	public String getMsg() {
		return msg;
	}
	
	public Long getNewsletter() {
		return newsletter;
	}
	
	public String getRendered() {
		return getMsg();
	}
	
	public String getType() {
		return type;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
}
