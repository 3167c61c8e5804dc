package com.talnetec.zytec.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.FillInPersonalProfileActivity;
import com.talnetec.zytec.ui.mdoel.PersonalProfilePerfectionItem;
import com.talnetec.zytec.ui.message.pl.CreateMessageActivity;

/**
 * Steps used from several screens. The ones a web page's script can call hand their work to the
 * main thread.
 */
public class CommonOperation {

	/**
	 * Decides where a fresh login goes: while a required profile item is empty (and the user has
	 * not finished that screen before) to the screen that fills in the profile.
	 *
	 * @return true when this has opened the next screen and finished the activity; false when the
	 * caller goes on to the main screen
	 */
	public static boolean checkNeedDisclaimer(User user, Activity activity) {
		// Once the user has declined further prompts, nothing here opens the profile screen, even
		// with required items empty.
		if (AppLocalCache.isNoLongerPromptFillInPersonalProfile()) {
			return false;
		}
		// The first empty required item decides. The mobile row is optional, so an empty number
		// alone never leads here.
		for (PersonalProfilePerfectionItem item : PersonalProfilePerfectionUtil.initList(activity, user)) {
			if (item.isRequired() && StringUtil.isEmpty(item.getValue())) {
				activity.startActivity(new Intent(activity, FillInPersonalProfileActivity.class));
				// Finishing keeps back from the profile screen from returning here.
				activity.finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the screen that writes a personal letter to the user (extra "user").
	 */
	public static void sendPersonalLetter(final Context context, final User user) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, CreateMessageActivity.class);
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Hands the file at url to an app that can show it, chosen by the type of the file name.
	 */
	public static void openDocument(final Context context, final String url, final String name) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Without a '.', lastIndexOf gives -1 and the whole name is taken as the
				// extension. Example: "Report.PDF" gives "pdf".
				String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType == null ? "*/*" : mimeType);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app takes this type, so the user gets a message instead of a
					// crash.
					App.Logger.t(context, R.string.not_install_the_app);
				}
			}
		});
	}

	/**
	 * On the main thread the runnable runs at once, in call order. From any other thread it is
	 * posted and runs later.
	 */
	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
