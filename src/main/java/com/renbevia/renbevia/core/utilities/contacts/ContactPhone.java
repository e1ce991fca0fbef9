/*
 * Holds one phone number with its type; Contact.addNumber creates one per number, and
 * Contact.toString prints the first.
 */
package com.renbevia.renbevia.core.utilities.contacts;

import java.io.Serializable;

/**
 * Holds contact phone number information.
 */
public class ContactPhone implements Serializable {

  public final String number;
  public final String type;

  public ContactPhone(String number, String type) {
    this.number = number;
    this.type = type;
  }

}
