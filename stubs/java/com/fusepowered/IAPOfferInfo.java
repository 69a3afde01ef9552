// Stands in for com.fusepowered.IAPOfferInfo of the Fuse ad/config SDK: a parameter type of
// FuseSDKListener callbacks; the app reads none of its members.
package com.fusepowered;

public class IAPOfferInfo {
}
