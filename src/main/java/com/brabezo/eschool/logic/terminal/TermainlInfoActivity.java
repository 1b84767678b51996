/*
 * Shows and edits the details of one child terminal, chosen by its position in the current user's
 * child list. onCreate binds the views, fills name, number and face from the cached TerminalPart,
 * and schedules checkLastRun, which fetches the terminal details from the server and then reposts
 * itself every checkLastTime ms. Every server reply comes back through mHandler into
 * dealHandlerMsg, which routes it by message id. Edits are staged: a new name comes back from
 * AddPhoneNumActivity, and a new avatar goes through camera or album, then crop, into cacheFile.
 * Only the Save button sends them, through loadChangeName for a name-only edit or postFile for an
 * avatar upload, and a successful save raises the home screens' isChangeIcon flags and finishes
 * with RESULT_OK.
 */
package com.brabezo.eschool.logic.terminal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.terminal.TerminalInfo;
import com.brabezo.eschool.bean.terminal.TerminalInfoObj;
import com.brabezo.eschool.bean.terminal.TerminalPart;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.logic.system.HomeMapActivity;
import com.brabezo.eschool.logic.system.HomeMessageActivity;
import com.brabezo.eschool.logic.system.HomeTabActivity;
import com.brabezo.eschool.logic.terminal.card.AddPhoneNumActivity;
import com.brabezo.eschool.util.FileUtils;
import com.brabezo.eschool.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 终端详细信息
 *
 */
public class TermainlInfoActivity extends BaseActivity {


    /**
     * Filled from the server reply in dealCardLastPosition; nameTV also holds the edited, unsaved
     * name that both save requests send.
     */
    private TextView nameTV;
    private TextView numTV;
    private TextView meid;
    private TextView ver;
    private TextView starTime;
    private TextView visiTime;
    private TextView visiOpt;
    private TextView creatTime;
	private TextView sex;
	private TextView birth;
	private TextView studentNo;
	private TextView className;
	private TextView type;
	private TextView status;

    /**
     * Handler message ids (this, MSG_CHANGE_NAME 3 and MSG_CHANGE_ICON 5) must stay distinct,
     * because dealHandlerMsg switches on msg.what alone.
     */
    protected static final int MSG_CARD_GET_LAST = 0;

    /**
     * Child entry taken from the user's list; its id keys every request, and its name and face_img
     * are overwritten in place after successful saves and fetches.
     */
    private TerminalPart card;//宝贝
    /**
     * Latest server details, replaced only when a fetch returns status 0.
     */
    private TerminalInfo termInfo;
    /**
     * Cropped and rotated avatar shown in mUserFaceIv; released in onDestroy.
     */
    private Bitmap bitmap;
    // 显示头像的ImageView
    CircleImageView mUserFaceIv;
    File imgFile;
    /**
     * Shared scratch file in the picture cache: camera output, crop output, then renamed into the
     * per-card icon file by postFile; onDestroy deletes it if it is still present.
     */
    private File cacheFile;
    // 自动定时获得位置进度，单位毫秒(30分钟)
    private int checkLastTime = 1800000;
    /**
     * True only until the first automatic run has issued its request, so only the first fetch
     * shows the progress dialog and later refreshes are silent.
     */
    private boolean isCheck = true;

    //待定位宝贝的position
    private int position;

