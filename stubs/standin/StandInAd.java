// Stand-in helper shared by the ad SDK stand-ins in stubs/ (no ad network is reached): answers on
// the main thread, the plain banner look, and a plain interstitial dialog with a Close button.
package standin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class StandInAd {
	private StandInAd() {
	}

	public static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** An ad request without an ad unit id is invalid, as with the real networks. */
	public static boolean valid(String adUnitId) {
		return adUnitId != null && adUnitId.length() > 0;
	}

	public static void banner(TextView view, String network) {
		view.setText(network + " ad");
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(0xFFFFE082);
		view.setGravity(Gravity.CENTER);
		view.setPadding(8, 8, 8, 8);
	}

	/** Shows the interstitial; onClose runs once when it is closed. */
	public static AlertDialog interstitial(Context context, String network, final Runnable onClose) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(network + " ad")
				.setMessage("Stand-in interstitial")
				.setPositiveButton("Close", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				onClose.run();
			}
		});
		dialog.show();
		return dialog;
	}
}
