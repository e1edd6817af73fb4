/*
 * Callbacks for picking a friend and for accepting or declining a friend status.
 */
package com.alvivik.beatlib.listeners;

import com.alvivik.beatlib.data.Friend;

public interface FriendSelectionHandler {
        void onFriendSelected(Friend friend);
        void friendStatusAccepted(Friend friend);
        void friendStatusDeclined(Friend friend);
}
