package com.jalvizo.imoji.events;

/**
 * Carries only the group id, not the group itself.
 */
public class Events$OnImojiGroupSynchedEvent {
        public long groupId;

        public Events$OnImojiGroupSynchedEvent(long groupId) {
            this.groupId = groupId;
        }
    }
