package com.brameto.common.common.jsonserver;

import com.brameto.common.common.RequestHandler;
import com.brameto.common.common.jsonserver.jsonservice.DefaultJsonServiceContainer;
import com.brameto.common.common.jsonserver.jsonservice.IJsonRequest;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.common.jsonserver.jsonservice.JsonServiceContainer;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.thread.CommonExecutorFactory;
import com.brameto.common.common.thread.CounterThreadFactory;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class supply a JSON service engine in a very basic architecture mode.
 *
 */
public abstract class JsonBaseManager implements RequestHandler {
    public static final String JSON_SERVICE_NAME = "ServiceName";

    protected static final Logger logger = Logger.getLogger(JsonBaseManager.class);

    // Async thread pool size.
    private static int ASYNC_HTTP_EXECUTOR_POOL_SIZE = 4;
    private static final String ASYNC_OPERATION_EXECUTOR_NAME = "Json-Service-Task";

    /**
     * The dictionary contains a collection of JSON services.
     */
    private final JsonServiceContainer container = new DefaultJsonServiceContainer();

    /**
     * The thread pool is used to execute the asynchronous threads.
     */
    private Executor asyncJsonServiceExecutor;

    /**
     * Used for queuing tasks before task execution.
     */
    private BlockingQueue<Runnable> asyncJsonServiceOperationQueue;

