package stubs;

import com.alibaba.fastjson.JSON;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.message.CheckMsg;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;

/**
 * Part of the backend stand-in: the web services the platform calls, reached in-process. A path
 * maps to its handler; a handler answers with a JSON body, a SqlTable, text or file bytes, and a
 * failed call with a non-200 status and its CheckMsg errors.
 */
public class Backend {

    /** One web-service call. */
    public static class Request {
        public final String method;
        public final String path;
        public final List<String> pathParams;
        public final Map<String, String> query;

        Request(String method, String path, List<String> pathParams, Map<String, String> query) {
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
        }

        public String param(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }
    }

    /** The handler of one path. */
    public interface Handler {
        HttpResponse handle(Request request);
    }

    /** Thrown by a handler to answer with an error. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        public Failure(int status, String code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        DmsConnector.register(HANDLERS);
        DmsDocService.register(HANDLERS);
        DmsWidgetService.register(HANDLERS);
        DmsFileService.register(HANDLERS);
        DmsAdminService.register(HANDLERS);
        SchService.register(HANDLERS);
    }

    public static HttpResponse call(String method, String path, List<String> pathParams, Map<String, String> query) {
        Handler handler = HANDLERS.get(path);
        if (handler == null) {
            return error(404, "errNoService", "No such service: " + path);
        }
        synchronized (Store.class) {
            try {
                return handler.handle(new Request(method, path, pathParams == null ? Collections.emptyList() : pathParams,
                        query == null ? Collections.emptyMap() : query));
            } catch (Failure f) {
                return error(f.status, f.code, f.getMessage());
            }
        }
    }

    public static HttpResponse json(Object body) {
        return body(200, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8), ContentType.APPLICATION_JSON);
    }

    public static HttpResponse table(SqlTable table) {
        return json(table);
    }

    public static HttpResponse text(String body) {
        return body(200, body.getBytes(StandardCharsets.UTF_8), ContentType.TEXT_PLAIN.withCharset(StandardCharsets.UTF_8));
    }

    public static HttpResponse bytes(byte[] data, String fileName, String contentType) {
        HttpResponse response = body(200, data, ContentType.create(contentType));
        response.setHeader("filename", fileName);
        return response;
    }

    public static HttpResponse error(int status, String code, String text) {
        return body(status, JSON.toJSONString(Collections.singletonList(new CheckMsg(code, text))).getBytes(StandardCharsets.UTF_8),
                ContentType.APPLICATION_JSON);
    }

    private static HttpResponse body(int status, byte[] data, ContentType type) {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, status == 200 ? "OK" : "Error");
        response.setEntity(new ByteArrayEntity(data, type));
        response.setHeader("content-type", type.toString());
        return response;
    }
}
