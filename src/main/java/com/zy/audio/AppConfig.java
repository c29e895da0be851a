/*
 * Constant addresses for the privacy policy and user agreement pages, differing from UrlConfig's
 * only in the query parameter.
 */
package com.zy.audio;

public class AppConfig {

    public static final String PRIVACY_URL = "http://admin.sample-host.example/xy/privacy_policy.html?p=tttg"; // 隐私政策url
    public static final String USER_URL = "http://admin.sample-host.example/xy/user_policy.html?p=tttg"; // 用户协议url

}
