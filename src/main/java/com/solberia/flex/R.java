package com.solberia.flex;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f05006b;
    public static int white = 0x7f05027b;
  }

  public static final class drawable {
    private drawable() {}

    public static int js_images_03delivered = 0x7f07008c;
    public static int js_images_03swipeleft = 0x7f07008d;
    public static int js_images_03verticalmovement = 0x7f07008e;
    public static int js_images_1215 = 0x7f07008f;
    public static int js_images_1518 = 0x7f070090;
    public static int js_images_1821 = 0x7f070091;
    public static int js_images_912 = 0x7f070092;
    public static int js_images_artwork = 0x7f070093;
    public static int js_images_avatar = 0x7f070094;
    public static int js_images_bike = 0x7f070095;
    public static int js_images_car = 0x7f070096;
    public static int js_images_cash_request = 0x7f070097;
    public static int js_images_dots = 0x7f070098;
    public static int js_images_location = 0x7f070099;
    public static int js_images_logo = 0x7f07009a;
    public static int js_images_motorcycle = 0x7f07009b;
    public static int js_images_package_receive = 0x7f07009c;
    public static int js_images_star = 0x7f07009d;
    public static int js_images_time_planning = 0x7f07009e;
    public static int js_images_wallet = 0x7f07009f;
    public static int node_modules_reactnativemaplink_lib_images_applemaps = 0x7f0700c3;
    public static int node_modules_reactnativemaplink_lib_images_citymapper = 0x7f0700c4;
    public static int node_modules_reactnativemaplink_lib_images_dgis = 0x7f0700c5;
    public static int node_modules_reactnativemaplink_lib_images_gett = 0x7f0700c6;
    public static int node_modules_reactnativemaplink_lib_images_googlemaps = 0x7f0700c7;
    public static int node_modules_reactnativemaplink_lib_images_kakaomap = 0x7f0700c8;
    public static int node_modules_reactnativemaplink_lib_images_liftago = 0x7f0700c9;
    public static int node_modules_reactnativemaplink_lib_images_lyft = 0x7f0700ca;
    public static int node_modules_reactnativemaplink_lib_images_mapsme = 0x7f0700cb;
    public static int node_modules_reactnativemaplink_lib_images_mapycz = 0x7f0700cc;
    public static int node_modules_reactnativemaplink_lib_images_moovit = 0x7f0700cd;
    public static int node_modules_reactnativemaplink_lib_images_navermap = 0x7f0700ce;
    public static int node_modules_reactnativemaplink_lib_images_osmand = 0x7f0700cf;
    public static int node_modules_reactnativemaplink_lib_images_petalmaps = 0x7f0700d0;
    public static int node_modules_reactnativemaplink_lib_images_sygic = 0x7f0700d1;
    public static int node_modules_reactnativemaplink_lib_images_tmap = 0x7f0700d2;
    public static int node_modules_reactnativemaplink_lib_images_transit = 0x7f0700d3;
    public static int node_modules_reactnativemaplink_lib_images_truckmap = 0x7f0700d4;
    public static int node_modules_reactnativemaplink_lib_images_uber = 0x7f0700d5;
    public static int node_modules_reactnativemaplink_lib_images_waze = 0x7f0700d6;
    public static int node_modules_reactnativemaplink_lib_images_yandex = 0x7f0700d7;
    public static int node_modules_reactnativemaplink_lib_images_yandexmaps = 0x7f0700d8;
    public static int node_modules_reactnativemaplink_lib_images_yandextaxi = 0x7f0700d9;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f0700da;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f0700db;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f090034;
    public static int react_native_inspector_proxy_port = 0x7f090035;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_foreground = 0x7f0d0001;
    public static int ic_launcher_round = 0x7f0d0002;
  }

  public static final class raw {
    private raw() {}

    public static int not3 = 0x7f0f0014;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001f;
    public static int com_crashlytics_android_build_id = 0x7f100046;
    public static int default_web_client_id = 0x7f10005c;
    public static int gcm_defaultSenderId = 0x7f10006f;
    public static int google_api_key = 0x7f100070;
    public static int google_app_id = 0x7f100071;
    public static int google_crash_reporting_api_key = 0x7f100072;
    public static int google_storage_bucket = 0x7f100073;
    public static int project_id = 0x7f1000d4;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f11000a;
  }
}
