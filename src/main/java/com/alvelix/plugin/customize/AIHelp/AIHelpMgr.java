/*
 * Connects the game to the AIHelp customer-support SDK. ApplicationInit starts the SDK with keys
 * read through Utility.getInfoString, registers this object for the init result, and forwards
 * unread message counts to EventSystem as event 9220. Tags and custom JSON are only stored by the
 * game-side setters. They are pushed to the SDK, together with the EASPro device id and the Adjust
 * id, when ShowRPA calls UpdateCustomData(). A single instance is created lazily on first use,
 * without locking.
 */
package com.alvelix.plugin.customize.AIHelp;

import android.content.Context;
import android.text.TextUtils;

import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.Iterator;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AIHelpMgr implements OnAIHelpInitializedCallback
{

    private static AIHelpMgr instance = null;
    public static AIHelpMgr getInstance()
    {
        if ( instance == null ) instance = new AIHelpMgr();
        return instance;
    }
    // 初始化 Application onCreate接口
    public void ApplicationInit( Context context )
    {
        // 设置 App Key，Domain Name，App ID。
        AIHelpSupport.init( context,
                Utility.getInfoString("STRING_AIHELP_APPKEY"),
                Utility.getInfoString("STRING_AIHELP_DEMAIN"),
                Utility.getInfoString("STRING_AIHELP_APPID"));

        AIHelpSupport.setOnAIHelpInitializedCallback(this);

        // The count is sent as a decimal string, so 3 unread messages become "3" under event id
        // 9220.
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived( int count )
            {
                EventSystem.getInstance().onReceiveEvent(9220,""+count);
            }
        });
    }

    public void ShowRPA( String entranceId, String welcomeMessage)
    {

        // A blank entrance id shows nothing and also skips the user-info refresh.
        if( ParseUtils.isBlankString(entranceId) == true)
        {
            return;
        }

        // User info is refreshed before every show, so the support session sees the latest tags
        // and custom data.
        UpdateCustomData();

        if( ParseUtils.isBlankString(welcomeMessage) == true)
        {
            AIHelpSupport.show(entranceId);
        }
        else
        {
            // A welcome message can only be passed through ApiConfig, so the plain show-by-id call
            // is used when there is none.
            ApiConfig config = new ApiConfig.Builder()
                    .setEntranceId(entranceId)//FAQ 入口Id。
                    .setWelcomeMessage(welcomeMessage)
                    .build();
            AIHelpSupport.show(config);
        }
    }

    /**
     * Until the setters run, the SDK receives empty tags and the custom data "{}".
     */
    String m_Tags = "";
    JSONObject m_CustomData = null;

    // 设置当前用户标签和自定义数据，可以方便客服更好的识别用户。例如根据VIP等级，设置为“VIP6 年费正常"|“VIP1 月费宽限期”
    public void UpdateCustomData( )
    {
        // A fresh object is built on every call. getString turns non-string values into text, so
        // {"vip":6} is sent as {"vip":"6"}.
        JSONObject customObject = new JSONObject();
        if( m_CustomData != null )
        {
            try {
                // 遍历 m_CustomData，复制到 customObject
                Iterator<String> keys = m_CustomData.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    String value = m_CustomData.getString(key);
                    if( !customObject.has(key)) {
                        customObject.put(key, value);
                    }

                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        String userName = EASProMgr.getInstance().Get__did();
        // An empty or null id is replaced with the literal text "null", so the SDK never receives
        // an empty name; the user id below is handled the same way.
        if(TextUtils.isEmpty(userName)) {
            userName = "null";
        }
        String userId = AdjustMgr.getInstance().getAdid();
        if(TextUtils.isEmpty(userId)) {
            userId = "null";
        }
        // 更新客服系统中的用户信息
        UserConfig config = new UserConfig.Builder()
                .setUserTags(m_Tags)
                .setCustomData(customObject.toString())
                .setUserName(userName)
                .setUserId(userId)
                .build();
        AIHelpSupport.updateUserInfo(config);
    }

    public void UpdateCustomData( String json )
    {
        try {
            // If parsing fails, the earlier m_CustomData is kept. Either way, the value only
            // reaches the SDK at the next ShowRPA.
            m_CustomData = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void UpdateLanguage( String Language )
    {
        // A blank language is ignored, so the SDK keeps its current language.
        if( ParseUtils.isBlankString(Language)) return;

        // 设置SDK语言
        AIHelpSupport.updateSDKLanguage(Language);
    }
    public void UpdateTags( String Tags )
    {
        // Stored as given, null included, and sent on the next ShowRPA.
        m_Tags = Tags;
    }

    @Override
    public void onAIHelpInitialized(boolean result, String message)
    {
        // The result is only logged; nothing retries the init and no event is raised.
        if (result)
        {
            LogUtils.getInstance().Log_AIHelp(" AIHelp 初始化成功~ ");
        }
        else
        {
            LogUtils.getInstance().Log_AIHelp(" AIHelp 初始化失败 message = "+ message );
        }
    }
}
