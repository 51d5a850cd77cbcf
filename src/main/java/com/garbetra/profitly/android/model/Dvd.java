/*
 * One disc in a DvdSet, read from JSON; getLabel gives a display name that falls back to the
 * disc's position.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dvd implements Serializable {
	private static final long serialVersionUID = -7618274747986710285L;
	
	private Long id;
	private String name;
	private Long position;
	
	public Long getId() {
		return id;
	}
	
	/**
	 * Returns the name when it is non-null and non-empty; otherwise position 3 gives "Disc 3", and
	 * a null position gives "Disc null" through string concatenation.
	 */
	public String getLabel() {
		if (StringUtils.hasLength(getName())) {
			return getName();
		}
		return "Disc " + getPosition();
	}
	
	public String getName() {
		return name;
	}
	public Long getPosition() {
		return position;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPosition(Long position) {
		this.position = position;
	}

}
