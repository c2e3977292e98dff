/* Stand-in: the signed-in account of the 9917 channel SDK (see MaiySDKManager). */
package com.maiy.sdk.domain;

public class LogincallBack {
    public String username;
    public String sign;
    public long logintime;
}
