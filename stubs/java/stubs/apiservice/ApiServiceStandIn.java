package stubs.apiservice;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the other app's sign-in API service (intent action com.youku.player.api.API_SERVICE)
 * that com.youku.player.ApiManager binds to. No real account system: it keeps one login state in
 * the process and answers ApiManager's Messenger messages with the same "what" and the bundle keys
 * ApiManager reads: 1 get login state ("user_name"), 2 login ("login_result", "uid", "cookie", "ua"),
 * 3 logout, 4 get API service params ("islogin", "uid", "cookie", "ua"), 5 initial.
 * Login signs in the account named by {@link #account}; the host registers and binds this service.
 */
public class ApiServiceStandIn extends Service {
	private static final String TAG = "ApiServiceStandIn";

	/** The account that a login signs in. */
	public static String account = "standin_user";

	private static String userName;
	private static String uid;
	private static String cookie;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = new Bundle();
			switch (msg.what) {
			case 1:
				b.putString("user_name", userName);
				break;
			case 2:
				userName = account;
				uid = String.valueOf(Math.abs(account.hashCode()));
				cookie = "uid=" + uid + "; token=" + UUID.randomUUID().toString().replace("-", "");
				b.putBoolean("login_result", true);
				putParams(b);
				break;
			case 3:
				userName = null;
				uid = null;
				cookie = null;
				break;
			case 4:
				b.putBoolean("islogin", userName != null);
				putParams(b);
				break;
			case 5:
				break;
			default:
				super.handleMessage(msg);
				return;
			}
			Log.d(TAG, "answer " + msg.what + ": " + b);
			Message reply = Message.obtain(null, msg.what);
			reply.setData(b);
			try {
				msg.replyTo.send(reply);
			} catch (RemoteException e) {
				Log.w(TAG, "reply failed: " + e);
			}
		}
	});

	private static void putParams(Bundle b) {
		b.putString("uid", uid);
		b.putString("cookie", cookie == null ? "" : cookie);
		b.putString("ua", "ApiServiceStandIn (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
