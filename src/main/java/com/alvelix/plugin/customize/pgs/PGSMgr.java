/*
 * Connects the game to Google Play Games Services for sign-in, achievements, leaderboards and
 * player stats, and sends outcomes to EventSystem as "true" or "false". onCreate must run before
 * anything else, because it initializes the SDK and builds the four clients the other methods use.
 * onResume checks for an existing authentication, and startSignInIntent performs an explicit
 * sign-in. Both can set the shared m_IsSignSuccess flag, which the achievement, leaderboard and
 * stats calls check through isSignSuccess before calling Play Games. Results arrive later on Task
 * listeners, and Play Games screens are opened through PluginMgr.
 */
package com.alvelix.plugin.customize.pgs;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;

public class PGSMgr {

    /**
     * Request codes passed to startActivityForResult so an activity result can be matched to the
     * achievement or leaderboard screen.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    private static PGSMgr instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PGSMgr getInstance(){
        if(instance == null) {
            instance = new PGSMgr();
        }
        return instance;
    }

    private GamesSignInClient m_GamesSignInClient;
    private LeaderboardsClient m_LeaderboardsClient;
    private PlayerStatsClient m_PlayerStatsClient;
    private AchievementsClient m_AchievementsClient;

    /**
     * This class only ever sets the flag to true. Once signed in, it stays true for the life of
     * the instance, even if a later check or sign-in attempt fails.
     */
    private boolean m_IsSignSuccess = false;

    /**
     * Gate used before each Play Games action. When not signed in, it logs the refused action's
     * name, and it returns the flag either way.
     */
    private boolean isSignSuccess(String name)
    {
        if(!m_IsSignSuccess)
        {
            LogUtils.getInstance().Log_PGS("未登录，无法" + name);
        }
        return m_IsSignSuccess;
    }

    public void onCreate(Context context){
        PlayGamesSdk.initialize(context);
        // The clients are bound to PluginMgr's instance, and the passed context is only used for
        // SDK init.
        m_GamesSignInClient = PlayGames.getGamesSignInClient(PluginMgr.getInstance());
        m_AchievementsClient = PlayGames.getAchievementsClient(PluginMgr.getInstance());
        m_LeaderboardsClient = PlayGames.getLeaderboardsClient(PluginMgr.getInstance());
        m_PlayerStatsClient = PlayGames.getPlayerStatsClient(PluginMgr.getInstance());
    }

    public void onResume(){
        // Runs the authentication check each time the app resumes, and a negative result leaves
        // the flag unchanged.
        signInSilently();
    }

    public boolean isSignIn()
    {
        return m_IsSignSuccess;
    }

    /**
     * 检查玩家是否已通过认证，已认证则标记为登录成功；未认证时需调用startSignInIntent()进行登录
     */
    private void signInSilently() {
        m_GamesSignInClient.isAuthenticated()
                .addOnCompleteListener(task -> {
                    // getResult is only read after isSuccessful returns true, so a failed task
                    // counts as not authenticated and is never unwrapped.
                    boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
                       LogUtils.getInstance().Log_PGS(" 身份验证 回调 isSuccessful = " + task.isSuccessful() + " 认证是否通过 " + isAuthenticated);
                        if (isAuthenticated){
                            m_IsSignSuccess = true;
                            LogUtils.getInstance().Log_PGS(" 检查身份验证成功 开始上报 ");

                        }else {
                            // No event is sent in either branch, so callers learn the state
                            // through isSignIn or by calling startSignInIntent.
                            LogUtils.getInstance().Log_PGS(" 检查身份验证失败 开始登录 ");
                        }
                });
    }

