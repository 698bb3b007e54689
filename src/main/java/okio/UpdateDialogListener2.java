package okio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import guard.StringDecoder;
import guard.hidden.UriHelper;

/**
 * Click handler that opens updateLink in an activity, then hands owner, context, announcement and
 * link to the owner's access$2100.
 */
class UpdateDialogListener2 implements DialogInterface.OnClickListener {
	/**
	 * onClick decodes all 26 entries (offset 0, length 26), so the length must stay 26.
	 */
	private static final short[] encodedData = new short[]{(short) 3018, (short) 3013, (short) 3023, (short) 3033, (short) 3012, (short) 3010, (short) 3023, (short) 2949, (short) 3010, (short) 3013, (short) 3039, (short) 3022, (short) 3013, (short) 3039, (short) 2949, (short) 3018, (short) 3016, (short) 3039, (short) 3010, (short) 3012, (short) 3013, (short) 2949, (short) 3069, (short) 3042, (short) 3054, (short) 3068};
	private final Context context;
	private final String updateLink;
	private final String announcement;
	private final AsyncPrefsTask owner;
	
	UpdateDialogListener2 (AsyncPrefsTask owner, String updateLink, Context context, String announcement) {
		this.owner = owner;
		this.updateLink = updateLink;
		this.context = context;
		this.announcement = announcement;
	}

	static AsyncPrefsTask _access$0(UpdateDialogListener2 listener) {
		return access$getOwner$p(listener);
	}
	
	/**
	 * Static accessors take Object and cast; anything but an UpdateDialogListener2 throws
	 * ClassCastException.
	 */
	public static Context getContext(Object object) {
		return ((UpdateDialogListener2) object).context;
	}

	public static void access$showDialog(Object owner, Object context, Object announcement, Object updateLink) {
		AsyncPrefsTask.access$2100((AsyncPrefsTask) owner, (Context) context, (String) announcement, (String) updateLink);
	}

	public static String getAnnouncement(Object object) {
		return ((UpdateDialogListener2) object).announcement;
	}

	public static AsyncPrefsTask access$getOwner$p(Object $receiver) {
		return ((UpdateDialogListener2) $receiver).owner;
	}

	public static String getUpdateLink(Object object) {
		return ((UpdateDialogListener2) object).updateLink;
	}
	
	/**
	 * Returns the shared array itself; writing into it changes every later decode.
	 */
	public static short[] getEncodedData() {
		return encodedData;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Uri uri = UriHelper.parseUri(getUpdateLink(this));
		// The intent action is stored encoded and decoded with key 2987
		Intent browserIntent = new Intent(StringDecoder.decode(getEncodedData(), 0, 26, 2987), uri);
		ActivityLauncher.startActivity(getContext(this), browserIntent);
		// Runs only after startActivity has returned.
		access$showDialog(access$getOwner$p(this), getContext(this), getAnnouncement(this), getUpdateLink(this));
	}
}
