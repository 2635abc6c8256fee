/*
 * A Runnable that holds the activity, the upload entity, the row index and a submit flag. Its run
 * method starts the upload, and ImageUploadCallback reads these fields back when the result
 * arrives.
 */
package com.bralavio.user.Parent.Activity;

import com.bralavio.user.Mode.Data.OssEntity;
import com.bralavio.user.Utils.OssUploader;

class UploadTask implements Runnable {
	final PCorrectionActivity activity;
	final OssEntity entity;
	final int index;
	final boolean submit;

	UploadTask(PCorrectionActivity activity, OssEntity entity, int index, boolean submit) {
		this.activity = activity;
		this.entity = entity;
		this.index = index;
		this.submit = submit;
	}

	@Override
	public void run() {
		OssUploader.getInstance(activity.context).upload(entity, new ImageUploadCallback(this));
	}
}
