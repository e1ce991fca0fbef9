/*
 * Holds one email address with its type; Contact.addEmail creates one per address, and
 * Contact.toString prints the first.
 */
package com.renbevia.renbevia.core.utilities.contacts;

import java.io.Serializable;

/**
 * Holds contact email address information.
 */
public class ContactEmail implements Serializable {

  public final String address;
  public final String type;

  public ContactEmail(String address, String type) {
    this.address = address;
    this.type = type;
  }

}
