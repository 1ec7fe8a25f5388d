/*
 * Sends an HTTP POST described by an EntityHttpRequest and writes the outcome back into that same
 * object. HttpWebRequestSender fills in defaults for port, method, content type and encoding, then
 * dispatches on the method name to HttpPostResult. HttpPostResult builds the request from the host
 * field, headers and PostData, executes it synchronously, and records the status, result body and
 * error text. One static OkHttpClient is shared across calls so its connection pool is reused, and
 * each call derives a client from it with that request's timeouts.
 */
package Utility.NetWork;

import EntityOrEnum.EntityHttpRequest;
import EntityOrEnum.EnumHttpRequestStatus;

import SdkService.SdkFunction;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpWebRequestWrapper {

    /**
     * Created lazily on the first POST and reused afterwards, so the timeouts it is built with
     * come from whichever request arrives first.
     */
    private static OkHttpClient okHttpClient = null;

    /**
     * Protected, so instances come only from subclasses or classes in this package.
     */
    protected HttpWebRequestWrapper() {
    }

    /**
     * Http请求发送器
     */
    public EntityHttpRequest HttpWebRequestSender(EntityHttpRequest entityHttpRequest) {
        // 基础参数初始化
        if (SdkFunction.IsNullOrEmpty(entityHttpRequest.HostNameOrIpAddress)) {
            // An empty host ends the call before any network work, returning the object marked
            // ConnectFailed.
            entityHttpRequest.Status = EnumHttpRequestStatus.ConnectFailed;
            entityHttpRequest.ErrorMessage = "GET or POST method must be assigned to RequestMethod";
            return entityHttpRequest;
        }
        // Defaults are written into the caller's object, so the caller sees them after the call
        // returns.
        if (entityHttpRequest.Port <= 0) entityHttpRequest.Port = 80;
        if (SdkFunction.IsNullOrEmpty(entityHttpRequest.RequestMethod))
            entityHttpRequest.RequestMethod = "POST";
        if (SdkFunction.IsNullOrEmpty(entityHttpRequest.ContentType))
            entityHttpRequest.ContentType = "application/json";
        if (SdkFunction.IsNullOrEmpty(entityHttpRequest.RequestEncoding))
            entityHttpRequest.RequestEncoding = "UTF-8";

        // 收发数据
        try {
            // The match is exact and case-sensitive: only "POST" is sent, while "post" or "GET"
            // falls to the default branch and is marked MethodNotDefined.
            switch (entityHttpRequest.RequestMethod) {
                case "POST":
                    entityHttpRequest = HttpPostResult(entityHttpRequest);
                    break;
                default:
                    entityHttpRequest.Status = EnumHttpRequestStatus.MethodNotDefined;
                    entityHttpRequest.ErrorMessage = "GET or POST method must be assigned to RequestMethod";
            }
        } catch (IOException e) {
            // Any IOException that HttpPostResult lets through marks the request ConnectFailed and
            // stores the exception text.
            entityHttpRequest.Status = EnumHttpRequestStatus.ConnectFailed;
            entityHttpRequest.ErrorMessage = e.toString();
        }

        return entityHttpRequest;
    }

    /*************************************************************************************************
     * 使用okhttp包
     *************************************************************************************************/
    private EntityHttpRequest HttpPostResult(EntityHttpRequest entityHttpRequest) throws IOException {
        String url = "https://www.baidu.com/";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // 单例模式只实例化一次用于复用连接池
        if (okHttpClient == null) {
            // The pool keeps up to 100 idle connections, each for 5 minutes.
            okHttpClient = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(100, 5L, TimeUnit.MINUTES))
                    .readTimeout(entityHttpRequest.RequestTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(entityHttpRequest.RequestTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(entityHttpRequest.RequestTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }

        Request.Builder builder = new Request.Builder()
                .url(entityHttpRequest.HostNameOrIpAddress);

        if (entityHttpRequest.Headers != null && !entityHttpRequest.Headers.isEmpty()) {
            for (String key : entityHttpRequest.Headers.keySet()) {
                // header() replaces any earlier value stored under the same name.
                builder.header(key, entityHttpRequest.Headers.get(key));
            }
        }

        Request request = builder.post(RequestBody.create(JSON, entityHttpRequest.PostData)).build();
        // newBuilder shares the static client's connection pool, so applying per-request timeouts
        // does not open a new pool.
        OkHttpClient client = okHttpClient.newBuilder()
                .readTimeout(entityHttpRequest.RequestTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(entityHttpRequest.RequestTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(entityHttpRequest.RequestTimeout, TimeUnit.MILLISECONDS)
                .build();
        Call call = client.newCall(request);

        try {
            // 发送
            Response response = call.execute();

            // For example, a 404 or 500 is marked PostFailed with the response body as the error
            // text, while a 200 or 204 is marked Success.
            if (response.code() >= 400) {
                entityHttpRequest.Status = EnumHttpRequestStatus.PostFailed;
                entityHttpRequest.RequestResult = "";
                entityHttpRequest.ErrorMessage = response.body().string();
            } else {
                entityHttpRequest.Status = EnumHttpRequestStatus.Success;
                entityHttpRequest.RequestResult = response.body().string();
                entityHttpRequest.ErrorMessage = "";
            }
        } catch (IOException e) {
            // Covers network failures and timeouts during execute, leaving the result empty.
            entityHttpRequest.Status = EnumHttpRequestStatus.PostFailed;
            entityHttpRequest.RequestResult = "";
            entityHttpRequest.ErrorMessage = e.toString();
        }
        // Returns the same object it received, now updated in place.
        return entityHttpRequest;
    }
}
