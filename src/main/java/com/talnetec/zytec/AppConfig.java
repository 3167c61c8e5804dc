package com.talnetec.zytec;

/**
 * Addresses and switches of the app. The server and the message broker are read from the system
 * properties "zytec.server" and "zytec.broker"; every other URL is built on them.
 */
public class AppConfig {

	/** The app server, ending with "/". */
	public static final String SERVER_HOST = System.getProperty("zytec.server", "http://127.0.0.1:8080/");

	/** The MQTT broker, as tcp://host:port. */
	public static final String IM_URL = System.getProperty("zytec.broker", "tcp://127.0.0.1:1883");

	public static final String TEACHING_IM_URL = IM_URL;

	/** Path of the api under SERVER_HOST. */
	public static final String SERVER_PATH = "api/";

	/** Root of the web pages (forgotten password, alumni register). */
	public static final String SERVER_ROOT_URL = SERVER_HOST;

	/** Host and path of the news feed pages, without scheme; those pages are opened over https. */
	public static final String NEWSFEED_SERVER_HOST = SERVER_HOST.substring(SERVER_HOST.indexOf("://") + 3) + "newsfeed/";

	public static final String VERIFY_DEVICE_INFO_URL = SERVER_HOST + SERVER_PATH + "DeviceApi/verify";

	/** Web pages of the teaching service, without trailing "/". */
	public static final String TEACHING_BIZ_BASE_URL = SERVER_HOST + "teaching";

	/** Online viewer; the encoded file address is appended. */
	public static final String OPEN_FILE_ONLINE_URL = SERVER_HOST + "viewer/file?src=";

	public static final String OPEN_TEACHING_FILE_ONLINE_URL_FOR_PDF = SERVER_HOST + "viewer/pdf?src=";

	public static final String CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL = SERVER_HOST + SERVER_PATH + "CloudDiskApi/download";

	/** The organization of this app; it is listed first among the user's organizations. */
	public static final int OFFICIAL_ORG_ID = 1;

	public static final boolean IS_SUPPORT_CLOUD_DISK = true;

	public static final boolean IS_SUPPORT_TIMETABLE_TO_TEACHING = true;

	public static class ActionCode {
		/** Intent extra key of the action a screen is opened for. */
		public static final String ACTION_KEY = "action_key";
	}
}
