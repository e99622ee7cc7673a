/*
 * A one-method callback that passes the URL of the message the user selected.
 */
package com.ixlerex.ui.messagecenter;

/**
 * Implemented by the host of RegisMessageCenterFragment.
 */
public interface MessagesInteractionListener {
    void onMessageSelected(String url);
}
