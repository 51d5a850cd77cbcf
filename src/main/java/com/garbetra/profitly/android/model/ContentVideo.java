/*
 * Describes one video attached to a Content item, with an id, a link and an inlined flag; it is
 * read from JSON with unknown properties ignored, and only the id can be set afterwards.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentVideo implements Serializable {
	private static final long serialVersionUID = 5551704104655380511L;
	
	private Long id;
	private boolean inlined;
	private String link;
	
	public Long getId() {
		return id;
	}
	
	public String getLink() {
		return link;
	}
	
	public boolean isInlined() {
		return inlined;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
