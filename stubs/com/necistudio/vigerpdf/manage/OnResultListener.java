package com.necistudio.vigerpdf.manage;

import android.graphics.Bitmap;

/** Stand-in for VigerPDF's OnResultListener: one call per rendered page, download progress, or the failure. */
public interface OnResultListener {

	void resultData(Bitmap data);

	void progressData(int progress);

	void failed(Throwable throwable);
}
