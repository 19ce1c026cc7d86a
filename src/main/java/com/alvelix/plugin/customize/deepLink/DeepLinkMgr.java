/*
 * Builds, shares and reads gift and task deep links, and calls a gift backend over HTTP POST. Each
 * backend call wraps its arguments in JSON and sends them through connectAWS to GetURL() plus an
 * endpoint name. It then reports the outcome asynchronously as a JSON string sent to EventSystem,
 * with one event id per operation in the range 5633 to 5638. share and shareSession build type 00
 * or 01 query strings and pass them to Utility.shareInternal. openDeepLink parses such links when
 * they come back through onCreate or onNewIntent and raises event 5632.
 */
package com.alvelix.plugin.customize.deepLink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvelix.plugin.customize.account.CloudStorage;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;

import java.io.IOException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkMgr
{
    /**
     * Endpoint names are appended directly to this base, so any replacement base must end with a
     * slash.
     */
    private final String URL = "https://gift-api.example/test/";       //后台的URL，设置 STRING_GIFT_API_URL 时用设置
    private final String OPEN_DOWN = "https://static.example/game/app.html?";
    /**
     * Created by GetOkHttpClient on the first request and reused for every later request from this
     * instance.
     */
    private OkHttpClient okHttpClient = null;
    private static DeepLinkMgr instance;
    public DeepLinkMgr(){}

    private String GetURL()
    {
        String url = Utility.getInfoString("STRING_GIFT_API_URL");
        return TextUtils.isEmpty(url) ? URL : url;
    }

    private OkHttpClient GetOkHttpClient()
    {
        if (okHttpClient == null)
        {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    //连接 AWS 后台获取信息
    private void connectAWS( final String url, String jsonStr, final OnListener listener )
    {
        // reqString is null when building the request JSON failed. In that case the listener gets
        // (false, null) synchronously and no request is made.
        if ( jsonStr == null )
        {
            if (listener != null)
            {
                listener.OnComplete(false,null);
            }
            return;
        }
        // The JSON is sent with a text/plain UTF-8 media type, not application/json.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"),jsonStr);
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once, and the callbacks run later on an OkHttp thread, so listeners
        // and the events they raise do not run on the caller's thread.
        GetOkHttpClient().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                String error = e.getMessage();
                LogUtils.getInstance().Log_DeepLink(" 网络请求失败 - url = " + url + " error = " + error);
                if ( listener != null )
                {
                    listener.OnComplete(false,null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // response.code = 200 请求成功
                String resJson = response.body().string();
                // The body is read before the status check so that it can be logged in either
                // case, but only status 200 can count as success.
                String code = String.valueOf(response.code());
                LogUtils.getInstance().Log_DeepLink(" 网络请求成功 - url = " + url + " code = " + code + " body = " + resJson );
                if ( code.equals("200"))
                {
                    try
                    {
                        // A 200 body must be a JSON object whose data field can be read as a
                        // string. A non-JSON body or a missing data field throws JSONException,
                        // which becomes (false, null). For example, {"data":"abc"} yields (true,
                        // "abc").
                        JSONObject jsonObj = new JSONObject(resJson);
                        if ( listener != null )
                        {
                            listener.OnComplete(true,jsonObj.getString("data"));
                        }
                    }
                    catch ( JSONException e )
                    {
                        if ( listener != null )
                        {
                            listener.OnComplete(false,null);
                        }
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Any non-200 status reports failure, and the body is discarded.
                    if ( listener != null )
                    {
                        listener.OnComplete(false,null);
                    }
                }
            }
        });
    }


    public static DeepLinkMgr getInstance()
    {
        if (instance == null)
        {
            instance = new DeepLinkMgr();
        }
        return instance;
    }

    public void ReceivedType_00( Uri uri )
    {
    }

    public void ReceivedType_01( Uri uri )
    {
    }

    // A create call's result: code 100 on failure, or 200 with key holding the returned data.
    private static String createResult( Boolean is_success, String key, String data )
    {
        JSONObject obj = new JSONObject();
        try
        {
            if ( !is_success )
            {
                obj.put("code",  "100");
            }
            else
            {
                obj.put("code",  "200");
                obj.put(key, data);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }

    //创建礼物任务
    public void createGiftTask( String info )
    {
        // reqString stays null if the JSON cannot be built, which makes connectAWS report failure
        // without contacting the backend.
        String reqString = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("info", info);
            reqString = jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        connectAWS(GetURL() + "TGCreateCDKeyTask", reqString, new OnListener()
        {
            @Override
            public void OnComplete(Boolean is_success, String data)
            {
                // Success and failure both raise event 5633. On success the backend's data value
                // is stored under cdKey next to code 200.
                EventSystem.getInstance().onReceiveEvent(5633, createResult(is_success, "cdKey", data));
                LogUtils.getInstance().Log_DeepLink( " 创建礼物任务 回调 = " + data );
            }
        });
    }

    //创建任务
    public void createTask( String config )
    {
        String reqString = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("info",config);
            reqString = jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        connectAWS(GetURL() + "TGCreateTask", reqString, new OnListener()
        {
            @Override
            public void OnComplete(Boolean is_success, String data)
            {
                // Same pattern as createGiftTask, but the result goes to event 5634 and the data
                // is stored under task_id.
                String result = createResult(is_success, "task_id", data);
                EventSystem.getInstance().onReceiveEvent(5634, result);
                LogUtils.getInstance().Log_DeepLink( " 创建任务 回调 = " + result );
            }
        });
    }

    //获取任务状态
    public void getTaskCPTUser( String taskId )
    {
        String userId = CloudStorage.getInstance().getUserId();
        // If either the current user id or taskId is empty, code 000 is raised and no network call
        // is made.
        if ( userId.isEmpty() || taskId.isEmpty() )
        {
            EventSystem.getInstance().onReceiveEvent(5635, "{\"code\":\"000\"}");
            return;
        }

        String reqString = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("task_id", taskId);
            jsonObj.put("sender_id", userId);
            reqString = jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        connectAWS(GetURL() + "TGGetTaskCPTUser", reqString, new OnListener()
        {
            @Override
            public void OnComplete(Boolean is_success, String data)
            {
                // A failure, or a success with null data, gives code 100.
                if ( data == null || !is_success )
                {
                    EventSystem.getInstance().onReceiveEvent(5635, "{\"code\":\"100\"}");
                    return;
                }
                JSONObject jsonObj1 = new JSONObject();
                // data is treated as a comma-separated list. For example, "a,b" becomes cpt_users
                // ["a","b"], and an empty string becomes [""] because split returns one empty
                // element.
                String[] strArray = data.split(",");
                JSONArray jsonArray = new JSONArray();
                for (String s : strArray)
                {
                    jsonArray.put(s);
                }
                try
                {
                    jsonObj1.put("code",  "200");
                    JSONObject obj = new JSONObject();
                    obj.put("cpt_users", jsonArray);
                    jsonObj1.put("config", obj);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Success shape: {"code":"200","config":{"cpt_users":[...]}}.
                EventSystem.getInstance().onReceiveEvent(5635, jsonObj1.toString());
                LogUtils.getInstance().Log_DeepLink( " 获取任务状态 回调 = " + jsonObj1.toString() );
            }
        });
    }

    //获取任务信息
    public void getTaskInfo( String taskId )
    {
        String reqString = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("task_id", taskId);
            reqString = jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        connectAWS(GetURL() + "TGGetTaskInfo", reqString, new OnListener()
        {
            @Override
            public void OnComplete(Boolean is_success, String data)
            {
                JSONObject jsonObj1 = new JSONObject();
                try
                {
                    // On success the raw data string goes under config.info with code 200. A
                    // failure, or a JSONException while building the result, gives code 100, so
                    // event 5636 is raised on every path.
                    if ( is_success )
                    {
                        JSONObject obj = new JSONObject();
                        obj.put("info", data);
                        jsonObj1.put("code",  "200");
                        jsonObj1.put("config", obj);
                    }
                    else
                    {
                        jsonObj1.put("code",  "100");
                    }
                    EventSystem.getInstance().onReceiveEvent(5636, jsonObj1.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    EventSystem.getInstance().onReceiveEvent(5636, "{\"code\":\"100\"}");
                }
            }
        });
    }


    public void onCreate( Activity activity )
    {
        // Handles a link that started the Activity. onNewIntent handles a link delivered to a
        // running Activity, and both pass the URI to openDeepLink before logging.
        Intent intent = activity.getIntent();
        if ( intent == null  )
        {
            return;
        }
        Uri uri =  intent.getData();
        if ( uri == null )
            return;
        openDeepLink( uri );
        LogUtils.getInstance().Log_DeepLink( " 标准深度链接 onCreate = " + uri.toString() );
    }

    public void onNewIntent(Intent intent)
    {
        Uri uri = intent.getData();
        if ( uri == null )
            return;
        openDeepLink( uri );
        LogUtils.getInstance().Log_DeepLink( " 标准深度链接 onNewIntent = " + uri.toString() );
    }

    /**
     * 回调
     * type = 00 礼物领取页面： user_id；task_id；
     * type = 01 引导页面：variable
     */
    public void openDeepLink( Uri uri )
    {
        if ( uri == null )
            return;

        try
        {
            // getQueryParameterNames throws for opaque URIs. The catch-all below swallows that and
            // any other failure, so a malformed link raises no event.
            Set< String > names = uri.getQueryParameterNames();
            if ( !names.contains( "type" ) )
            {
                LogUtils.getInstance().Log_DeepLink( " 回调失败 type为空 " );
                return;
            }
            JSONObject jsonObj = new JSONObject();
            String type = uri.getQueryParameter("type");
            jsonObj.put("type",type);
            // Only types 00 and 01 raise event 5632. Any other type is ignored without logging.
            if ( type.equals("00"))
            {
                String hexUserId = uri.getQueryParameter("user_id");
                String hexTaskId = uri.getQueryParameter("task_id");
                // share writes these two parameters through ParseUtils.str2HexStr, and here they
                // are read back through hexStr2Str.
                String userId = ParseUtils.hexStr2Str( hexUserId );
                String taskId = ParseUtils.hexStr2Str( hexTaskId );
                jsonObj.put("user_id",userId);
                jsonObj.put("task_id",taskId);
                // At most one error is set, checked in this order: the link's user equals the
                // current user, then userId is empty, then taskId is empty. The event is raised
                // even when an error is present, so receivers must check for it.
                if ( CloudStorage.getInstance().getUserId().equals( userId ) )
                {
                    jsonObj.put("error", " 分享给自己！");
                }
                else
                {
                    if (userId.isEmpty())
                    {
                        jsonObj.put("error", "userId为空");
                    }
                    else
                    {
                        if (taskId.isEmpty())
                        {
                            jsonObj.put("error", "taskId为空");
                        }
                    }
                }


                EventSystem.getInstance().onReceiveEvent(5632, jsonObj.toString());
                LogUtils.getInstance().Log_DeepLink( " 回调参数 = " + jsonObj.toString() );
            }
            else if ( type.equals("01"))
            {
                // A missing variable becomes an empty string. For example, ?type=01 gives
                // {"type":"01","variable":""}.
                String variable = names.contains("variable") ? uri.getQueryParameter("variable") : "";
                jsonObj.put("variable",variable);
                EventSystem.getInstance().onReceiveEvent(5632, jsonObj.toString());
                LogUtils.getInstance().Log_DeepLink( " 回调参数 = " + jsonObj.toString() );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * 客户端使用此接口获取深度链接分享接口
     * appLink = 用于拼接的用于跳转通用链接的链接
     * taskId = 任务id
     * variable = 引导
     * 返回：成功/失败
     */
    public String share( Activity activity, String appLink, String taskId, String openDown, String variable )
    {
        // Inputs are checked in the order appLink, current user id, taskId. The first empty one is
        // logged, and the method returns the string "false", not a boolean.
        if ( appLink.isEmpty() )
        {
            LogUtils.getInstance().Log_DeepLink( " 分享失败 - url为空 " );
            return "false";
        }

        String user_id = CloudStorage.getInstance().getUserId();
        if ( user_id.isEmpty() )
        {
            LogUtils.getInstance().Log_DeepLink( " 分享失败 - user_id为空 " );
            return "false";
        }

        if ( taskId.isEmpty() )
        {
            LogUtils.getInstance().Log_DeepLink( " 分享失败 - task_id为空 " );
            return "false";
        }

        String urlStr = "type=00&user_id=" + ParseUtils.str2HexStr(user_id) + "&task_id=" + ParseUtils.str2HexStr(taskId);
        // variable is appended without URL encoding.
        urlStr = variable.isEmpty() ? urlStr : urlStr + "&variable=" + variable;
        // A non-empty openDown is placed in front of appLink, so the shared text is openDown, then
        // appLink, then the query.
        urlStr = openDown.isEmpty() ? appLink + urlStr : openDown + appLink + urlStr;
        // The method returns "true" once shareInternal returns; the result of sharing is not
        // checked.
        Utility.shareInternal(activity,urlStr,null, "");
        LogUtils.getInstance().Log_DeepLink( " 分享成功 url = " + urlStr );
        return "true";
    }


    //引导分享的链接
    public  String shareSession( Activity activity, String appLink, String variable )
    {
        if ( appLink.isEmpty() )
        {
            LogUtils.getInstance().Log_DeepLink( " 分享失败 - url为空 " );
            return "false";
        }

        if ( variable.isEmpty() )
        {
            LogUtils.getInstance().Log_DeepLink( " 分享失败 - variable为空 " );
            return "false";
        }

        String urlStr = "variable=" + variable + "&type=01";
        urlStr = appLink + urlStr;
        Utility.shareInternal(activity,urlStr,null, "");
        LogUtils.getInstance().Log_DeepLink( " 分享成功 url = " + urlStr );
        return "true";
    }


    //更新卡密状态
    public void updateCDKeyStatus( String cdKey, String isConsume )
    {
        String userId = CloudStorage.getInstance().getUserId();
        // An empty user id or cdKey gives code 101 at once, the same code a network failure
        // produces.
        if ( userId.isEmpty() || cdKey.isEmpty() )
        {
            EventSystem.getInstance().onReceiveEvent(5638, "{\"code\":\"101\"}");
            return;
        }

        String reqString = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("cdKey", cdKey);
            jsonObj.put("userId", userId);
            // isConsume is sent as a string, and only the exact string "true" selects code 104
            // below.
            jsonObj.put("isConsume", isConsume);
            reqString = jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        connectAWS(GetURL() + "TGUpdateCDKeyStatus", reqString, new OnListener()
        {
            @Override
            public void OnComplete(Boolean is_success, String data)
            {
                JSONObject jsonObj1 = new JSONObject();
                try
                {
                    if ( !is_success )
                    {
                        jsonObj1.put("code",  "101");
                    }
                    else
                    {
                        // Backend data of 101 or 102 is passed through as the code. Any other data
                        // counts as success: the code is 104 when isConsume is "true" and 103
                        // otherwise, with the data under config.info. For example, isConsume
                        // "false" and data "ok" give {"code":"103","config":{"info":"ok"}}.
                        if ( data.equals("101") || data.equals("102"))
                        {
                            jsonObj1.put("code",  data);
                        }
                        else
                        {
                            jsonObj1.put("code",  isConsume.equals("true") ? "104" : "103");
                            JSONObject obj = new JSONObject();
                            obj.put("info",  data);
                            jsonObj1.put("config",  obj);
                        }
                    }
                    EventSystem.getInstance().onReceiveEvent(5638, jsonObj1.toString());
                    LogUtils.getInstance().Log_DeepLink( " 更新礼物任务 回调 = " + jsonObj1.toString() );
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    //更新任务状态
    public void updateTask(String taskId, String senderId )
    {
        String userId = CloudStorage.getInstance().getUserId();
        // All three ids must be non-empty; otherwise code 000 is raised without a request.
        if ( userId.isEmpty() || taskId.isEmpty() || senderId.isEmpty() )
        {
            EventSystem.getInstance().onReceiveEvent(5637, "{\"code\":\"000\"}");
            return;
        }

        String reqString = null;
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("task_id", taskId);
            jsonObj.put("sender_id", senderId);
            // The caller supplies the sender, and the current user is sent as the recipient.
            jsonObj.put("recipient_id", userId);
            reqString = jsonObj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        connectAWS(GetURL() + "TGUpdateTask", reqString, new OnListener()
        {
            @Override
            public void OnComplete(Boolean is_success, String data)
            {
                LogUtils.getInstance().Log_DeepLink( " 更新任务状态 回调 = " + data );
                // The response data is only logged. The event carries just code 100 or code 200.
                if ( !is_success )
                {
                    EventSystem.getInstance().onReceiveEvent(5637, "{\"code\":\"100\"}");
                }
                else
                {
                    EventSystem.getInstance().onReceiveEvent(5637, "{\"code\":\"200\"}");
                }
            }
        });
    }

    /**
     * Completion callback for connectAWS. is_success is true only for an HTTP 200 response whose
     * JSON body has a readable data field, and data then holds that value. Otherwise data is null.
     */
    private interface OnListener{
        void OnComplete(Boolean is_success, String data);
    }
}