    /**
     * When the client makes a JSON request, a set of <JsonServiceName, JsonServiceObject> is obtained from the JSON service container,
     * and the JSON is dispatched to the corresponding #handleRequest method
     *
     * @param channel  Channel
     * @param message  Raw request bytes.
     */
    @Override
    public void handleRequest(final Channel channel, Object message) {
        // The Netty pipeline must deliver a byte array here; any other message type fails this
        // cast on the I/O thread, before any task is queued.
        final byte[] request = (byte[]) message;

        // Build a Runnable task for an asynchronous JSON request.
        runAsyncJsonTask(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch block can reuse them when building the
                // error reply.
                JsonService accessor = null;
                JSONObject requestJSONObject = null;

                try {
                    requestJSONObject = parseServiceJsonData(request);
                    // Unparseable bytes, or top-level JSON that is not an object, come back as
                    // null from parseServiceJsonData and are answered through the "Error" service.
                    if (requestJSONObject == null) {
                        requestJSONObject = new JSONObject();
                        requestJSONObject.put("errorMessage", "请求内容无效");
                        // Every error path depends on a service registered under "Error"; without
                        // it this lookup yields null and the error reply itself throws.
                        accessor = container.getJsonService("Error");
                        accessor.handleRequest(channel, requestJSONObject);

                        return;
                    }

                    // getString throws when the key is missing, so a request without ServiceName
                    // goes to the catch block, not to the null check below.
                    String serviceName = requestJSONObject.getString(JSON_SERVICE_NAME);
                    if (serviceName == null) {
                        requestJSONObject.put("errorMessage", "请求路由为空");
                        accessor = container.getJsonService("Error");
                        accessor.handleRequest(channel, requestJSONObject);
                        return;
                    }

                    // Leading and trailing slashes are stripped so "/svc/method/" splits into
                    // ["svc", "method"]; a name with no leading slash keeps any trailing slash.
                    if (serviceName.startsWith("/")) {
                        serviceName = serviceName.replaceAll("^(/+)|(/+)$", "");
                    }
                    // The first segment picks the service and the second picks an annotated
                    // method; any further segments are ignored.
                    String[] urls = serviceName.split("/");

                    accessor = container.getJsonService(urls[0]);
                    if (accessor == null) {
                        requestJSONObject.put("errorMessage", "未找到请求路由处理器");
                        accessor = container.getJsonService("Error");
                        accessor.handleRequest(channel, requestJSONObject);
                        return;
                    }

                    // Find a matching method by annotation and call the method.
                    Class<?> clz = accessor.getClass();

                    // Only methods declared directly on the service class are searched, so
                    // annotated methods inherited from a superclass are never matched.
                    Method[] methods = clz.getDeclaredMethods();
                    if (methods.length < 1) {
                        accessor.handleRequest(channel, requestJSONObject);
                    } else {
                        for (Method method : methods) {
                            if (method.isAnnotationPresent(IJsonRequest.class)) {
                                IJsonRequest re = method.getAnnotation(IJsonRequest.class);
                                String url = re.Url();
                                // With no second path segment, or no annotated method whose Url
                                // matches it, the request falls through to the service's own
                                // handleRequest.
                                if ((urls.length > 1) && urls[1].equals(url)) {
                                    // Annotated methods must take exactly (Channel, JSONObject);
                                    // any other signature makes invoke throw, which is reported
                                    // through the error path.
                                    method.invoke(accessor, channel, requestJSONObject);
                                    return;
                                }
                            }
                        }
                        accessor.handleRequest(channel, requestJSONObject);
                    }
                } catch (Exception ex) {
                    // Null here means parsing never completed, so a fresh object is needed to
                    // carry the error message.
                    if (requestJSONObject == null) {
                        requestJSONObject = new JSONObject();
                    }
                    requestJSONObject.put("errorMessage", "请求异常：" + ex.getMessage());
                    accessor = container.getJsonService("Error");
                    accessor.handleRequest(channel, requestJSONObject);
                    LogUtil.LogError(logger,
                            "[JonServiceManager.handleRequest] Catch an exception  [" + channel.getRemoteAddress()
                                    + "] -- " + ex.getMessage());

                    // The exception was swallowed, so the interrupt flag is set again for the pool
                    // thread.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
    }

    /**
     * Common implement code, can be overrived.
     */
    public void init() {
        // The container is filled before the executor exists; a request that arrives before init
        // finishes hits a null executor, and runAsyncJsonTask only logs that failure.
        this.initJsonServiceContainer();
        this.initAsyncJsonTaskExcutor();
    }

    /**
     * Adds JSON services to the JSON service container.
     */
    public abstract void initJsonServiceContainer();

    public void postInitProcess() {
        LogUtil.LogDebug(logger, "[CommonJsonServiceManager.postInitProcess] Initialize successfully");
    }

    /**
     * Add JSON to the JSON service container.
     *
     * @param serviceName  Service name, request key.
     * @param webService  JSON services.
     */
    public void addJsonService(String serviceName, JsonService webService) {
        container.addJsonService(serviceName, webService);
    }

    /**
     * Initialize asynchronous JSON thread pool.
     */
    private void initAsyncJsonTaskExcutor() {
        // The queue is unbounded, so under load tasks wait here without limit instead of being
        // rejected.
        asyncJsonServiceOperationQueue = new LinkedBlockingQueue<Runnable>();
        asyncJsonServiceExecutor = CommonExecutorFactory.newFixedThreadPool(ASYNC_HTTP_EXECUTOR_POOL_SIZE,
                new CounterThreadFactory(ASYNC_OPERATION_EXECUTOR_NAME), asyncJsonServiceOperationQueue);
    }

    /**
     * Parses the request bytes as a UTF-8 JSON object.
     *
     * @param request  JSON
     * @return JSONObject, or null if parsing fails
     */
    private JSONObject parseServiceJsonData(byte[] request) {
        JSONObject requestJSONObject = null;

        try {
            String jsonString = new String(request, "UTF-8");
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            // The cast makes a top-level JSON array or scalar throw, which this method also turns
            // into null.
            requestJSONObject = (JSONObject) jsonTokener.nextValue();
        } catch (Exception ex) {
            LogUtil.LogError(logger,
                    "[CommonJsonServiceManager.parseServiceJsonData] Parse Json services name exception -- "
                            + ex.getMessage());
            requestJSONObject = null;
        }

        return requestJSONObject;
    }

    /**
     * Used to perform an asynchronous JSON request.
     *
     * @param task runnable
     */
    private void runAsyncJsonTask(Runnable task) {
        try {
            if (task != null) {
                // Failures to submit are only logged; the client gets no reply in that case.
                asyncJsonServiceExecutor.execute(task);
            }
        } catch (Exception e) {
            LogUtil.LogError(logger,
                    "[CommonJsonServiceManager.runAsyncJsonTask] Run async task to access json services request failed : "
                            + e.getMessage());
        }
    }
}
