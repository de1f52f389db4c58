// Stand-in for the publisher's passport (the signed-in account) of its sign-in SDK.
package com.soldevel.passport.sdk;

public class SDKTxwyPassportInfo {
    public String uid;
    public String uname;
    public String sid;
    public boolean isGuest;
    public boolean isBindPhoneNum;
}
