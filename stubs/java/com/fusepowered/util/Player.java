// Stands in for com.fusepowered.util.Player of the Fuse ad/config SDK: the element type of
// FuseSDKListener.friendsListUpdated; the app reads none of its members.
package com.fusepowered.util;

public class Player {
}
