/*
 * Uploads a local file to an OSS bucket through one shared instance. upload() builds a fresh
 * client configuration and an STS-token client from the entity's endpoint and credentials, and
 * stores the client in a field. It then hands bucket, object key and file path to uploadObject(),
 * which sends an asynchronous put request and reports the outcome through UploadCallback.
 * uploadObject() uses the stored client, so it needs a prior upload() call on this instance. Each
 * upload() replaces the client, and each uploadObject() replaces the stored request.
 */
package com.bralavio.user.Utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Utils.log.LogUtils;

public class OssUploader {

    private Context context;
    private ClientConfiguration configuration = null;
    private OSS oss = null;
    private PutObjectRequest request = null;
    /**
     * Lazily created singleton. The context passed on the first getInstance call is kept for every
     * later upload, and later contexts are ignored.
     */
    private static OssUploader instance = null;

    private final static String TAG = "w";

    private OssUploader(Context context) {
        this.context = context;
    }

    public static OssUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (OssUploader.class) {
                // The second null test inside the lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new OssUploader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化客户端并上传
     */
    public void upload(OssEntity entity, UploadCallback callback) {
        // A new configuration and client are built on every upload, so each entity's credentials
        // and endpoint apply to its own upload.
        configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        configuration.setSocketTimeout(15 * 1000); // socket超时，15秒
        configuration.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        configuration.setMaxErrorRetry(3); // 失败后最大重试次数，3次
        OSSLog.enableLog();

        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                entity.getAccessKeyId(),
                entity.getAccessKeySecret(),
                entity.getSecurityToken()
        );
        // Replaces the shared client that uploadObject relies on.
        oss = new OSSClient(context, entity.getEndpoint(), credentialProvider, configuration);
        uploadObject(entity.getBucket(), entity.getUploadImgPath(), entity.getFilePath(), callback);
    }

    /**
     * 上传功能
     *
     * @param bucketName
     * @param objectKey
     * @param uploadFilePath
     */
    public void uploadObject(final String bucketName, final String objectKey, final String uploadFilePath, final UploadCallback callback) {
        String nObjectKey = objectKey;
        // Removes exactly one leading slash: "/img/a.jpg" becomes "img/a.jpg", while "//a" becomes
        // "/a". A null key throws here.
        if (objectKey.startsWith("/")) {
            nObjectKey = objectKey.substring(1);
        }
        LogUtils.info(TAG, "objectKey:" + nObjectKey);
        request = new PutObjectRequest(bucketName, nObjectKey, uploadFilePath);
        ObjectMetadata metadata = new ObjectMetadata();
        // Every upload is tagged as generic binary, whatever the file type.
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
//设置上传文件进度回调
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress is only logged, for example currentSize 512000 of totalSize 1024000 at the
            // halfway point.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.info(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // Returns at once; the outcome arrives later through one of the two callbacks below.
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.info(TAG, "uploadSuccess");
                // Success is reported once the server has accepted the object, with an empty url.
                if (callback != null) {
                    callback.onSuccess("");
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The message is the service exception's text when the server rejected the
                // request, and empty otherwise, as for client-side failures. If building it or the
                // callback itself throws, onError is called again with an empty message.
                if (callback != null) {
                    try {
                        if (serviceException != null) {
                            callback.onError(serviceException.toString());
                        } else {
                            callback.onError("");
                        }
                    } catch (Exception e) {
                        callback.onError("");
                    }

                }
// 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Service failures log the error code, request id, host id and raw server message.
                // Client exceptions only print their stack trace.
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.info(TAG, "ErrorCode=" + serviceException.getErrorCode());
                    LogUtils.info(TAG, "RequestId=" + serviceException.getRequestId());
                    LogUtils.info(TAG, "HostId=" + serviceException.getHostId());
                    LogUtils.info(TAG, "RawMessage=" + serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Receives the result of uploadObject: onSuccess after the put succeeds, onError with the
     * message built in onFailure.
     */
    public interface UploadCallback {

        void onSuccess(String url);

        void onError(String message);

    }

}
