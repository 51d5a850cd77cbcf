/*
 * Holds a username and password pair as a mutable bean. CredentialStore extends it to keep one
 * shared copy.
 */
package com.garbetra.profitly.android.rest;

public class AuthCredentials {
	private String username;
	private String password;
	
	public String getPassword()
	{
		return password;
	}
	public String getUsername()
	{
		return username;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
}
