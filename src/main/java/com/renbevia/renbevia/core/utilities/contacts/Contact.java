package com.renbevia.renbevia.core.utilities.contacts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact keeps its emails and numbers in the order they were added. Both lists are final and
 * created by every constructor, so they are never null.
 */
public class Contact implements Serializable {

  public String id;
  public String name;
  public final ArrayList<ContactEmail> emails;
  public final ArrayList<ContactPhone> numbers;

  /**
   * Constructs a new empty contact.
   */
  public Contact() {
    this.emails = new ArrayList<>();
    this.numbers = new ArrayList<>();
  }

  /**
   * Constructs a new contact with an id and name.
   *
   * @param id   The ID of the Contact.
   * @param name The name of the Contact.
   */
  public Contact(String id, String name) {
    this.id = id;
    this.name = name;
    this.emails = new ArrayList<>();
    this.numbers = new ArrayList<>();
  }

  @Override
  public String toString() {
    // Only the first number and the first email are shown, for example "Ann (12345 - mobile)". A
    // null name becomes the text "null".
    String description = this.name;

    if (numbers.size() > 0) {
      ContactPhone number = numbers.get(0);
      description += " (" + number.number + " - " + number.type + ")";
    }

    if (emails.size() > 0) {
      ContactEmail email = emails.get(0);
      description += " [" + email.address + " - " + email.type + "]";
    }

    return description;
  }

  /**
   * Adds an email to the Contact object
   *
   * @param email The email address
   * @param type  The type of email
   */
  public void addEmail(String email, String type) {
    this.emails.add(new ContactEmail(email, type));
  }

  /**
   * Adds a phone number to the Contact object
   *
   * @param number The phone number
   * @param type   The type of the number
   */
  public void addNumber(String number, String type) {
    this.numbers.add(new ContactPhone(number, type));
  }
}
