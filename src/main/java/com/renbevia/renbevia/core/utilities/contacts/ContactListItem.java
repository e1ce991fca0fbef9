/*
 * Represents one row of a lettered contact list, either a section header letter or a contact; the
 * constructor chosen decides which, and getText returns the text to show.
 */
package com.renbevia.renbevia.core.utilities.contacts;

import java.io.Serializable;

/**
 * Contact wrapper class.
 */
public class ContactListItem implements Serializable {
  public boolean isHeader;
  public String letter;
  public Contact contact;
  public int sectionFirstPosition;
  public boolean isSelected;

  public ContactListItem(Contact contact, int sectionPosition) {
    this.contact = contact;
    this.sectionFirstPosition = sectionPosition;
  }

  public ContactListItem(String letter, int sectionPosition) {
    this.isHeader = true;
    this.letter = letter;
    this.sectionFirstPosition = sectionPosition;
  }

  /**
   * A non-header item needs a non-null contact here.
   */
  public String getText() {
    return isHeader ? letter : contact.name;
  }
}
