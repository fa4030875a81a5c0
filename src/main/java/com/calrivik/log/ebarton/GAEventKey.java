/*
 * Holds the JSON key strings for analytics events: top-level event fields, SDK library fields, and
 * the fields of the event's properties. Fields in an interface are implicitly public, static and
 * final, so they can be read as GAEventKey.X or its nested names, or inherited by implementing the
 * interface.
 */
package com.calrivik.log.ebarton;

public interface GAEventKey {

    String GA_PROJECT_ID = "project_id";
    String GA_USER_ID = "user_id";
    String GA_DEVICE_ID = "device_id";
    String GA_TYPE = "type";
    String GA_EVENT = "event";
    String GA_EVENT_TIME = "event_time";

    String GA_CLIENT_ID = "client_id";


    /**
     * sdk 版本基础值，单独的一个 key 与值
     * */
    interface LibEventKey {
        String GA_lib_MAIN_KEY = "lib";
        String GA_LIB_TYPE = "lib_type";
        String GA_LIB_VERSION = "lib_version";

    }

    /**
     * event 里面的 properties 字段相关信息
     * */
    interface PropertiesEventKey {

        String GA_PPT_MAIN_KEY = "properties";

        //属性字段
        String GA_PPT_UUID = "uuid";

        /**
         * Several values carry an sdk_, proj_ or ga_ prefix absent from the constant name, e.g.
         * GA_PPT_TRACK_ID is "sdk_track_id" and GA_PPT_PROJECT_ID is "proj_project_id", so search
         * by the value when matching a field name.
         */
        String GA_PPT_TRACK_ID = "sdk_track_id";

        String GA_PPT_API_VERSION = "api_version";

        String GA_PPT_PHONE_MAKER = "phone_maker";

        String GA_PPT_PHONE_MODEL = "phone_model";

        String GA_PPT_PHONE_CARRIER = "phone_carrier";

        String GA_PPT_OS_NAME = "os_name";

        String GA_PPT_OS_VERSION = "os_version";

        String GA_PPT_IMEI = "imei";

        String GA_PPT_GAME_ID = "game_id";

        String GA_PPT_URL = "ga_ppt_url";

        String GA_PPT_GOOGLE_ID = "google_id";

        String GA_PPT_ANDROID_ID = "android_id";

        String GA_PPT_NETWORK = "network";

        String GA_PPT_OAID = "oaid";

        String GA_PPT_ACCEPT_PRIVACY = "sdk_accept_privacy";

        String GA_PPT_LOCAL_UUID = "sdk_local_uuid";

        String GA_PPT_DEVICE_META = "sdk_device_meta";

        String GA_PPT_VERSION_CODE = "sdk_manifest_version_code";

        String GA_PPT_VERSION_NAME = "sdk_manifest_version_name";

        String GA_PPT_PROJECT_ID = "proj_project_id";

        String GA_PPT_PROJECT_CLIENT_ID = "proj_client_id";

    }

}
