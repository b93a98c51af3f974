/*
 * Declares the read-only name, user ID and verification state of a contact.
 */
package com.jalvizo.imoji.contacts;

public interface BasicContact {
  String getDisplayName();

  String getUserId();

  boolean isVerified();
}
