package com.jalvizo.imoji.fragments.messaging;

/**
 * Outer type for HeaderViewHolder; it declares no members of its own.
 */
class MessageHeaderAdapter {
}
