/*
 * Broadcasts network type changes. The NetworkObserver receiver reads the current type on each
 * broadcast and hands it to the shared NetworkObservable. That observable notifies its observers,
 * with the new type as an Integer, only when the type differs from the last one.
 */
package com.youku.player.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.NetworkUtil;

import java.util.Observable;

public class PlayerNetwork {

    public static class NetworkObservable extends Observable {
        private static NetworkObservable mInstance;

        private NetworkObservable() {
        }

        /**
         * Starts at -1, so the first type reported notifies observers unless that type is also -1.
         */
        private int currentNettype = -1;

        public static synchronized NetworkObservable getInstance() {
            if (mInstance == null) {
                mInstance = new NetworkObservable();
            }
            return mInstance;
        }

        public void setCurrentNettype(int type) {
            LG.d("PlayerNetwork", "setCurrentNettype : " + type);
            if (currentNettype != type) {
                currentNettype = type;
                // setChanged is required here, otherwise notifyObservers does nothing.
                setChanged();
                notifyObservers(Integer.valueOf(currentNettype));
            }
        }

        @Override
        protected void setChanged() {
            super.setChanged();
        }

        public int getCurrentNettype() {
            return currentNettype;
        }
    }

    public static class NetworkObserver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtil.getNetworkType(context);
            LG.d("PlayerNetwork", "NetworkObserver result : " + type);
            PlayerNetwork.NetworkObservable.getInstance().setCurrentNettype(type);
        }
    }
}
