/*
 * Callback interface for preview, click, photo and voice view-switch events.
 */
package com.tw.ixnovia.common;

public interface PreviewChangeListener {
	void isPreviewIng(int num);

	void shortClick();

	void takephoto();

	/**
	 * 语音控制切换画面
	 *
	 * @param type 画面类型
	 */
	void voiceChangeView(int type);
}