    /**
     * 显示谷歌官方的成就列表的界面，在登录成功之后调用
     */
    public void showAchievements() {

        // When not signed in, the method returns without opening a screen or posting an event.
        if(!isSignSuccess("打开成就"))
        {
            return;
        }

        m_AchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(intent -> {
                    // A null intent opens nothing, but the success line below is still logged.
                    if (intent != null) {
                        PluginMgr.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                    LogUtils.getInstance().Log_PGS(" 显示成就 成功！ ");
                });
    }

    public void unlock(String achievementId)
    {
        if(!isSignSuccess("上报基本成就"))
        {
            return;
        }

        LogUtils.getInstance().Log_PGS(" 基本成就 开始解锁 achievementId = " + achievementId);

        // unlockImmediate completes only after the server call, so event 9986 reflects the
        // server's answer. The early return above posts no event.
        m_AchievementsClient.unlockImmediate(achievementId)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                          LogUtils.getInstance().Log_PGS(" 基本成就 解锁成功 achievementId = " + achievementId);
                        EventSystem.getInstance().onReceiveEvent(9986,"true");
                    }
                })
                 .addOnFailureListener(new OnFailureListener() {
                      @Override
                      public void onFailure(Exception e) {
                          int statusCode = ((ApiException)e).getStatusCode();
                          // SIGN_IN_REQUIRED only adds a log line. The event sent is the same as for
                          // any other failure.
                          if(statusCode == CommonStatusCodes.SIGN_IN_REQUIRED)
                          {
                              LogUtils.getInstance().Log_PGS(" 基本成就 解锁失败 ====>> 用户需要使用Play游戏服务进行登录 ");
                          }
                          LogUtils.getInstance().Log_PGS(" 基本成就 解锁失败 error = " + e.getMessage());
                          EventSystem.getInstance().onReceiveEvent(9986,"false");
                      }
                 });

    }

    public void increment(String achievementId,int num)
    {
        if(!isSignSuccess("分步成就"))
        {
            // Unlike unlock, a refused call here still posts 9987 "false", so callers get a reply
            // on this path too.
            EventSystem.getInstance().onReceiveEvent(9987,"false");
            return;
        }

        LogUtils.getInstance().Log_PGS(" 分步成就 开始解锁 achievementId = " + achievementId);

        m_AchievementsClient.incrementImmediate(achievementId,num)
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean unlocked) {

                        // unlocked is true when this increment reached the achievement's total.
                        // Both branches post "true" because the step was accepted.
                        if(unlocked){
                            LogUtils.getInstance().Log_PGS(" 分步成就 解锁成功 achievementId = " + achievementId);
                        }else {
                            LogUtils.getInstance().Log_PGS(" 分步成就 上传成功 achievementId = " + achievementId + " num = " + num);
                        }

                        EventSystem.getInstance().onReceiveEvent(9987,"true");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        int statusCode = ((ApiException)e).getStatusCode();
                        if(statusCode == CommonStatusCodes.SIGN_IN_REQUIRED)
                        {
                            LogUtils.getInstance().Log_PGS(" 基本成就 解锁失败 ====>> 用户需要使用Play游戏服务进行登录 ");
                        }
                        LogUtils.getInstance().Log_PGS(" 分步成就 上传失败 error = " + e.getMessage());
                        EventSystem.getInstance().onReceiveEvent(9987,"false");
                    }
                });
    }

    public void submitScore(String leaderboardId,int score)
    {
        if(!isSignSuccess("排行榜更新玩家得分"))
        {
            return;
        }

        // This call returns no result and posts no event.
        m_LeaderboardsClient.submitScore(leaderboardId, score);
    }

    /**
     * 显示游戏排行榜页面
     * @param leaderboardId 排行榜ID
     */
    public void showLeaderboard(String leaderboardId) {
        if(!isSignSuccess("打开排行榜"))
        {
            return;
        }

        // Only success is handled, so failing to get the intent produces no log and no event.
        m_LeaderboardsClient.getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                if (intent != null) {
                    PluginMgr.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
                }
            }
        });
    }

    /**
     * 发起登录，登录结果通过事件回调通知
     */
    public void startSignInIntent() {

        LogUtils.getInstance().Log_PGS(" 开始登录~ ");

        // Shows the Play Games sign-in flow. On success it sets the shared flag that opens the
        // gated methods, and it posts 9985 with the outcome. A failed attempt does not clear an
        // earlier success.
        m_GamesSignInClient.signIn().addOnCompleteListener(task -> {
                     LogUtils.getInstance().Log_PGS(" PGS 登录回调 isSuccessful = " + task.isSuccessful() + " 认证是否通过 " + (task.isSuccessful() && task.getResult().isAuthenticated()));

                     if(task.isSuccessful() && task.getResult().isAuthenticated())
                     {
                         m_IsSignSuccess = true;
                         LogUtils.getInstance().Log_PGS(" PGS 登录成功~ ");
                         EventSystem.getInstance().onReceiveEvent(9985,"true");
                     }else {
                         LogUtils.getInstance().Log_PGS(" PGS 登录失败~ ");
                         EventSystem.getInstance().onReceiveEvent(9985,"false");
                     }
        });
    }

    public void checkPlayerStats()
    {
        // Needs a signed-in player, and otherwise it only logs the refusal.
        if(!isSignSuccess("查询玩家统计数据"))
        {
            return;
        }

        // Passing true forces a reload from the server instead of using cached stats.
        m_PlayerStatsClient.loadPlayerStats(true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<PlayerStats>> task) {
                        if(task.isSuccessful())
                        {
                            task.getResult().isStale();
                            PlayerStats stats = task.getResult().get();

                            if(stats != null)
                            {
                                stats.getDaysSinceLastPlayed();
                                stats.getNumberOfSessions();
                            }
                        }else {
                            if (task.getException() instanceof ApiException) {
                                ((ApiException) task.getException()).getStatusCode();
                            }
                        }
                    }
                });
    }
}
