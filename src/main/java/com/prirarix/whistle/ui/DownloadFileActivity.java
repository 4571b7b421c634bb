/*
 * Downloads one notice attachment and shows its progress. onCreate parses the file extra as JSON
 * into a NoticeFileInfo and fills the icon, name and size views. When the device is online it
 * checks the toggle, and the DownloadToggleListener attached to the toggle responds to that
 * change. startDownload builds the local path and passes the transfer to FileDownloader together
 * with a DownloadProgressListener. finish cancels a started task and, when deleteFileOnExit is
 * set, deletes the file at localPath.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.utils.FileSuffixUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.baselib.widget.ToastUtils;

import java.io.File;

/**
 * 下载附件界面
 *
 */
public class DownloadFileActivity extends SwipeBackActivity {
	
	NoticeFileInfo fileInfo;
	int jumpToDownload;
	
	ProgressBar progressBar;
	CheckBox toggleBox;
	private ImageView iconView; // 文件图标
	private TextView nameView;	// 文件名
	TextView sizeView;	// 文件已下载大小/文件总大小
	
	FileDownloader.DownloadTask downloadTask;	// 下载文件操作
	/**
	 * Set once in onCreate from the attachment's size and shown as the total in sizeView.
	 */
	float fileSize;	// 文件总大小，单位MB
	String localPath;	// 下载文件本地存储的路径
	
	boolean downloadStarted;	// 下载任务是否已经开始
	boolean deleteFileOnExit;	// 退出页面是否删除文件
	
	/**
	 * 消息的ID
	 */
	String msgId;

	/**
	 * 开始下载；无网络时取消勾选
	 */
	final void startDownload() {
		// Without a network the toggle is unchecked again, so the check the user just made is
		// undone and no task is created.
		if (!WhistleUtils.checkNetworkConnected(this)) {
			toggleBox.setChecked(false);
		}
		else {
			// The local path lies under the download directory and is built from both the
			// attachment name and msgId. downloadTask keeps the returned task so that finish can
			// cancel it.
			localPath = WhistleUtils.getDownloadDir() + File.separator + WhistleUtils.getLocalFileName(fileInfo.getName(), msgId);
			downloadTask = FileDownloader.download(fileInfo.getPath(), localPath, new DownloadProgressListener(this), false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_download);
		
		Bundle bundle = getIntent().getExtras();
		// A missing file extra defaults to an empty string. That skips parsing, leaves fileInfo
		// null, and leads to the failure toast and finish.
		String file = bundle.getString("file", "");
		msgId = bundle.getString("MSG_ID");
		jumpToDownload = bundle.getInt("JUMP_TO_DOWNLOAD_FILE");
		if (!TextUtils.isEmpty(file)) {
			fileInfo = WhistleUtils.gson.fromJson(file, NoticeFileInfo.class);
		}
		
		if (fileInfo != null) {
			setIphoneTitle(fileInfo.getName());
			
			iconView = (ImageView)findViewById(R.id.iv_file_icon);
			nameView = (TextView)findViewById(R.id.iv_file_name);
			progressBar = (ProgressBar)findViewById(R.id.progress_bar_download);
			sizeView = (TextView)findViewById(R.id.iv_file_size);
			toggleBox = (CheckBox)findViewById(R.id.cb_download_toggle);
			
			iconView.setImageResource(FileSuffixUtils.getFileIcon(fileInfo.getType()));
			nameView.setText(fileInfo.getName());
			fileSize = FileSuffixUtils.toMegabytes(fileInfo.getSize());
			sizeView.setText("0MB/" + fileSize + "MB");
			// The listener is attached before setChecked(true), so checking the box here goes
			// through it just as a tap would. With no network the box stays unchecked and nothing
			// starts.
			toggleBox.setOnCheckedChangeListener(new DownloadToggleListener(this));
			
			if (WhistleUtils.checkNetworkConnected(this)) {
				toggleBox.setChecked(true);
			}
		}
		else {
			ToastUtils.makeText("获取附件信息失败！", 0).show();
			finish();
		}
	}
	
	@Override
	protected View createLeftView() {
		return generateDefaultLeftView();
	}
	
	@Override
	public void finish() {
		// 终断下载任务
		if (downloadStarted && downloadTask != null) {
			downloadTask.cancel();
		}
		
		// 删除本地文件
		if (deleteFileOnExit) {
			FileDownloader.DownloadTask.deleteFile(localPath);
		}
		
		super.finish();
	}
}
