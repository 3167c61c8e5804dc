/*
 * Holds the string keys and int codes shared between screens. Intent extras are written and read
 * under the same constant, as AreaItemAdapter and CityChooserActivity do with PROVICE and CITIES.
 * The String literal constants are compile-time constants, so callers keep a copy of each value:
 * changing one needs callers to be rebuilt. ACTION_PREFIX is computed when its nested class is
 * first used.
 */
package com.talnetec.zytec.ui;

import android.annotation.SuppressLint;

import com.talnetec.zytec.App;

/**
 * Turns off Android lint's UseSparseArrays check for this class.
 */
@SuppressLint("UseSparseArrays") 
public class ExtraConfig {
	
	
	
	/**
	 * Loading this nested class calls App.getAppContext(), so the first use of any of its fields
	 * must come after the app context exists.
	 */
	public static class BaseReceiverAction {

		/**
		 * These are plain bundle keys. KEY_ID has the same value, "id", as the outer
		 * KEY_CHANCE_RELEVANCY, so both read and write the same entry of one bundle.
		 */
		public static final String KEY_ID = "id";
		public static final String KEY_NAME = "name";

		public static final String KEY_MODEL = "model";
		public static final String KEY_MODEL_COLLENCTION = "model_collenction";

		/**
		 * Not a literal, so it and the three actions below are set when the class is initialized,
		 * not inlined into callers.
		 */
		public static final String ACTION_PREFIX = App.getAppContext().getPackageName();

		/**
		 * The suffix is appended directly with no separator, so the action string is the package
		 * name followed immediately by the suffix text.
		 */
		public static final String ACTION_NOTIFICATION_COMMING = ACTION_PREFIX + "notification_comming";
		public static final String ACTION_COME_FROM_MESSAGE_NOTIFICATION = ACTION_PREFIX + "come.from.message.notification";
		public static final String ACTION_COME_FROM_SYSTEM_NOTIFICATION = ACTION_PREFIX + "come.from.system.notification";
	}
	
	/**
	 * Keys for Intent extras. Within one Intent, two keys with equal strings would overwrite each
	 * other, so a new key needs a string not already used in the same Intent.
	 */
	public static class IntentExtraKey
	{
		/**
		 * Generic keys for a lone string, a second string, an int and a boolean; sender and
		 * receiver must agree on the value's type.
		 */
		public static final String KEY_STRING = "key_string";
		public static final String KEY_STRING2 = "key_string2";
		public static final String KEY_INT = "key_int";
		public static final String KEY_BOOLEAN = "key_boolean";
		
		public static final String NEED_SSO = "need_sso";
		
		// 微博
		public static final String WEIBO = "weibo";
		public static final String CURRENT_USER = "current_user";
		public static final String FIND_TYPE = "find_type";
		public static final String WEIBO_ID = "weibo_id";
		public static final String SEARCH_KEY = "search_key";
		public static final String WEIBO_DRAFT = "weibo_draft";
		public static final String CREATE_GROUP_FOR_WEE_COURSE = "create_group_for_wee_course";
		
		public static final String PERSONAL_LETTER_OBJ = "personal_letter";
		public static final String BROWSING_PIC = "pic";
		public static final String BROWSING_PIC_LIST = "pics";
		public static final String BROWSING_PIC_INDEX = "index";
		public static final String REMIND_MESSAGE = "remind_message";
		public static final String PERSONAL_LETTER_GROUP_OBJ = "pl_group";
		public static final String PERSONAL_LETTER_GROUP_MEMBERS = "pl_group_members";
		
		public static final String CTR_HISTORY = "ctr_history";
		// 群发历史
		public static final String MASS_SEND_HISTORY = "mass_send_history";
		
		public static final String CURRENT_SELECTED_CLOUD_FILES  = "current_selected_cloud_files";
		// 选择课程消息群发的条目
		public static final String CHOOSE_COURSE_NOTICE_ID = "choose_course_notice_id";
		
		public static final String FOR_CHOOSE_USER = "for_choose_user";
		
		public static final String PAY_INFO = "pay_info";
		
		public static final String ORGANIZATION_OBJ = "organization";
		public static final String STRUCT = "struct";
		public static final String STRUCT_LIST = "struct_list";
		public static final String ORGANIZATION_ID = "organization_id";
		
		public static final String CLASSROOM_OBJ = "classroom";
		public static final String CLASSROOM_ID = "classroom_id";
		public static final String CLASSROOM_MESSAGE_OBJ = "classroom_message";
		public static final String CLASSROOM_MESSAGE_OBJS = "classroom_messages";
		
		public static final String MEETING_OBJ = "meeting";
		public static final String MEETING_ID = "meeting_id";
		public static final String MEETING_MESSAGE_OBJ = "meeting_message";
		public static final String MEETING_MESSAGE_OBJS = "meeting_messages";
		
