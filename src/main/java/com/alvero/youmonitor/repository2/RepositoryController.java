/*
 * Client for one repository on a sharing service: it builds JSON POST requests through a
 * ServerConfig, executes them and unwraps each ResponseEnvelope into a typed payload. Every sync
 * call carries the repository guid given at construction. The constructor itself calls the info
 * path, so creating a controller throws ServiceException when the server fails. download skips the
 * envelope and hands the raw response stream to a consumer supplied by the caller.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.util.http.ContentType;
import com.alvero.util.http.HttpRequest;
import com.alvero.util.http.HttpStatus;
import com.alvero.util.json.JsonUtils;
import com.alvero.youmonitor.repository.ServerConfig;
import com.alvero.youmonitor.repository.model.ApiMessage;
import com.alvero.youmonitor.repository.model.ChunkListResponse;
import com.alvero.youmonitor.repository.model.ChunkRequest;
import com.alvero.youmonitor.repository.model.DownloadRequest;
import com.alvero.youmonitor.repository.model.FileListResponse;
import com.alvero.youmonitor.repository.model.InfoRequest;
import com.alvero.youmonitor.repository.model.Repository;
import com.alvero.youmonitor.repository.model.RepositoryListResponse;
import com.alvero.youmonitor.repository.model.ResponseEnvelope;
import com.alvero.youmonitor.repository.model.ServerInfo;
import com.alvero.youmonitor.repository.model.ServiceError;
import com.alvero.youmonitor.repository.model.SyncRequest;
import com.alvero.youmonitor.repository.model.TimeRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

public final class RepositoryController {

    /**
     * Creates every request and supplies the base URL shown by toString.
     */
    private final ServerConfig client;
    private final String repository;
    /**
     * Set once by the constructor and never null, because requestMessage throws rather than return
     * null.
     */
    private final ServerInfo serverInfo;

    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    public RepositoryController(@NotNull ServerConfig client, @NotNull String repository) {
        this.client = client;
        this.repository = repository;
        serverInfo = requestMessage(ApiPaths.INFO_PATH, null, ServerInfo.class);
    }

    /**
     * Posts the message as JSON, or an empty body when it is null; callers then run execute.
     */
    @NotNull
    private HttpRequest sendRequest(@NotNull String path, @Nullable ApiMessage message) {
        final HttpRequest request = client.createRequest(path);
        request.postJson(message != null ? JsonUtils.gson.toJson(message) : "");
        return request;
    }

    /**
     * Checks the reply in a fixed order, and any failed check throws ServiceException: status,
     * then JSON content type, non-null envelope, absent service error and non-null payload. For
     * example, a 200 JSON reply holding error code 3 fails as "Service error code 3: ..." instead
     * of returning.
     */
    @NotNull
    private <T extends ApiMessage> T requestMessage(@NotNull String path, @Nullable ApiMessage message, @NotNull Class<T> messageClass) {
        final HttpRequest request = sendRequest(path, message);
        try {
            final int statusCode = request.execute();

            if (statusCode == 401)
                throw new ServiceException("Error code 401: unauthorized", null, request);
            if (statusCode == 403)
                throw new ServiceException("Error code 403: forbidden", null, request);
            if (statusCode == 404)
                throw new ServiceException("Error code 404: not found", null, request);
            // Any status other than 200 without a dedicated message above gets a generic one with
            // the number.
            if (statusCode != HttpStatus.OK.code)
                throw new ServiceException("Error code " + statusCode, null, request);

            final String contentType = request.getContentType();
            // Using contains lets a content type with parameters, such as a charset, still pass.
            if (!contentType.contains(ContentType.APPLICATION_JSON.mimeType))
                throw new ServiceException("Unexpected response type", null, request);

            final ResponseEnvelope envelope = JsonUtils.gson.fromJson(request.getBody(), ResponseEnvelope.class);
            // Gson returns null for an empty body.
            if (envelope == null)
                throw new ServiceException("Null result", null, request);
            ServiceError error = envelope.getError();
            if (error != null)
                throw new ServiceException("Service error code " + error.code + ": " + error.message, null, request);
            final T message1 = envelope.parseMessage(messageClass, JsonUtils.gson);
            if (message1 == null)
                throw new ServiceException("Null message", null, request);
            return message1;

        } catch (Exception e) {
            // The ServiceExceptions thrown above land here too and come back unchanged.
            throw toServiceException(e, request);
        }
    }

    /**
     * Logs e, then returns an existing ServiceException as is after logging the body or the status
     * code. An UnknownHostException becomes a message naming the host, and anything else is
     * reported as a connection failure that keeps the cause.
     */
    @NotNull
    private ServiceException toServiceException(@NotNull Throwable e, @NotNull HttpRequest r) {
        Log.error(e);
        if (e instanceof ServiceException) {
            Log.info(StringUtils.nonEmptyOr(r.getBody(), "Status code " + r.getStatusCode()));
            ServiceException ce = (ServiceException) e;
            return ce;
        } else if (e instanceof UnknownHostException) {
            ServiceException ce = new ServiceException("Cannot connect to host " + r.getUrl().getHost(), e, r);
            return ce;
        } else {
            ServiceException ce = new ServiceException("Cannot connect to repository sharing service running at " + r.getUrl().getHost(), e, r);
            return ce;
        }
    }

    @NotNull
    public RepositoryListResponse listRepositories() {
        RepositoryListResponse response = requestMessage(ApiPaths.REPOSITORIES_PATH, null, RepositoryListResponse.class);
        return response;
    }

    /**
     * Sync call with only infoRequest set.
     */
    @NotNull
    public Repository getRepositoryInfo() {
        SyncRequest request = new SyncRequest(repository);
        request.infoRequest = new InfoRequest();
        Repository response = requestMessage(ApiPaths.SYNC_PATH, request, Repository.class);
        return response;
    }

    /**
     * Sends ranges as given, with no check on length or order.
     */
    @NotNull
    public ChunkListResponse getChunks(long[] ranges) {
        SyncRequest request = new SyncRequest(repository);
        request.chunkRequest = new ChunkRequest(ranges);
        ChunkListResponse response = requestMessage(ApiPaths.SYNC_PATH, request, ChunkListResponse.class);
        return response;
    }

    /**
     * Sync call sending startTime and endTime unchanged as a TimeRange.
     */
    @NotNull
    public FileListResponse getFiles(long startTime, long endTime) {
        SyncRequest request = new SyncRequest(repository);
        request.timeRange = new TimeRange(startTime, endTime);
        FileListResponse response = requestMessage(ApiPaths.SYNC_PATH, request, FileListResponse.class);
        return response;
    }

    /**
     * Streams one file without the envelope. On status 200 the response stream goes to processor
     * and is closed once accept returns, so all reading must finish inside accept. Any other
     * status throws RuntimeException with the type, status and body.
     */
    public final void download(@NotNull String file, @NotNull ThrowingConsumer<InputStream> processor) throws IOException {
        SyncRequest request = new SyncRequest(repository);
        request.downloadRequest = new DownloadRequest(file);
        final HttpRequest request1 = sendRequest(ApiPaths.SYNC_PATH, request);
        request1.setResponseHandler(connection -> {
            int code = request1.getStatusCode();
            if (code != HttpStatus.OK.code)
                throw new RuntimeException("Request failed: type=" + request1.getContentType() + "; statusCode=" + code + "; content=" + request1.getBody());

            try (InputStream stream = connection.getInputStream()) {
                processor.accept(stream);
            }
        });
        request1.execute();
    }

    /**
     * No null check on serverInfo is needed, because the constructor either sets it or throws.
     */
    @Override
    public String toString() {
        return "YmController@" + Integer.toHexString(hashCode()) +
                "{uri=" + client.getUrl() +
                "; repository=" + repository +
                "; server=" + serverInfo.serverName +
                '}';
    }
}
