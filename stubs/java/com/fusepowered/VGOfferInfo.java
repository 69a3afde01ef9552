// Stands in for com.fusepowered.VGOfferInfo of the Fuse ad/config SDK: a parameter type of
// FuseSDKListener callbacks; the app reads none of its members.
package com.fusepowered;

public class VGOfferInfo {
}
