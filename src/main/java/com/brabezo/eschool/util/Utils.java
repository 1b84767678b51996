/*
 * Collects shared app helpers: view lookup, head-image loading through ImageLoader, confirmation
 * dialogs, calls and SMS, SharedPreferences access, photo rotation, and display text for codes
 * from the server. The preference helpers read and write through the AppContext singleton, so they
 * need the application to exist. loadHeadImage builds the same cache path as ImageLoader's
 * default, so both share cached files.
 */
package com.brabezo.eschool.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppData;
import com.brabezo.eschool.bean.terminal.TerminalInfo;
import com.brabezo.eschool.logic.common.CommHelper;
import com.brabezo.eschool.logic.common.ConfireDlg;
import com.brabezo.eschool.logic.system.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共工具
 */
public class Utils {

	private static final String FILE_HOST = "http://203.0.113.10:8000/";

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The cast is unchecked, so asking for the wrong view type fails only where the result is
		// used.
		return (T) view.findViewById(id);
	}

	/** 异步加载头像，缓存到 SD/eAnXin/cache/picture/url.hashCode() */
	public static void loadHeadImage(String faceImg, ImageView iv) {
		if (StringUtils.isEmpty(faceImg)) {
			// Tagging the view with "" stops an earlier pending load from replacing the default
			// face once it finishes.
			iv.setTag("");
			iv.setImageResource(R.drawable.default_userface);
			return;
		}
		String url = FILE_HOST + faceImg;
		// The file name is url.hashCode() in the same directory ImageLoader uses by default, so
		// loadImage and this method find each other's files.
		ImageLoader.show(url, FileUtils.getFile("/eAnXin/cache/picture", String.valueOf(url.hashCode())), iv,
				R.drawable.default_userface);
	}

	public static void hideSoftInputView(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void showExitDlg(Activity activity) {
		new ConfireDlg.Builder(activity).setTitle("提示").setContent("确定退出吗?")
				.setYesButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming ends the whole app through AppContext, and "取消" only closes
						// the dialog.
						AppContext.getInstance().exitApp();
					}
				}).setNoButton("取消", null).create().show();
	}

	public static void showSwitchAccoutDlg(final Activity activity) {
		new ConfireDlg.Builder(activity).setTitle("提示").setContent("确定切换账号吗?")
				.setYesButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, LoginActivity.class);
						// The extra cmd_switchAccout tells LoginActivity it was opened to switch
						// accounts.
						intent.putExtra("cmd_switchAccout", true);
						activity.startActivity(intent);
						// 结束主界面(标签页所在的父Activity)
						(activity.getParent() == null ? activity : activity.getParent()).finish();
					}
				}).setNoButton("取消", null).create().show();
	}

	public static void showNetWorkCfgDlg(Activity activity) {
		CommHelper.showNetCfgDlg(activity);
	}

	public static void callPhone(Context context, String number) {
		// ACTION_CALL dials at once instead of showing the dialler, and Android requires the
		// CALL_PHONE permission for it.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	/** 打开短信编辑 */
	public static void callSMS(Context context, String number, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/** 后台发送短信指令 */
	public static void sendSMSCmd(String number, String text) {
		// No sent or delivered intents are passed, so the caller never learns whether the message
		// went out.
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}

	public static String getRstFailString(int status) {
		switch (status) {
		case 1:
			return "操作失败";
		case 2:
			return "参数错误";
		default:
			// Any other code is shown with its number, so status 7 gives "操作失败(7)".
			return "操作失败(" + status + ")";
		}
	}

	public static void saveSharedPreferences(String file, String key, String value) {
		// commit writes to disk before returning, so the value is saved even if the process ends
		// right away.
		AppContext.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void saveSharedPreferences(String file, String key, boolean value) {
		AppContext.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static String readSharedPreferences(String file, String key, String def) {
		return AppContext.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}

	public static boolean readSharedPreferences(String file, String key, boolean def) {
		return AppContext.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	/** 照片EXIF中的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three rotated orientations give a non-zero angle. Mirrored or unknown
			// orientations, and files that cannot be read, give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// This returns a new bitmap with filtering on, and the bitmap passed in is left as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 以JPEG保存 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG has no alpha channel, so transparent areas lose their transparency when saved.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int studentStatuesColor(String state) {
		if ("正常".equals(state)) {
			return R.color.student_check_normal;
		} else if ("迟到".equals(state)) {
			return R.color.student_check_late;
		} else if ("未到".equals(state)) {
			return R.color.student_check_unarrive;
		}
		// Any other state, null included, gets the leave-early colour.
		return R.color.student_check_leave_early;
	}

	/** 终端类型: 0考勤机, 2手表, 其它学生卡 */
	public static String terminalTypeName(String type) {
		return "0".equals(type) ? "考勤机" : "2".equals(type) ? "手表" : "学生卡";
	}

	/** 性别: 1男, 2女 */
	public static String sexName(String sex) {
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "未知";
	}

	/** 终端状态: 1已激活 */
	public static String terminalStatusName(String status) {
		return "1".equals(status) ? "已激活" : "未激活";
	}

	public static void sexBackGround(String sex, ImageView iv) {
		iv.setImageResource("1".equals(sex) ? R.drawable.boy : "2".equals(sex) ? R.drawable.girl : R.drawable.unknowsex);
	}

	public static int px2dip(int px) {
		// Adding 0.5 rounds to the nearest dp. For example, 301 px at density 2 gives 151.
		return (int) (px / AppData.DENSITY + 0.5f);
	}

	/** 平移动画(地图弹出按钮) */
	public static void propertyValuesHolder(View view, float dx, float dy, int duration, Handler handler) {
		final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat("translationX", 0, dx),
				PropertyValuesHolder.ofFloat("translationY", 0, dy)).setDuration(duration);
		// Starting through the handler runs the animation on that handler's thread, and it moves
		// the view from its current place by dx and dy.
		handler.post(new Runnable() {
			@Override
			public void run() {
				anim.start();
			}
		});
	}

	/** 去掉无坐标的定位点 */
	public static List<TerminalInfo> formatLocList(List<TerminalInfo> list) {
		List<TerminalInfo> result = new ArrayList<TerminalInfo>();
		for (TerminalInfo info : list) {
			// string2double gives 0 for missing or unparsable coordinates, so such entries are
			// dropped along with null entries.
			if (info != null && StringUtils.string2double(info.getClatitude()) != 0
					&& StringUtils.string2double(info.getClongitude()) != 0) {
				result.add(info);
			}
		}
		return result;
	}
}
