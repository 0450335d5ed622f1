package com.cybelor.live;

public final class R {
  private R() {}

  public static final class bool {
    public static int is_dev_channel = 2131034120;

    private bool() {}
  }

  public static final class color {
    public static int ic_launcher_background = 2131099735;

    private color() {}
  }

  public static final class drawable {
    public static int background = 2131230896;

    public static int ic_default_avatar = 2131230940;

    public static int ic_launcher = 2131230941;

    public static int ic_launcher_foreground = 2131230942;

    public static int ic_notify_small = 2131230944;

    public static int launch_background = 2131230950;

    private drawable() {}
  }

  public static final class id {
    public static int notification_body = 2131296822;

    public static int notification_large_icon = 2131296823;

    public static int notification_title = 2131296826;

    private id() {}
  }

  public static final class layout {
    public static int notification_im_custom = 2131493047;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    private mipmap() {}
  }

  public static final class raw {
    public static int keep = 2131689474;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131755174;

    public static int call_camera_channel_description = 2131755180;

    public static int call_camera_channel_name = 2131755181;

    public static int call_camera_notification_content = 2131755182;

    public static int call_camera_notification_title = 2131755183;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131755192;

    public static int com_google_firebase_crashlytics_version_control_info = 2131755193;

    public static int default_web_client_id = 2131755217;

    public static int firebase_database_url = 2131755245;

    public static int gcm_defaultSenderId = 2131755246;

    public static int google_api_key = 2131755250;

    public static int google_app_id = 2131755251;

    public static int google_crash_reporting_api_key = 2131755252;

    public static int google_storage_bucket = 2131755253;

    public static int project_id = 2131755260;

    private string() {}
  }

  public static final class style {
    public static int LaunchTheme = 2131820709;

    public static int NormalTheme = 2131820710;

    public static int Ucrop_CropTheme = 2131820864;

    private style() {}
  }

  public static final class xml {
    public static int filepaths = 2131951617;

    public static int locale_config = 2131951620;

    public static int network_security_config = 2131951621;

    private xml() {}
  }
}
