package com.cybelor.live;

public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static int ic_launcher_background = 0x7f060057;
	}

	public static final class drawable {
		private drawable() {}

		public static int background = 0x7f0800b0;
		public static int ic_default_avatar = 0x7f0800dc;
		public static int ic_launcher = 0x7f0800dd;
		public static int ic_launcher_foreground = 0x7f0800de;
		public static int ic_notify_small = 0x7f0800e0;
		public static int launch_background = 0x7f0800e6;
	}

	public static final class id {
		private id() {}

		public static int notification_body = 0x7f090236;
		public static int notification_large_icon = 0x7f090237;
		public static int notification_title = 0x7f09023a;
	}

	public static final class layout {
		private layout() {}

		public static int notification_im_custom = 0x7f0c00b7;
	}

	public static final class mipmap {
		private mipmap() {}

		public static int ic_launcher = 0x7f0e0000;
	}

	public static final class raw {
		private raw() {}

		public static int keep = 0x7f0f0002;
	}

	public static final class string {
		private string() {}

		public static int app_name = 0x7f1000a6;
		public static int call_camera_channel_description = 0x7f1000ac;
		public static int call_camera_channel_name = 0x7f1000ad;
		public static int call_camera_notification_content = 0x7f1000ae;
		public static int call_camera_notification_title = 0x7f1000af;
		public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1000c0;
		public static int com_google_firebase_crashlytics_version_control_info = 0x7f1000c1;
		public static int default_web_client_id = 0x7f1000d9;
		public static int firebase_database_url = 0x7f1000f5;
		public static int gcm_defaultSenderId = 0x7f1000f6;
		public static int google_api_key = 0x7f1000fa;
		public static int google_app_id = 0x7f1000fb;
		public static int google_crash_reporting_api_key = 0x7f1000fc;
		public static int google_storage_bucket = 0x7f1000fd;
		public static int project_id = 0x7f100104;
	}

	public static final class style {
		private style() {}

		public static int LaunchTheme = 0x7f1100a5;
		public static int NormalTheme = 0x7f1100a6;
		public static int Ucrop_CropTheme = 0x7f110140;
	}

	public static final class xml {
		private xml() {}

		public static int filepaths = 0x7f130001;
		public static int locale_config = 0x7f130004;
		public static int network_security_config = 0x7f130005;
	}
}
