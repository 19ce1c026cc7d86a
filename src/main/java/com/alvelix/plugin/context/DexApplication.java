/*
 * Installs MultiDex, starts each integration manager when the process starts, and runs file
 * downloads on a shared five-thread pool. addDownLoad drops a URL that is already in flight
 * (ignoring case), streams the response into app-private storage under item.filename, and then
 * reports success or failure to item.listener. The static instance is set only in onCreate, so it
 * is null before the application is created.
 */
package com.alvelix.plugin.context;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.alvelix.plugin.customize.AIHelp.AIHelpMgr;
import com.alvelix.plugin.customize.account.CloudStorage;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.customize.facebook.FBEventMgr;
import com.alvelix.plugin.customize.facebook.FBLoginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.customize.google.GoogleSignInMgr;
import com.alvelix.plugin.customize.rank.RankMgr;
import com.alvelix.plugin.item.DownLoadItem;
import com.alvelix.plugin.utility.DebugUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DexApplication extends Application
{

    public static DexApplication instance;

    /**
     * Every download and every task passed to submit share these five threads, so a sixth task
     * waits until one of them finishes.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(5);

    // Pool threads remove finished items while the game adds new ones.
    private List<DownLoadItem> downLoadItems = new CopyOnWriteArrayList<>();

    public void addDownLoad(DownLoadItem item)
    {
        // An item stays in the list until its task ends, so a second request for the same URL,
        // ignoring case, returns here and its listener is never called.
        for(DownLoadItem queued:downLoadItems)
        {
            if(item.url.equalsIgnoreCase(queued.url))
                return;
        }
        DebugUtils.getInstance().Log(DebugUtils.TAG_DEVELOP,"DownLoad Item:"+item.url);
        downLoadItems.add(item);
        submit(new Runnable(){
            @Override
            public void run() {
                HttpURLConnection urlConn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                boolean result = false;
                try {
                    urlConn = (HttpURLConnection) new URL(item.url).openConnection();
                    urlConn.setConnectTimeout(10000);
                    urlConn.setReadTimeout(10000);
                    urlConn.setUseCaches(false);
                    // Only a 200 response writes anything; redirects, errors and other codes leave
                    // result false.
                    if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取返回的数据
                        int totalSize = urlConn.getContentLength();
                        int receiveSize = 0;
                        is = urlConn.getInputStream();
                        byte [] b = new byte[4096];
                        int length;
                        // MODE_PRIVATE truncates an existing file of the same name, so a previous
                        // copy is replaced as soon as the body starts arriving.
                        fos = openFileOutput(item.filename, Context.MODE_PRIVATE);
                        while((length = is.read(b)) != -1)
                        {
                            fos.write(b,0,length);
                            receiveSize = receiveSize+length;
                        }
                        if(totalSize == receiveSize)
                            result = true;
                    }
                }catch (Exception e) {

                }
                finally {
                    // 下载失败时删除不完整的文件
                    if (!result) {
                        // This also deletes a copy left by an earlier download when this request
                        // fails before the file is opened, for example on a non-200 response.
                        File file = new File(getFilesDir(), item.filename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    try {
                        if(fos != null)
                        {
                            fos.close();
                        }
                    }catch (IOException e)
                    {

                    }
                    try {
                        if(is != null)
                        {
                            is.close();
                        }
                    }catch (IOException e)
                    {

                    }
                    if (urlConn != null)
                    {
                        urlConn.disconnect();
                    }
                }
                // The listener runs on a pool thread, not the main thread. Because it runs before
                // the item leaves the list, re-adding the same URL from inside the callback is
                // ignored.
                item.listener.onFinished(result);
                downLoadItems.remove(item);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes in secondary dex files can load when the
        // managers below start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        Logger.d("SafeDK|SafeDK: App> Lcom/alvelix/plugin/context/DexApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Set before the managers run, so code they call can already use DexApplication.instance.
        instance = this;
        FineAdsMgr.getInstance().ApplicationInit(this);
        EASProMgr.getInstance().onApploctionCreated(instance);
        AdjustMgr.getInstance().ApplicationonCreate(this);
        FBEventMgr.getInstance().onCreate(getApplicationContext());
        AIHelpMgr.getInstance().ApplicationInit(this);
        CloudStorage.getInstance().onApploctionCreated(this);
        RankMgr.getInstance().ApplicationonCreate(this);
        FBLoginMgr.getInstance().onCreate();
        GoogleSignInMgr.getInstance().init(this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        try
        {
            // onTerminate only runs in emulated process environments, so on real devices the pool
            // is never shut down here.
            executors.shutdown();
        }
        catch (Exception e) {

        }

    }

    /**
     * Any caller can queue work on the download pool; once the pool is shut down, execute rejects
     * new tasks.
     */
    public void submit(Runnable runnable)
    {
        executors.execute(runnable);
    }

}