		public static final String SERVING_OBJ = "serving";
		public static final String SERVING_MESSAGE_OBJS = "serving_messages";
		public static final String SERVING_MESSAGE_OBJ = "serving_message";
		public static final String SERVING_TYPE = "serving_type";
		public static final String SHOWSERVINGDETAIL = "show_serving_detail";
		
		
		public static final String FILE = "file";
		public static final String COURSE_CODE = "course_code";
		public static final String STAFF_CODE = "staff_code";
		public static final String STUDENT_CODE = "student_code";
		public static final String START_FROM_SHORT_CUT = "start_from_short_cut";
		public static final String COURSE = "course";
		public static final String TCOURSE = "tcourse";
		public static final String TCOURSE_ID = "tcourse_id";
		public static final String TCOURSE_NAME ="tcourse_name";
		public static final String TTEACHER = "tteacher";
		public static final String TTEACHER_ID = "tteacher_id";
		public static final String TTEACHER_NAME = "tteacher_name";
		public static final String TTEACHER_CODE = "tteacher_code";
		public static final String TCOLUMN_JSON = "tcolumn_json";
		public static final String TLESSON_JSON ="tlesson_json";
		public static final String TLESSON_ID = "tlesson_id";
		public static final String TLESSON_LIST_JSON = "tlesson_list_json";
		public static final String TLESSON_URL = "tlesson_url";
		public static final String UNATTENED_STUDENTS = "unattened_students";

		public static final String NEXT_ACTION = "next_action";
		
		public static final String VERSION_DESCRIPTION = "versition_description";
		
		public static final String ONE_STEP_RELATION_OBJ = "one_step_relation";
		/**
		 * AreaItemAdapter puts the clicked province name under PROVICE and its city list under
		 * CITIES as a string ArrayList. CityChooserActivity reads both back with the matching
		 * getters.
		 */
		public static final String PROVICE = "provice";
		public static final String CITIES = "cities";		

		// 二维码
		public static final String QR_CODE_IMAGE_PATH = "qr_code_image_path";
		public static final String BAR_CODE_IMAGE_PATH = "bar_code_image_path";
		
		public static final String URL = "url";
		
		public static final String NEWSFEED_CHANNEL = "newsfeed_channel";
		public static final String NEWSFEED = "newsfeed";
		public static final String NEWSFEED_ID = "newsfeed_id";
		
		public static final String LOCK_SETUP_CHOOSED_PATTERN = "lock_setup_choosed_pattern";
		public static final String TITLE = "title";
		public static final String TOPIC = "topic";
		
		// asset
		public static final String ASSET_OBJ = "asset_obj";
		public static final String COUNT = "count";
		public static final String LIVE_ROOM = "live_room";
		public static final String LIVE_ROOM_VIDEO = "live_room_video";
		public static final String LIVE_VIDEO_INFO = "live_video_info";
		public static final String VIDEO_PATH = "video_path";
		public static final String CONTACT_MODE = "contact_mode";
		public static final String ELECTIVE_ONE_LINE = "eletive_one_line";
		public static final String ASSET_SEARCH_OPTION = "asset_search_option";
		
		public static final String VIDEO_IN_FOLDER = "video_in_folder";
		
		// app审批
		public static final String APPLY = "apply";
		public static final String APPROVAL = "approval";
		public static final String ACTION = "action";
		public static final String APPLY_TEMPLATE = "apply_template";
		public static final String APP_TYPE = "app_type";
		public static final String APP_TITLE = "app_title";
		public static final String APP_ID = "app_id";
		
	}
	
	/**
	 * Outer-level keys, reached as ExtraConfig.KEY_ORG_ID without going through a nested class.
	 */
	public static final String KEY_ORG_ID = "org_id";
	
	
	/**
	 * KEY_CHANCE_FROM and KEY_CHANCE_RELEVANCY hold "from" and "id".
	 */
	public static final String KEY_CHANCE_FROM = "from";
	public static final String KEY_CHANCE_RELEVANCY = "id";
	
	/**
	 * Five distinct ints, 1 to 5; code that compares against them depends on them staying
	 * distinct.
	 */
	public static final int APP_RECRUIT = 1;
	public static final int APP_SUPPLY = 2;
	public static final int APP_DEMAND = 3;
	public static final int APP_ACTIVITY = 4;
	public static final int APP_POLICY = 5;
	
	/**
	 * Six consecutive codes, 1001 to 1006, one per editable field, so that each can be told apart
	 * from the others.
	 */
	public static class MyInfoRequestCode
	{
		public static final int EDIT_EMAIL = 1001;
		public static final int EDIT_SIGNATURE = 1002;
		public static final int EDIT_BIRTHDAY = 1003;
		public static final int EDIT_LOCATION = 1004;
		public static final int EDIT_SEX = 1005;
		public static final int EDIT_NAME = 1006;
	}
	
}
