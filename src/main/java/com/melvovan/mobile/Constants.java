/*
 * Fixed strings and numbers grouped in nested classes: server page URLs, query-string fragments,
 * font asset paths, preference and cookie key names, request field names and UI sizes. Page URLs
 * are built by joining BASE with a page name. Activities read stored values through these keys, so
 * changing a key here changes which value every reader sees.
 */
package com.melvovan.mobile;

public final class Constants {
	
	public class Time {
		/**
		 * By these constants one second is 1000 × 10000 = 10,000,000 ticks, and one hour is 60 ×
		 * 60 × 1000 = 3,600,000 ms.
		 */
		public static final long TICKS_AT_EPOCH = 621355968000000000L;
		public static final long TICKS_PER_MILLISECOND = 10000;
		public static final long MILLISECONDS_PER_SECOND = 1000;
		public static final long SECONDS_PER_MINUTE = 60;
		public static final long MINUTES_PER_HOUR = 60;
	}
	
	//screen parameters
	public class TabParams {
		public static final int WIDTH = 135;
		public static final int HEIGHT = 95;
		public static final int NUM_OF_TABS = 6;
	}
	
	//urls
	public class URLs {
		public static final String COOKIE_DOMAIN = 
				"172.16.120.51";
		/**
		 * Every page URL below is BASE plus a page name, so changing BASE moves all of them.
		 */
		public static final String BASE = "https://rewards.shop.example/m/";
		public static final String LOGIN = BASE + "login.aspx";
		public static final String HOMEDATA = BASE + "home.aspx";
		public static final String PERFORMANCE = BASE + "performance.aspx";
		public static final String CHART = BASE + "homechart.aspx";
		public static final String RANKING = BASE + "ranking.aspx";
		public static final String USER_REWARDS = BASE + "usedrewards.aspx";
		public static final String REWARD_SUMMARY = BASE + "rewardssummary.aspx";
		public static final String PAYMENTS = BASE + "payments.aspx";
		public static final String REWARD_STATUS = BASE + "rewardstatus.aspx";
		public static final String REFERRAL_STATUS = BASE + "referralstatus.aspx";
		public static final String EXCEPTIONHANDLER = BASE + "ExceptionHandler.aspx";
		public static final String SENDFEEDBACK = BASE + "feedback.aspx";
		/**
		 * loginVerification uses this both as the page it loads and as the URL whose cookies it
		 * reads.
		 */
		public static final String VERIFICATION = BASE + "verification.aspx";
		public static final String FAQ = BASE + "faq.aspx";
	}
	
	//urlparams
	public class QueryString {
		/**
		 * Fragments starting with ? open a query and those starting with & extend it, so they must
		 * be appended in that order; e.g. RANKING + RPP + "20" + PAGE ends in "?rpp=20&p=1".
		 */
		public static final String TODAY = "?timeframe=0";
		public static final String THIS_MONTH = "?timeframe=1";
		public static final String LAST_MONTH = "?timeframe=3";
		public static final String OVERALL = "?timeframe=4";
		public static final String RPP = "?rpp=";
		public static final String PAGE = "&p=1";
		public static final String OFFSET = "&offset=";
		
		public static final String WIDTH = "?w=";
		
		//timeframes
		public static final String R_THIS_MONTH = "?timeframe=0";
		/**
		 * These timeframe codes differ from the ones above: this month is 0 here but 1 in
		 * THIS_MONTH, so the two sets cannot be swapped.
		 */
		public static final String R_LAST_MONTH = "?timeframe=1";
		public static final String R_OVERALL = "?timeframe=2";
		
		public static final String R_EARNED = "&r=0";
		public static final String R_USED = "&r=1";
		public static final String R_PENDING = "&r=2";
		public static final String R_ALL = "&r=3";
		public static final String TZ = "&timezone=";
	}
		
	//fonts
	public class Fonts {
		/**
		 * Asset paths passed to Typeface.createFromAsset; exitPrompt uses Roboto.
		 */
		public static final String RobotoThin = "fonts/Roboto-Thin.ttf";
		public static final String Roboto = "fonts/Roboto-Regular.ttf";
		public static final String RobotoBlack = "fonts/Roboto-Black.ttf";
	}
	
	//status messages
	public class StatusMessages {
		public static final String NO_JSON_RESPONSE = "Unable to access your account. Please try again later.";
	}
	
	public class BitmapConstants {
		public static final String FILENAME = "bitmap.png";
	}
	
	//json
	public class Json {
		public static final String ENCODING = "UTF-8";
		public static final String MIME_TYPE = "application/json";
	}
	
	//intent extras
	public class Extras {
		public static final String URL = "url";
	}
	
	//prefs menu 
	public class PrefsMenu {
		public static final String TIMEZONES = "timezones";
		public static final String DST = "dst";
		/**
		 * exitPrompt reads this key from the default preference store, not FILE_NAME, with default
		 * true, and clears the private file when it is true.
		 */
		public static final String FORGET_ME = "automatic_login";
		public static final String RESULTS_PER_PAGE = "results_per_page";
		public static final String RPP_DESC = "Select how many results to display per page for data table information.";
		public static final String TIMEZONES_DESC = "Select the timezone for your data.";
	}
	
	//request params
	public class HomeRequest {
		public static final String CUSTOMER_ID = "customerId";
		public static final String LAST_VISIT = "lastVisit";
	}
	
	public class CookieID {
        public static final String LAST_VISIT = "ihrlast";
        /**
         * loginVerification finds this name in the cookie string and keeps the value after it and
         * its '='.
         */
        public static final String SECURE = "ihrauth";
        public static final String SESSION = "lxtest";
	}
	
	//sharedprefs
	public class SharedPrefs {
		/**
		 * All BaseActivity accessors use the private file with this name. The ID_NAME and
		 * TEMPID_NAME values go into the verification query, and CUSTOMER_ID receives the auth
		 * cookie value.
		 */
		public static final String FILE_NAME = "prefs";
		public static final String CUSTOMER_ID = "customerid";
		public static final String REMEMBER_ME = "rememberMe";
		public static final String ID_NAME = "id";
		public static final String TEMPID_NAME = "tempid";
		public static final String COUPON_CODE_NAME = "couponCode";
		public static final String SCREEN_WIDTH = "screenWidth";
		public static final String SCREEN_HEIGHT = "screenHeight";
		public static final String SCREEN_DENSITY = "screenDensity";
		public static final String CURRENT_TAB = "currentTab";
		public static final String TICKS = "ticks";
		public static final String LAST_TIMEZONE = "last_timezone";
		public static final String FIRST_LOGIN = "first_login";
	}
	
	//sendfeedback
	public class SendFeedbackRequest {
		public static final String C_ID = "customer_id";
		public static final String D_ID = "device_id";
		public static final String D_MAKER = "device_maker";
		public static final String D_PRODUCT = "device_product";
		public static final String D_VERSION = "device_version";
		public static final String C_VERSION = "client_version";
		public static final String DESC = "desc";
		public static final String EMAIL = "email";
		public static final String SS = "screenshot";
	}
	
	public class ArrayValue {
		public static final String AUTOMATIC = "Automatic";
	}
}
