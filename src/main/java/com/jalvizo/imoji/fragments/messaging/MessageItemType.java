package com.jalvizo.imoji.fragments.messaging;

/**
 * Values run from 0 to 8 with no gaps.
 */
public enum MessageItemType {

  TEXT(0),
  TEXT_LINK(1),
  TEXT_MEDIA(2),
  TEXT_LINK_MEDIA(3),
  LINK(4),
  LINK_MEDIA(5),
  MEDIA(6),
  HIDDEN(7),
  PLACEHOLDER(8);

  private final int value;

  private MessageItemType(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }
}
