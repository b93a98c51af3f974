package com.jalvizo.imoji.models;

/**
 * Declares no members, so it carries no state or behavior.
 */
class ImojiGroup$1 {
}
