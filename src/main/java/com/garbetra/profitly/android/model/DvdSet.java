/*
 * A titled set of Dvd discs with an image reference, read from JSON; it also keeps an untyped
 * object in imageBitmap, which callers set and read on the instance.
 */
package com.garbetra.profitly.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DvdSet implements Serializable {
	private static final long serialVersionUID = 2067010699357922302L;
	
	private Long id;
	private String title;
	private String image;
	private Set<Dvd> dvds;
	/**
	 * Transient, so Java serialization drops it and a deserialized copy returns null until
	 * setImageBitmap is called again; it is typed as Object, so callers must cast it.
	 */
	private transient Object imageBitmap;
	
	public Set<Dvd> getDvds() {
		return dvds;
	}
	
	public Long getId() {
		return id;
	}
	
	public String getImage() {
		return image;
	}
	
	public Object getImageBitmap() {
		return imageBitmap;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setImageBitmap(Object imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
