/*
 * Uploads a local file in two asynchronous steps. The first is a back-end request for OSS upload
 * data for the file's extension, and the second is the upload itself through OssUploader with that
 * data. The request goes through the io-to-main transformer, so its results are handled on the
 * main thread. On success the caller gets the entity's upload path, not the URL that OssUploader
 * reports.
 */
package com.bralavio.user.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.callback.DataCallback;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * Uploads a local file to OSS: asks the back-end for an upload token for the file's extension,
 * then uploads with OssUploader. The callback gets onEvent(0, uploadPath) on success and
 * onEvent(1, null) on any failure.
 */
public final class FileUploadUtils {
    private static final String TAG = "FileUploadUtils";

    private FileUploadUtils() {
    }

    /**
     * callback must not be null; an empty path or a file that does not exist fails synchronously,
     * before any request is made.
     */
    public static void uploadFile(final Context context, String localPath, final DataCallback callback) {
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            callback.onEvent(1, null);
            return;
        }
        final File file = new File(localPath);
        String name = file.getName();
        // The extension keeps its dot and is taken after the last one: "photo.png" gives ".png",
        // "a.tar.gz" gives ".gz", and a name without a dot falls back to ".jpg".
        String fileExt = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        Map<String, Object> params = new HashMap<>();
        params.put("fileExt", fileExt);
        RetrofitClient.getInstance().getApiService().getOssfsTokenFileExt(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) {
                        // The response data is parsed by Gson into an OssEntity; null data is
                        // reported as a failure.
                        final OssEntity entity = response.getData() == null ? null
                                : new Gson().fromJson(response.getData(), OssEntity.class);
                        if (entity == null) {
                            callback.onEvent(1, null);
                            return;
                        }
                        // The local path is stored on the entity, which is the only description of
                        // the upload that OssUploader receives.
                        entity.setFilePath(file.getPath());
                        OssUploader.getInstance(context).upload(entity, new OssUploader.UploadCallback() {
                            @Override
                            public void onSuccess(String url) {
                                // The url argument is not used; the caller receives the upload
                                // path that the back-end put in the entity.
                                callback.onEvent(0, entity.getUploadImgPath());
                            }

                            @Override
                            public void onError(String message) {
                                callback.onEvent(1, null);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        // A network or server error on the token request is logged and reported as
                        // failure code 1.
                        Logger.e(TAG, "uploadFile token: " + t);
                        callback.onEvent(1, null);
                    }
                });
    }
}
