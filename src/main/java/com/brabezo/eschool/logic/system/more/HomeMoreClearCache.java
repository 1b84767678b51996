/*
 * Shows the sizes of the cached picture and video folders under AppData.SD_PATH and clears them on
 * confirmation. onClick maps each row to an index from 0 to 3. cleanDeal shows a confirmation
 * dialog worded from the matching cleanItem entry, and on confirm deleteFile empties the folder,
 * measures what is left and updates that row's size label.
 */
package com.brabezo.eschool.logic.system.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.ConfireDlg2;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.util.FileUtils;

import java.io.File;

/**
 * 描述:清理缓存
 * 
 */
public class HomeMoreClearCache extends BaseActivity {
	private LinearLayout clearList = null;
	private LinearLayout clearChat = null;
	private LinearLayout clearPicture = null;
	private TextView clearPictureCount;
	private LinearLayout clearVideo = null;
	private TextView clearVideoCount;
	/**
	 * Both are set only by files() and stay null until init() has called it.
	 */
	private File pictureDir, videoDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_clear_cache);
		createHandler();
		initHeadView();
		init();
	}

	/**
	 * Description:初始化标题栏
	 */
	private void initHeadView() {
		mTopBar = new TopBar(this);
		mTopBar.setPathName("清除缓存");
	}

	private void init() {
		clearList = (LinearLayout) findViewById(R.id.clear_list);
		clearChat = (LinearLayout) findViewById(R.id.clear_chat_msg);
		clearPicture = (LinearLayout) findViewById(R.id.clear_picture_ll);
		clearPictureCount = (TextView) findViewById(R.id.clear_picture_count);
		clearVideo = (LinearLayout) findViewById(R.id.clear_video_ll);
		clearVideoCount = (TextView) findViewById(R.id.clear_video_count);
		// The folder paths must be built before the two size lookups, which read pictureDir and
		// videoDir.
		files();
		clearPictureCount.setText(getPictureCount());
		clearVideoCount.setText(getVideoCount());
	}

	/**
	 * 描述:获取缓存的路径
	 */
	private void files() {
		pictureDir = new File(AppData.SD_PATH + "/eAnXin/cache/picture");
		videoDir = new File(AppData.SD_PATH + "/eAnXin/cache/vidio");
	}

	/**
	 * 描述:确认后清理对应项的缓存，仅图片(2)和视频(3)有实际操作
	 */
	private void cleanDeal(final int i) {
		// The array is indexed with onClick's values 0 to 3, so it needs at least four entries.
		String[] items = getResources().getStringArray(R.array.cleanItem);
		ConfireDlg2 dlg = new ConfireDlg2.Builder(this)
				.setTitle("提示")
				.setContent(items[i])
				.setYesButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (i == 2) {
							deleteFile(pictureDir, clearPictureCount);
						} else if (i == 3) {
							deleteFile(videoDir, clearVideoCount);
						}
					}
				}).setNoButton("取消", null).create();
		dlg.show();
	}

	/**
	 * A null or missing folder only shows the "no cache" toast and leaves the label unchanged.
	 */
	public void deleteFile(File f, TextView tv) {
		if (f != null && f.exists()) {
			double leftSize;
			showProdialog(null, "正在删除，请稍后...", null);
			FileUtils.deleteAllFile(f);
			// 判断是否完全删除（删不掉的文件留下，不再反复检查）
			leftSize = FileUtils.getDirSize(f);
			hideProdialog();
			showLongToast(leftSize == 0 ? "缓存已删除" : "部分缓存无法删除");
			tv.setText(FileUtils.formatSize(leftSize));
		} else {
			showLongToast("无缓存记录");
		}
	}

	public String getVideoCount() {
		double videoSize = FileUtils.getDirSize(videoDir);
		return FileUtils.formatSize(videoSize);
	}

	public String getPictureCount() {
		double pictureSize = FileUtils.getDirSize(pictureDir);
		return FileUtils.formatSize(pictureSize);
	}

	/**
	 * Each of the four row ids maps to the index cleanDeal expects; any other view id does
	 * nothing.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.clear_list:
			cleanDeal(0);
			break;
		case R.id.clear_chat_msg:
			cleanDeal(1);
			break;
		case R.id.clear_picture_ll:
			cleanDeal(2);
			break;
		case R.id.clear_video_ll:
			cleanDeal(3);
			break;
		}
	}
}