    protected static final int MSG_CARD_ORIENT = MSG_CARD_GET_LAST + 1;
    /*******************************修改头像代用字段*********************************/
    private final int REQUESTCODE_CAMERA = 0;
    private final int REQUESTCODE_ALBUM = 1;
    private final int REQUESTCODE_IMAGE_CUT = 2;
    private final int MSG_CHANGE_NAME = 3;
    private final int MSG_CHANGE_ICON = 5;
    private File iconFile;
    /**
     * Set once a cropped avatar is shown; doSaveClick uses it to choose the upload path over the
     * name-only edit.
     */
    private boolean isChangeIcon = false;
    /**
     * Rotation read from the camera file and reapplied to the cropped bitmap; album picks use 0.
     */
    private int degree;     // 图片旋转角度，相机拍摄时照片会旋转.

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.cterminal_info_detail);
        // 创建Handler
        createHandler();
        initHeadView();

        // The first fetch runs 300 ms later on the main thread, after onCreate has already
        // assigned card, so the request always has an id to send.
        mHandler.postDelayed(checkLastRun, 300);
        Intent it = getIntent();
        position = it.getIntExtra("position", 0);
        System.out.println("===position=的值==" + position);
        card = mApplication.getCurrentUser().getChildList().get(position);
        init();
    }

    /**
     * Views must be bound here before init and before any handler message touches them; the TopBar
     * submit button is the only path into doSaveClick.
     */
    public void initHeadView() {
        mTopBar = new TopBar(this);
        mTopBar.setPathName("宝贝信息");
        mTopBar.setSubmitClickListenter("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSaveClick();
            }
        });

        nameTV = (TextView) findViewById(R.id.more_baby_info_name);
        numTV = (TextView) findViewById(R.id.more_baby_info_num);
        mUserFaceIv = (CircleImageView) findViewById(R.id.more_baby_info_icon);
        meid = (TextView) findViewById(R.id.more_baby_info_meid);
        ver = (TextView) findViewById(R.id.more_baby_info_ver);
        starTime = (TextView) findViewById(R.id.more_baby_info_startup_time);
        visiTime = (TextView) findViewById(R.id.more_baby_info_visited_time);
        visiOpt = (TextView) findViewById(R.id.more_baby_info_visited_opt);
        creatTime = (TextView) findViewById(R.id.more_baby_info_created_time);

        sex = (TextView) findViewById(R.id.more_baby_info_sex);
        birth = (TextView) findViewById(R.id.more_baby_info_birth);
        studentNo = (TextView) findViewById(R.id.more_baby_info_student_no);
        className = (TextView) findViewById(R.id.more_baby_info_class_name);
        type = (TextView) findViewById(R.id.more_baby_info_type);
        status = (TextView) findViewById(R.id.more_baby_info_status);
    }

    /**
     * Shows the cached list values at once so the screen is not blank while the first fetch is in
     * flight.
     */
    private void init() {
        nameTV.setText(card.getName());
        numTV.setText(card.getNumber());
        Utils.loadHeadImage(card.getFace_img(), mUserFaceIv);
    }

    /**
     * 宝贝定位线程
     */
    private Runnable checkLastRun = new Runnable() {

        @Override
        public void run() {
            // Rescheduling before the fetch keeps the cycle going every 30 minutes; the handler
            // holds the callback until it is removed.
            mHandler.postDelayed(this, checkLastTime);
            doLoadCardLastPosition();
            isCheck = false;
        }

    };

    /**
     * 获取宝贝信息
     */
    public void doLoadCardLastPosition() {
        // Uses isCheck, so the first automatic call shows the dialog and later ones do not.
        doLoadCardLastPosition(isCheck);
    }

    /**
     * arg1 carries the outcome: -50 is an error with an AppException in obj, and -49 is success
     * with a parsed TerminalInfoObj. Errors go to mTopBar.doErrReload with this method's name so
     * the bar can offer a reload.
     */
    private void dealCardLastPosition(Message msg) {
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    mTopBar.doErrReload(exp, "doLoadCardLastPosition");
                }
                break;
            case -49:
                if (msg.obj != null) {
                    TerminalInfoObj posList = (TerminalInfoObj) msg.obj;
                    // A non-zero status is dropped silently, and the views keep their previous
                    // values.
                    if (posList.getStatus() == 0) {
                        termInfo = posList.getResult();
                        System.out.println("mTerminalInfo" + termInfo);
                        nameTV.setText(termInfo.getName());
                        numTV.setText(termInfo.getNumber());
                        String Cretime = termInfo.getCreated_time();
                        String vt = termInfo.getStartup_time();
                        String vt1 = termInfo.getVisited_time();
                        String vo = termInfo.getVisited_opt();

                        System.out.println("==C=S=VT=VO===" + Cretime + vt + vt1 + vo);
                        meid.setText(termInfo.getMeid());
						// The ver view shows the IMSI value.
						ver.setText(termInfo.getImsi());
						starTime.setText(vt);
                        visiTime.setText(vt1);
                        visiOpt.setText(vo);
                        creatTime.setText(Cretime);

                        // Numeric codes are turned into display labels by the Utils helpers.
                        sex.setText(Utils.sexName(termInfo.getSex()));
                        status.setText(Utils.terminalStatusName(termInfo.getStatus()));

                        //头像缓存机制
                        System.out.println("card.getFace_img()=1=>" + card.getFace_img());

                        birth.setText(termInfo.getBirth());
                        studentNo.setText(termInfo.getStudent_no());
                        className.setText(termInfo.getClass_name());
                        type.setText(Utils.terminalTypeName(termInfo.getType()));
                        // The server's face path replaces the cached one before the image is
                        // reloaded.
                        card.setFace_img(termInfo.getFace_img());
                        System.out.println("card.getFace_img()=2=>" + card.getFace_img());
                        Utils.loadHeadImage(card.getFace_img(), mUserFaceIv);

                        // The cached picture is named by the hash of the full image URL string,
                        // and that name is stored under termainalImgName/oldname so dealChangeIcon
                        // can delete this file after a new upload.
                        String imgUrl = "http://203.0.113.10:8000/" + card.getFace_img();
                        String imgName = String.valueOf(imgUrl.hashCode());
                        Utils.saveSharedPreferences("termainalImgName", "oldname", imgName);
                        System.out.println("termainalImgName===termainalImgName============>" + imgName);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取宝贝信息
     *
     * @param prepare 是否开启进度条 false为自动刷新定位
     */
    public void doLoadCardLastPosition(boolean prepare) {
        // prepare is true only for the first fetch, through isCheck.
        if (prepare) {
            showProdialog(null, "数据加载中,请稍后....", null);
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The reply is parsed into TerminalInfoObj and delivered on mHandler as MSG_CARD_GET_LAST.
        paramMap.put("tid", card.getId());
        RequestParams reqParams = new RequestParams("http://www.app.example/mobile/terminal_info", paramMap);
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CARD_GET_LAST,
                TerminalInfoObj.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    /**
     * 修改昵称
     */
    private void loadChangeName() {
        // Sends the current face_img together with the new name, so the edit leaves the avatar
        // unchanged; the reply arrives as a ResultStr under MSG_CHANGE_NAME.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("tid", card.getId());// 要修改的终端id
        paramMap.put("face_img", card.getFace_img());
        paramMap.put("name", nameTV.getText().toString());

        RequestParams reqParams = new RequestParams("http://www.app.example/mobile/terminal_edit", paramMap);

        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CHANGE_NAME,
                ResultStr.class.getName());
        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    @Override
    public void dealHandlerMsg(Message msg) {
        switch (msg.what) {
            case MSG_CARD_GET_LAST:
                dealCardLastPosition(msg);
                break;
            case MSG_CHANGE_NAME:
                dealChangeName(msg);
                break;
            case MSG_CHANGE_ICON:
                dealChangeIcon(msg);
                break;
            default:
                break;
        }
    }

    /**
     * 处理修改昵称
     *
     * @param msg
     */
    public void dealChangeName(Message msg) {
        // Unlike a fetch error, a save error is shown only as a toast, and the activity stays open
        // so the user can retry.
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
            case -49:
                if (msg.obj != null) {
                    ResultStr info = (ResultStr) msg.obj;
                    if (info.getStatus() == 0) {
                        // The home screens are flagged even for a name-only change, then card is
                        // updated in place and the caller gets RESULT_OK.
                        changeIcon();
                        card.setName(nameTV.getText().toString());
                        showShortToast("保存成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showShortToast("保存失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理修改头像
     *
     * @param msg
     */
    public void dealChangeIcon(Message msg) {
        // arg1 -48 marks upload progress and is only logged; -50 and -49 follow the same
        // convention as the other replies.
        hideProdialog();
        switch (msg.arg1) {
            case -50:
                if (msg.obj != null) {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(this);
                }
                break;
            case -49:
                if (msg.obj != null) {
                    ResultStr info = (ResultStr) msg.obj;
                    if (info.getStatus() == 0) {
                        changeIcon();
                        System.out.println("成功保存");
                        card.setName(nameTV.getText().toString());
                        // On success the server's result is the new face path, which is stored on
                        // card.
                        card.setFace_img(info.getResult());

                        // The cached picture for the old URL is found by the hash saved in
                        // dealCardLastPosition and deleted.
                        String oldNmae = Utils.readSharedPreferences("termainalImgName", "oldname", "");
                        System.out.println("termainalImgName===termainalImgName============>" + oldNmae);
                        File fileOldImg = FileUtils.getFile("/eAnXin/cache/picture", oldNmae);
                        fileOldImg.delete();

                        // The uploaded file is moved into the cache under the hash of the new URL,
                        // the same naming rule dealCardLastPosition uses.
                        String imgUrl = "http://203.0.113.10:8000/" + info.getResult();
                        String imgName = String.valueOf(imgUrl.hashCode());
                        File srcDir = FileUtils.createFile("/eAnXin/cache/picture", imgName);
                        if (iconFile != null) {
                            // The target is cleared first so renameTo does not collide with an
                            // existing file.
                            srcDir.delete();
                            iconFile.renameTo(srcDir);
                        }
                        iconFile = null;
                        showShortToast("保存成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showShortToast("保存失败");
                    }
                }
                break;
            case -48:
                System.out.println("HTTP_CB_PROGRESS");
                break;
            default:
                break;
        }
    }

    /**
     * 头像点击事件
     *
     * @param v
     */
    public void iconClick(View v) {
        showAlert();
    }

    /**
     * 名字点击事件
     *
     * @param v
     */
    public void nameClick(View v) {
        showName();
    }

    /**
     * 号码点击事件
     *
     * @param v
     */
    public void numClick(View v) {
        showShortToast("号码不可更改");
    }

    /**
     * 保存点击事件
     */
    public void doSaveClick() {

        // Three cases: no new avatar and an unchanged name only shows a toast; a changed name
        // alone goes through loadChangeName; a new avatar goes through postFile, which also sends
        // the current name, so one request covers both edits.
        String nick = nameTV.getText().toString();

        if (!isChangeIcon) {
            if (card.getName().equals(nick)) {
                showLongToast("没有任何更改");
            } else {
                System.out.println("card.getId()" + card.getId());
                showProdialog(null, "正在处理,请稍后....", null);
                loadChangeName();
            }
        } else {
            showProdialog(null, "正在处理,请稍后....", null);
            postFile(card.getId());
        }
    }

    /**
     * 显示修改头像的对话框
     */
    private void showAlert() {
        // Item 0 opens the album and item 1 the camera; cacheFile is created first for either, and
        // null is reported as missing storage.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"从相册中选择", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cacheFile = FileUtils.createFile("/eAnXin/cache/picture", "cache");
                if (cacheFile == null) {
                    showLongToast("无SD卡");
                } else if (which == 1) {
                    Uri imageUri = Uri.fromFile(cacheFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image into cacheFile, so the REQUESTCODE_CAMERA
                    // branch reads the file rather than the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, REQUESTCODE_CAMERA);
                } else if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUESTCODE_ALBUM);
                }
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_CAMERA:    // 拍摄图片
                if (resultCode == Activity.RESULT_OK) {
                    // cacheFile was set in showAlert before the camera was launched.
                    degree = Utils.readPictureDegree(cacheFile.getAbsolutePath());
                    startImageAction(Uri.fromFile(cacheFile), 128, 128, REQUESTCODE_IMAGE_CUT, true);
                }
                break;
            case REQUESTCODE_ALBUM:     // 从相册中选择
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    degree = 0;
                    startImageAction(uri, 128, 128, REQUESTCODE_IMAGE_CUT, true);
                }
                break;
            case REQUESTCODE_IMAGE_CUT: // 调用系统图片裁减功能
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop returns the bitmap in the "data" extra because startImageAction
                        // requests return-data.
                        bitmap = extras.getParcelable("data");
                        //旋转图片
                        bitmap = Utils.rotateBitmap(degree, bitmap);
                        mUserFaceIv.setImageBitmap(bitmap);
                        isChangeIcon = true;
                        // Without rotation, cacheFile already holds the crop output through
                        // EXTRA_OUTPUT; a rotated image is written back so the uploaded file
                        // matches what is shown.
                        if (degree != 0) {
                            Utils.saveBitmap(bitmap, cacheFile);
                        }
                    }
                }
                break;
            case INTENT_INPUT_NAME:     // 接收姓名
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String name = bundle.getString("KEY_INPUT1");
                    if (!TextUtils.isEmpty(name)) {
                        // Names over 12 characters are rejected, for example a 13-character name
                        // only shows a toast, and empty results are ignored.
                        if (name.length() > 12) {
                            showLongToast("名字不大于12个字");
                        } else {
                            nameTV.setText(name);
                        }
                    }
                }
                break;

            default:
                break;
        }


    }

    /**
     * 通知桌面头像该成功
     */
    private void changeIcon() {
        // Sets the static isChangeIcon flag on each of the three home activities.
        HomeMapActivity.isChangeIcon = true;
        HomeTabActivity.isChangeIcon = true;
        HomeMessageActivity.isChangeIcon = true;
    }

    /**
     * 发送修改后的头像
     */
    private void postFile(String id) {
        // The per-card icon file comes from AppContext under the key "card" plus the id; if it is
        // null, nothing is uploaded and the dialog is closed with a failure toast.
        iconFile = AppContext.getInstance().getIconFile("card" + card.getId());
        System.out.println("iconFile" + iconFile);
        if (iconFile != null) {
            if (cacheFile != null) {
                // The old icon is deleted so cacheFile can be renamed onto its path; cacheFile is
                // then nulled so onDestroy does not delete the moved file.
                iconFile.delete();
                cacheFile.renameTo(iconFile);
            }
            cacheFile = null;
            // Upload time in whole seconds, for example 12345678 ms becomes "12345", stored under
            // "icon" plus the id and sent with the upload.
            String time = String.valueOf(new Date().getTime() / 1000);
            AppContext.getInstance().getCfgProperties().set("icon" + id, time);
            // The flags are raised before the server answers; dealChangeIcon raises them again on
            // success.
            changeIcon();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("id", id);
            paramMap.put("type", "terminal_face");
            paramMap.put("name", nameTV.getText().toString());
            paramMap.put("time", time);
            Map<String, File> fileMap = new HashMap<String, File>();
            // The image goes as multipart field "face" with type terminal_face and the current
            // name; the reply comes back as MSG_CHANGE_ICON.
            fileMap.put("face", iconFile);
            RequestParams reqParams = new RequestParams("http://www.app.example/mobile/upload_file", paramMap);
            HttpHelper.getInstance().upFile(mHandler, MSG_CHANGE_ICON,
                    ResultStr.class.getName(), "http://www.app.example/mobile/upload_file",
                    reqParams.getMapParams(), fileMap);

        } else {
            hideProdialog();
            showShortToast("保存失败");
        }
    }

    /**
     * Request code for the name editor, distinct from codes 0 to 2.
     */
    private final int INTENT_INPUT_NAME = 6;

    /**
     * 显示修改昵称的对话框
     */
    private void showName() {
        // Opens the shared input screen; the entered text comes back under KEY_INPUT1, the same
        // key used here for the field label.
        Intent intent = new Intent();
        intent.setClass(this, AddPhoneNumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", "修改昵称");
        bundle.putString("KEY_INPUT1", "宝贝昵称：");
        bundle.putString("KEY_EX_TEXT", "最后记得点保存提交设置哦");
        intent.putExtras(bundle);
        startActivityForResult(intent, INTENT_INPUT_NAME);
    }

    /**
     * 开始修改头像的Activity
     *
     * @param uri
     * @param outputX
     * @param outputY
     * @param requestCode
     * @param isCrop
     */
    private void startImageAction(Uri uri, int outputX, int outputY, int requestCode, boolean isCrop) {
        // isCrop chooses the crop action over GET_CONTENT, and both get the same extras: a 1:1
        // aspect at outputX by outputY (128 by 128 here), written to cacheFile and also returned
        // as a bitmap. With no cacheFile nothing is launched, so no result ever arrives.
        Intent intent = null;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        if (cacheFile != null) {
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cacheFile));
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, requestCode);
        } else {
            System.out.println("cacheFile为空==startImageAction===》");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a leftover scratch image, for example after a crop that was never saved.
        if (cacheFile != null) {
            cacheFile.delete();
        }
        bitmap = null;
    }
}
