/*
 * Keeps a cloud-storage status string and a per-install user id in SPUtils, so both survive
 * restarts. getUserId creates the id on the first request that finds none stored.
 */
package com.alvelix.plugin.customize.account;

import android.app.Application;

import com.alvelix.plugin.utility.SPUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton without locking. Only the cloud status and this install's user id are
 * persisted, through SPUtils under "CLOUD_STORAGE_STATUS" and "CLOUD_STORAGE_USER_ID".
 */
public class CloudStorage {
    private static CloudStorage instance = null;
    public static CloudStorage getInstance()
    {
        if(instance == null)
            instance = new CloudStorage();
        return instance;
    }

    private Map<String, String> archives = new HashMap<>();

    public void onApploctionCreated(Application application)
    {
    }

    public void init(String publicKey )
    {

    }

    public void login()
    {

    }
    public void delete()
    {

    }
    public void queryCloudStorage( String archiveKey, int archiveId )
    {

    }

    public void queryCloudStorage()
    {

    }

    public void chooseStorage( boolean cloudStorage )
    {

    }

    public String getCloudStorage( String archiveKey )
    {
        return "";
    }

    private void syncCompareStorage(){

    }

    public String getCloudStorage()
    {
        // Returns "" until setCloudStatus has stored a value, because there is no other default
        // status.
        return SPUtils.getInstance().getString("CLOUD_STORAGE_STATUS","");
    }

    public void setCloudStatus(String status)
    {
        // Replaces any earlier status; the value is read back by the no-argument getCloudStorage.
        SPUtils.getInstance().putString("CLOUD_STORAGE_STATUS",status);

    }

    public String getGameStorage()
    {
        return "";
    }

    public void registWithSocial( String socialToken )
    {

    }

    public int getArchiveId()
    {
        return 0;
    }

    public String getUserId()
    {
        // The first call finds nothing stored and saves a random UUID string. Later calls return
        // the same id for as long as SPUtils keeps it.
        String userId = SPUtils.getInstance().getString("CLOUD_STORAGE_USER_ID","");
        // A stored empty string counts as missing, so a new id is generated and saved in its
        // place.
        if (userId.isEmpty())
        {
            userId = UUID.randomUUID().toString();
            SPUtils.getInstance().putString("CLOUD_STORAGE_USER_ID",userId);
        }
        return userId;
    }

    public void saveArchive()
    {

    }

    public void upload()
    {

    }

    public String getData( String key )
    {
        return "";
    }

    public String getLocalStorage( String key )
    {
        return "";
    }
    public void saveLocal( String key, String value )
    {

    }
    public void setData( String key, String value )
    {
    }


}
