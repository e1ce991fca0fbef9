package com.renbevia.renbevia.home.contacts;

/**
 * Empty class with no fields or methods.
 */
class ContactPickerActivity$1 {
}
