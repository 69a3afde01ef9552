// Stands in for com.fusepowered.FuseSDKListener of the Fuse ad/config SDK: the callbacks the
// app's FuseHandler implements.
package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;

public interface FuseSDKListener {
    void sessionStartReceived();

    void sessionLoginError(FuseError error);

    void gameConfigurationReceived();

    void accountLoginComplete(int accountType, String accountId);

    void accountLoginError(String accountId, FuseError error);

    void notificationAction(String action);

    void notificationWillClose();

    void friendAdded(String fuseId, FuseError error);

    void friendRemoved(String fuseId, FuseError error);

    void friendAccepted(String fuseId, FuseError error);

    void friendRejected(String fuseId, FuseError error);

    void friendsMigrated(String fuseId, FuseError error);

    void friendsListUpdated(ArrayList<Player> friends);

    void friendsListError(FuseError error);

    void purchaseVerification(int verified, String transactionId, String originalTransactionId);

    void adAvailabilityResponse(boolean available, int error);

    void adWillClose();

    void adFailedToDisplay();

    void adDidShow(int networkId, int mediaType);

    void rewardedAdCompleteWithObject(RewardedInfo info);

    void IAPOfferAcceptedWithObject(IAPOfferInfo info);

    void virtualGoodsOfferAcceptedWithObject(VGOfferInfo info);

    void timeUpdated(Date time);

    void didRecieveGCMRegistrationToken(String token);
}
