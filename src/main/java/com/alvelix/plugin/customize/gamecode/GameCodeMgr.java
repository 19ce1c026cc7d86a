/*
 * Wraps the YFGameCode library to redeem and look up game codes, and reports each result to
 * EventSystem as a string payload. onCreate must run first, because it initializes the library
 * with a Context. activate sends the Adjust ad id together with the key and posts event 8961.
 * query posts event 8960 with the code's content. A failure posts the same event with an empty
 * payload, so receivers can treat an empty string as failure.
 */
package com.alvelix.plugin.customize.gamecode;

import android.content.Context;

import com.fineboost.gameops.GCActivateListener;
import com.fineboost.gameops.GCQueryListener;
import com.fineboost.gameops.GameCode;
import com.fineboost.gameops.YFGameCode;
import com.fineboost.utils.DLog;
import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;

/**
 * 游戏码
 *
 * **/
public class GameCodeMgr {

    /**
     * Lazily created singleton shared by every caller of getInstance.
     */
    private static GameCodeMgr instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static GameCodeMgr getInstance()
    {
        if(instance == null)
        {
            instance = new GameCodeMgr();
        }
        return instance;
    }

    public void activate(String cdKey)
    {
        // The ad id is read from AdjustMgr at call time and sent unchanged with the key.
        YFGameCode.activate(AdjustMgr.getInstance().getAdid(), cdKey, new GCActivateListener() {
            @Override
            public void onCompleted(String cdkey) {
                LogUtils.getInstance().Log_GameCode(" 激活游戏码成功 = cdkey = " + cdkey);
                // Success reports the key returned by the library.
                EventSystem.getInstance().onReceiveEvent(8961,cdkey);
            }

            @Override
            public void onError(String cdkey, int errorCode, String errorMsg) {
                LogUtils.getInstance().Log_GameCode(" 激活游戏码失败 = cdkey = " + cdkey + " errocode = " + errorCode +" errorMsg = " + errorMsg);
                // Failure reuses event 8961 with an empty payload, and the error code and message
                // are only logged.
                EventSystem.getInstance().onReceiveEvent(8961,"");
            }
        });
    }

    public void onCreate(Context context) {
        // The library's debug logging is switched on before init, with no build check.
        DLog.setDebug(true);
        YFGameCode.init(context);
    }

    public void query(String cdKey) {
        YFGameCode.query(cdKey, new GCQueryListener() {
            @Override
            public void onCompleted(GameCode gameCode) {


                // A completed query can still return no code. That case is reported like a
                // failure, with an empty 8960 payload.
                if(gameCode != null)
                {
                    String cdKey = gameCode.getCdkey();
                    String content = gameCode.getContent();

                    LogUtils.getInstance().Log_GameCode(" 查询游戏码成功 = cdKey = " + cdKey + ", content = " + content);

                    // Only the content is forwarded, and the key is logged but not sent.
                    EventSystem.getInstance().onReceiveEvent(8960,content);

                }else
                {
                    LogUtils.getInstance().Log_GameCode(" 查询游戏码失败 = gameCode=null ");
                    EventSystem.getInstance().onReceiveEvent(8960,"");
                }
            }

            @Override
            public void onFailed(int code, String msg) {

                LogUtils.getInstance().Log_GameCode(" 查询游戏码失败 = code = " + code + ", msg = " + msg);
                EventSystem.getInstance().onReceiveEvent(8960,"");

            }
        });

    }
}
