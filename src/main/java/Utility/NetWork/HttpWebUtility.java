/*
 * Sends JSON POST requests and turns the raw reply into a typed result. The
 * CreatePostRequestObject overloads fill an EntityHttpRequest and hand it to
 * HttpWebRequestWrapper, which performs the call and returns the object whose Status,
 * RequestResult and ErrorMessage are read afterwards. GetResponse reads those fields and parses
 * the body with Gson as an envelope in which status "1" marks success. It converts the envelope's
 * data and listData into the caller's two classes, and otherwise fills an error code and message.
 */
package Utility.NetWork;

import EntityOrEnum.EntityHttpRequest;
import EntityOrEnum.EntityResponse;
import EntityOrEnum.EntityResponseResult;
import EntityOrEnum.EnumHttpRequestStatus;

import SdkService.SdkFunction;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpWebUtility {


    /**
     * @param requestObject 请求结果
     * @param t1Class       result
     * @param t2Class       listData
     */
    public static <T1, T2> EntityResponse<T1, T2> GetResponse(EntityHttpRequest requestObject, Class<T1> t1Class, Class<T2> t2Class) {
        // 接收消息
        EntityResponse<T1, T2> result = new EntityResponse<>();

        // 尝试连接成功
        if (requestObject.Status == EnumHttpRequestStatus.Success) {
            // Any reply with Success status counts as connected, whatever the envelope says; only
            // a non-Success request status leaves connectSuccess false.
            result.connectSuccess = true;

            Gson gson = new Gson();
            // The body is read as a JSON envelope. Gson returns null for an empty body, which
            // falls to the 998 case below, and malformed JSON makes Gson throw, which is not
            // caught here.
            EntityResponseResult response = gson.fromJson(requestObject.RequestResult, EntityResponseResult.class);

            if (response != null && "1".equals(response.status)) {
                result.success = true;
                if (response.data != null) {
                    // Compares the requested class with String. For any other class the data is
                    // parsed from its text into t1Class; for String the data is re-serialized with
                    // Gson so the caller gets its JSON text.
                    if (new TypeToken<String>() {
                    }.getType() != t1Class) {
                        result.result = gson.fromJson(response.data.toString(), t1Class);
                    } else {
                        result.result = t1Class.cast(gson.toJson(response.data).toString());
                    }
                }

                if (response.listData != null) {
                    // listData is round-tripped through JSON into a list of JsonObject, so each
                    // element must be a JSON object and is converted into t2Class on its own.
                    // listData stays null when the envelope has none.
                    Type type = new TypeToken<ArrayList<JsonObject>>() {
                    }.getType();
                    ArrayList<JsonObject> jsonObjs = new Gson().fromJson(gson.toJson(response.listData).toString(), type);
                    result.listData = new ArrayList<>();

                    for (JsonObject jsonObj : jsonObjs) {
                        result.listData.add(new Gson().fromJson(jsonObj, t2Class));
                    }
                }
            }
            // 已知错误
            else if (response != null) {
                result.errorCode = response.errorCode;
                // A status other than "1" keeps the envelope's errorCode, and when its errorInfo
                // is null or empty the raw body is used as the message instead.
                result.errorInfo = SdkFunction.IsNullOrEmpty(response.errorInfo) ? requestObject.RequestResult : response.errorInfo;

            }
            // 消息格式不对
            else {
                // 998 marks a delivered reply whose body parsed to null.
                result.errorCode = "998";
                result.errorInfo = "响应结果为null";
            }
        }
        // 尝试连接失败
        else {
            result.connectSuccess = false;
            // 999 marks a request that did not complete, and the sender's ErrorMessage is passed
            // through.
            result.errorCode = "999";
            result.errorInfo = requestObject.ErrorMessage;
        }

        return result;
    }


    /**
     * Defaults the timeout to 1000, in the same unit as the timeOut overloads.
     */
    public static EntityHttpRequest CreatePostRequestObject(String url, String postData) {
        return CreatePostRequestObject(url, postData, 1000);
    }

    /**
     * Uses the same default timeout of 1000, and passes the given headers through.
     */
    public static EntityHttpRequest CreatePostRequestObject(String url, String postData, HashMap<String, String> headers) {
        return CreatePostRequestObject(url, postData, headers, 1000);
    }

    /**
     * Fills a UTF-8 JSON POST without headers and sends it at once; the object the wrapper returns
     * carries the outcome for GetResponse.
     */
    public static EntityHttpRequest CreatePostRequestObject(String url, String postData, int timeOut) {
        EntityHttpRequest requestObject = new EntityHttpRequest();
        requestObject.HostNameOrIpAddress = url;
        requestObject.RequestMethod = "POST";
        requestObject.RequestEncoding = "utf-8";
        requestObject.RequestTimeout = timeOut;
        requestObject.ContentType = "application/json";
        requestObject.PostData = postData;
        HttpWebRequestWrapper httpWebRequestWrapper = new HttpWebRequestWrapper();
        requestObject = httpWebRequestWrapper.HttpWebRequestSender(requestObject);
        return requestObject;
    }

    /**
     * Identical to the overload above apart from attaching the header map, which StormSdkImp uses
     * for the Storm Authorization header.
     */
    public static EntityHttpRequest CreatePostRequestObject(String url, String postData, HashMap<String, String> headers, int timeOut) {
        EntityHttpRequest requestObject = new EntityHttpRequest();
        requestObject.HostNameOrIpAddress = url;
        requestObject.RequestMethod = "POST";
        requestObject.RequestEncoding = "utf-8";
        requestObject.RequestTimeout = timeOut;
        requestObject.ContentType = "application/json";
        requestObject.PostData = postData;
        requestObject.Headers = headers;
        HttpWebRequestWrapper httpWebRequestWrapper = new HttpWebRequestWrapper();
        requestObject = httpWebRequestWrapper.HttpWebRequestSender(requestObject);
        return requestObject;
    }
}
