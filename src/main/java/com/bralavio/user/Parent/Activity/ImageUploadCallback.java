/*
 * Handles the result of one image upload that UploadTask starts through OssUploader. Success and
 * failure both delete the local file at the entity's path.
 */
package com.bralavio.user.Parent.Activity;

import android.text.TextUtils;

import com.bralavio.user.Utils.MediaFileUtils;
import com.bralavio.user.Utils.OssUploader;

import java.io.File;

class ImageUploadCallback implements OssUploader.UploadCallback {

	final UploadTask task;

	ImageUploadCallback(UploadTask task) {
		this.task = task;
	}

	@Override
	public void onSuccess(String url) {
		MediaFileUtils.deleteFile(new File(task.entity.getFilePath()));
		// On success, a non-empty upload path is copied onto the row at task.index in both
		// activity lists, then that row is submitted.
		if (!TextUtils.isEmpty(task.entity.getUploadImgPath())) {
			task.activity.submitData.get(task.index)
					.setHomeworkPictureEditPath(task.entity.getUploadImgPath());
			task.activity.pictures.get(task.index)
					.setCorrectedPictureUrl(task.entity.getUploadImgPath());
		}
		task.activity.submitCorrectHomework(task.index, task.submit);
	}

	@Override
	public void onError(String errorMsg) {
		MediaFileUtils.deleteFile(new File(task.entity.getFilePath()));
		task.activity.dismissLoading();
	}
}
