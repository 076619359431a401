/*
 * Command that asks the purchase service for the current activity to resume pending purchases,
 * with results reported through a ResumePendingListHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.PurchaseService_;

class ResumePendingListCommand implements ServiceCommand {

    @Override
    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        PurchaseService_ service = PurchaseService_.getInstance_(currentActivity);
        service.resumePendingList(new ResumePendingListHandler(this));
    }

}
