/*
 * Constant addresses for the privacy policy and user agreement pages, plus test and production API
 * bases that currently share one value.
 */
package com.meldelor.admodule.risk.config;

public class UrlConfig {

    public static final String POLICY_URL = "http://admin.sample-host.example/xy/privacy_policy.html?p=tlrplayerx"; // 隐私政策url
    public static final String USER_URL = "http://admin.sample-host.example/xy/user_policy.html?p=tlrplayerx"; // 用户协议url

    public static final String TEST_URL = "https://api.sample-host.example"; // test
    public static final String BASE_URL = "https://api.sample-host.example"; // 线上域名
}
