/*
 * Plain holder for one user's login identity, name, photo and token.
 */
package com.renbevia.renbevia.core.models;

public class LoginUser {
	public String facebookId;
	public String fullName;
	public String photoUrl;
	public String token;
	public long userId;
}
