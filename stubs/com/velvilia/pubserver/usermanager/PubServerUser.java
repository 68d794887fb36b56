/*
 * Stand-in for the publishing server's SDK (not served by any registry): a user of the server. Only the hash of
 * the password is stored (see UserManagerUtils.encrypt).
 */
package com.velvilia.pubserver.usermanager;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds a server user's login, names, e-mail, creation and expiry dates, active flag, and password
 * hash and salt as plain fields, each with a getter and a setter and no other logic.
 */
@XmlRootElement(name = "pubServerUser")
@XmlAccessorType(XmlAccessType.FIELD)
public class PubServerUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String loginName;
	private String firstName;
	private String lastName;
	private String email;
	private Date created;
	private Date expiryDate;
	private boolean active;
	private String passwordHash;
	private String passwordSalt;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public String getPasswordSalt() {
		return passwordSalt;
	}

	public void setPasswordSalt(String passwordSalt) {
		this.passwordSalt = passwordSalt;
	}
}
