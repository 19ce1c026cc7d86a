/*
 * Singleton holding Facebook login entry points that currently have no effect: isLoggedIn reports
 * false, getToken() returns "", and the remaining methods return without doing anything.
 */
package com.alvelix.plugin.customize.facebook;

import android.app.Activity;
import android.content.Intent;

public class FBLoginMgr {

    private static FBLoginMgr instance;

    public static FBLoginMgr getInstance() {
        if(null == instance) {
            instance = new FBLoginMgr();
        }
        return instance;
    }

    public void onCreate() {

    }

    public boolean isLoggedIn() {
        return false;
    }

    private void loginSuccess(String accessToken) {

    }

    private void loginError() {

    }

    public void fbLogin(Activity activity) {

    }

    public void fbLogOut() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getFBFriendsInfo() {
    }

    public String getToken() {
        return "";
    }

    public void getToken(Activity activity) {

    }

    public void getFbUserInfo() {

    }

}
