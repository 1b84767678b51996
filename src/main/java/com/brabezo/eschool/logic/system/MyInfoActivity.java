/*
 * Shows the current user's name, login number and face image, lets the user pick a new nickname or
 * photo, and sends the changes to the server when the top-bar save button is pressed. A new photo
 * comes from the album or the camera. It then goes through a square crop into a temporary cache
 * file and is rotated by the recorded degree, which sets isChangeIcon. On save, doSaveClick
 * uploads the photo together with the name if the icon changed, and otherwise sends a name-only
 * edit. Server replies return through mHandler to dealHandlerMsg, and on status 0 the in-memory
 * user is updated and the screen finishes with RESULT_OK.
 */
package com.brabezo.eschool.logic.system;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppException;
import com.brabezo.eschool.bean.ResultStr;
import com.brabezo.eschool.bean.User;
import com.brabezo.eschool.http.HttpDataCallback;
import com.brabezo.eschool.http.HttpHelper;
import com.brabezo.eschool.http.RequestParams;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.CircleImageView;
import com.brabezo.eschool.logic.terminal.card.AddPhoneNumActivity;
import com.brabezo.eschool.util.FileUtils;
import com.brabezo.eschool.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人详情
 *
 */
public class MyInfoActivity extends BaseActivity {

    CircleImageView mUserFaceIv;

    /**
     * Request codes must stay distinct from each other and from INTENT_INPUT_NAME, because
     * onActivityResult switches on all of them together.
     */
    private final int REQUESTCODE_CAMERA    = 0;
    private final int REQUESTCODE_ALBUM    = 1;
    private final int REQUESTCODE_IMAGE_CUT     = 2;
    /**
     * Message codes handed to the HTTP layer and matched against msg.what in dealHandlerMsg.
     */
    private final int MSG_CHANGE_NAME 		= 4;
    private final int MSG_CHANGE_ICON		 = 5;
    /**
     * Becomes true only after a crop returns a bitmap, and it makes doSaveClick take the upload
     * path instead of the name-only path.
     */
    private boolean isChangeIcon						= false;
    private final int INTENT_INPUT_NAME = 6;
    /**
     * Temporary picture that the camera and the crop write into; postFile moves it into iconFile,
     * and onDestroy deletes it if it is still held.
     */
    private File cacheFile;
    /**
     * Per-user icon file that is uploaded; after a successful reply it is renamed to the
     * hash-named cache file and then cleared.
     */
    private File iconFile;
    private Bitmap bitmap;

    private User user;
    private TextView numTV;
    private TextView nameTV;
    private TextView sexTV;
    private LinearLayout notUseInUser;

    /**
     * Taken from the captured photo for camera shots and reset to 0 for album picks, so the
     * cropped bitmap is rotated only when needed.
     */
    private int degree;//照片旋转角度


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cterminal_info_detail);

        createHandler();
        // Must run before init, which writes into the TextViews looked up here, and init also
        // needs user fetched first.
        initHeadView();
        user = mApplication.getCurrentUser();
        init();
    }

    /**
     * 头部标题
     */
    public void initHeadView()
    {
        mTopBar = new TopBar(MyInfoActivity.this);

        mTopBar.setPathName("用户信息");

        mTopBar.setSubmitClickListenter("保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doSaveClick();
            }
        });

        nameTV = (TextView)findViewById(R.id.more_baby_info_name);
        numTV = (TextView)findViewById(R.id.more_baby_info_num);
        sexTV = (TextView)findViewById(R.id.more_baby_info_sex);
        mUserFaceIv = (CircleImageView)findViewById(R.id.more_baby_info_icon);
        notUseInUser = (LinearLayout) this.findViewById(R.id.notuse_in_user);
        // The layout is shared, and this block is hidden on the user screen.
        notUseInUser.setVisibility(View.GONE);

    }

    private void init() {

        nameTV.setText(user.getUserName());
        numTV.setText(user.getLoginNum());
        // The default picture shows until loadHeadImage replaces it.
        mUserFaceIv.setImageResource(R.drawable.default_userface);
        Utils.loadHeadImage(user.getFaceImg(), mUserFaceIv);
        String url = "http://203.0.113.10:8000/" + user.getFaceImg();
        // The cache name of the current face image is the string hash of its full server URL. It
        // is stored so dealChangeIcon can delete that old cached picture once a new one is
        // accepted.
        String filename = String.valueOf(url.hashCode());
        Utils.saveSharedPreferences("userImgName","oldname",filename);
    }

    @Override
    public void dealHandlerMsg(Message msg)
    {
        // Message codes other than the two handled here are ignored.
        switch (msg.what)
        {
            case MSG_CHANGE_NAME:
                dealChangeName(msg);
                break;
            case MSG_CHANGE_ICON:
                dealChangeIcon(msg);
                break;
        }
    }

    /**
     * 修改用户名返回信息
     * @param msg
     */
    public void dealChangeName(final Message msg)
    {
        hideProdialog();
        // arg1 carries the outcome, and any other value does nothing more than hide the dialog.
        switch (msg.arg1)
        {
            case -50:   // 请求出错
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(MyInfoActivity.this);
                }
                break;
            case -49:   // 请求成功
                if (msg.obj != null)
                {
                    ResultStr info = (ResultStr) msg.obj;
                    // Only status 0 counts as success; any other status leaves the screen open
                    // with the edited name still shown.
                    if (info.getStatus() == 0)
                    {
                        // Called on a name-only change too, so the flags shared with the home
                        // screens are set either way.
                        changeIcon();
                        // The stored name changes only after the server accepts it.
                        user.setUserName(nameTV.getText().toString());
                        showShortToast("保存成功");
                        setResult(RESULT_OK);
                        MyInfoActivity.this.finish();
                    } else
                    {
                        showShortToast("保存失败");
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改头像返回信息
     * @param msg
     */
    public void dealChangeIcon(final Message msg)
    {
        hideProdialog();
        switch (msg.arg1)
        {
            case -50:   // 请求出错
                if (msg.obj != null)
                {
                    AppException exp = (AppException) msg.obj;
                    exp.makeToast(MyInfoActivity.this);
                }
                break;
            case -49:   // 请求成功
                if (msg.obj != null)
                {
                    ResultStr info = (ResultStr) msg.obj;
                    if (info.getStatus() == 0)
                    {
                        changeIcon();
                        //得到oldname，删除原来的照片
                        String oldName = Utils.readSharedPreferences("userImgName","oldname","");
                        // Deletes the previously cached face picture, found by the hash name saved
                        // in init.
                        File fileOldImg = FileUtils.getFile("/eAnXin/cache/picture",oldName);
                        fileOldImg.delete();

                        user.setUserName(nameTV.getText().toString());
                        user.setFaceImg(info.getResult());
                        String url = "http://203.0.113.10:8000/" + info.getResult();
                        String filename = String.valueOf(url.hashCode());
                        // The new cache name is derived the same way as in init, but from the face
                        // path the server returned. The uploaded iconFile is moved onto it,
                        // replacing any file already there.
                        File newCacheFile = FileUtils.createFile("/eAnXin/cache/picture", filename);
                        if(null != iconFile){
                            newCacheFile.delete();
                            iconFile.renameTo(newCacheFile);
                        }
                        // Cleared so a later success cannot move a file that no longer exists.
                        iconFile = null;
                        System.out.println("成功保存");
                        showShortToast("保存成功");
                        setResult(RESULT_OK);
                        MyInfoActivity.this.finish();
                    } else
                    {
                        showShortToast("保存失败");
                    }

                }
                break;
            default:
                break;
        }
    }

    // 选择照片
    public void iconClick(View v) {
        showAlert();
    }

    // 修改昵称点击
    public void nameClick(View v) {
        showName();
    }

    // 号码点击，号码不可修改
    public void numClick(View v) {
        showShortToast("号码不可更改");
    }

    /**
     * 保存昵称
     */
    public void doSaveClick() {
        String nick = nameTV.getText().toString();
        System.out.println("isChangeIcon===>"+isChangeIcon);
        // An icon change takes precedence, and the upload also carries the name, so both are saved
        // in one request.
        if (!isChangeIcon) {
            // With no new photo and an unchanged name, nothing is sent; this assumes the stored
            // user name is non-null.
            if (user.getUserName().equals(nick)) {
                showLongToast("没有任何更改");
                return;
            } else {
                System.out.println("user.getUserId()" + user.getUserId());
                showProdialog(null, "正在处理,请稍后....", null);
                loadChangeName();
            }
        } else {
            showProdialog(null, "正在处理,请稍后....", null);
            postFile(user.getUserId());
        }
    }

    /**
     * 显示修改方式Dialog
     */
    private void showAlert() {
        new AlertDialog.Builder(MyInfoActivity.this).setItems(new String[] { "从相册中选择", "拍照" },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Recreated on every choice; null means storage is unavailable, and then
                        // neither picker starts.
                        cacheFile = FileUtils.createFile("/eAnXin/cache/picture", "cache");
                        if(null == cacheFile){
                            showLongToast("无SD卡");
                            return;
                        }
                        // which follows the item order above: 0 is the album and 1 is the camera.
                        if(which == 1){

                            Uri imageUri = Uri.fromFile(cacheFile);
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // The camera writes the full photo into cacheFile, so its result
                            // intent is not read in the camera branch.
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, REQUESTCODE_CAMERA);
                        }else if(which == 0){
                            Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                            innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(innerIntent, REQUESTCODE_ALBUM);
                        }

                    }
                }).show();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUESTCODE_CAMERA:     // 相机
                if(resultCode == RESULT_OK){
                    // The rotation is read from the file before cropping, so the cropped bitmap
                    // can be turned to match.
                    degree = Utils.readPictureDegree(cacheFile.getAbsolutePath());
                    startImageAction(Uri.fromFile(cacheFile), 128, 128, REQUESTCODE_IMAGE_CUT, true);
                }
                break;
            case REQUESTCODE_ALBUM:    // 相册
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    // Reset so the rotation of an earlier camera shot is not applied to an album
                    // picture.
                    degree = 0;
                    startImageAction(uri, 128, 128, REQUESTCODE_IMAGE_CUT, true);
                }
                break;
            case REQUESTCODE_IMAGE_CUT:	// 裁剪图片
                if(resultCode == RESULT_OK){
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop was asked to return its bitmap under "data", and it was also
                        // pointed at cacheFile as its output.
                        bitmap = extras.getParcelable("data");
                        bitmap = Utils.rotateBitmap(degree, bitmap);
                        mUserFaceIv.setImageBitmap(bitmap);
                        isChangeIcon = true;
                        // Saved back only when rotated, so the uploaded file matches what the
                        // image view shows.
                        if(0 != degree){
                            Utils.saveBitmap(bitmap,cacheFile);
                        }
                    }
                }
                break;
            case INTENT_INPUT_NAME:
                if(resultCode == RESULT_OK){
                    String name=data.getExtras().getString("KEY_INPUT1");
                    // An empty result keeps the old name. Names over 12 characters are refused
                    // with a toast, so a 13-character entry leaves nameTV unchanged.
                    if (TextUtils.isEmpty(name)) {
                        return ;
                    }
                    if (name.length()>12) {
                        //标签过长
                        showLongToast("名字不大于12个字");
                        return;
                    }
                    nameTV.setText(name);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 首页界面接收通知更新头像
     */
    private void changeIcon(){
        // Static flags on three home screens, set here both after a successful save and before an
        // upload starts.
        HomeMapActivity.isChangeIcon = true;
        HomeTabActivity.isChangeIcon = true;
        HomeMessageActivity.isChangeIcon = true;
    }

    /**
     * 上传头像
     * @param tid
     */
    private void postFile(final String tid){
        // Null when storage is unavailable, and then the else branch hides the dialog and nothing
        // is sent.
        iconFile = AppContext.getInstance().getIconFile("user"+user.getUserId());
        System.out.println("iconFile+==的值==>"+iconFile);
        if(null != iconFile){
            // The cropped picture replaces the old icon file. If cacheFile is null, the existing
            // iconFile is uploaded as it is.
            if(null != cacheFile){
                System.out.println("cacheFile+====>"+cacheFile.getName());
                iconFile.delete();
                cacheFile.renameTo(iconFile);
            }
            cacheFile = null;
            System.out.println("iconFile+====>"+iconFile.getName());
            // Whole seconds since the epoch, so 5500 ms becomes "5". The same value is stored in
            // the config under "icon" plus the id and sent as "time".
            String time = new Date().getTime()/1000+"";
            AppContext.getInstance().getCfgProperties().set("icon"+tid, time);
            changeIcon();
            Map<String,Object> paramMap = new HashMap<String, Object>();
            paramMap.put("id", tid);
            paramMap.put("type", "user_face");
            paramMap.put("name", nameTV.getText().toString());
            paramMap.put("time", time);

            Map<String ,File> fileMap = new HashMap<String ,File>();
            fileMap.put("face", iconFile);

            RequestParams reqParams = new RequestParams("http://api.example/mobile/upload_file", paramMap);

            // Posts the fields plus the image under "face", and the reply returns to mHandler as
            // MSG_CHANGE_ICON, parsed as ResultStr.
            HttpHelper.getInstance().upFile(mHandler, MSG_CHANGE_ICON, ResultStr.class.getName(),"http://api.example/mobile/upload_file",reqParams.getMapParams(),fileMap);
        } else {
            hideProdialog();
            showLongToast("无SD卡");
        }
    }

    /**
     * 修改用户名
     */
    private void loadChangeName()
    {

        Map<String,Object> paramMap = new HashMap<String, Object>();
        // The current face path is resent unchanged alongside the new name.
        paramMap.put("tid", user.getUserId());
        paramMap.put("face_img", user.getFaceImg());
        paramMap.put("name", nameTV.getText().toString());

        RequestParams reqParams = new RequestParams("http://api.example/mobile/user_edit", paramMap);

        // Routes the parsed ResultStr reply to mHandler as MSG_CHANGE_NAME, which ends in
        // dealChangeName.
        HttpDataCallback cb = new HttpDataCallback(mHandler, MSG_CHANGE_NAME, ResultStr.class.getName());

        HttpHelper.getInstance().httpGetTask(cb, reqParams);
    }

    /**
     * 显示修改昵称界面
     */
    private void showName(){
        Intent intent=new Intent();
        // Reuses this input screen. KEY_INPUT1 carries the field label in, and the entered text
        // comes back under the same key.
        intent.setClass(this, AddPhoneNumActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("KEY_TITLE", "修改昵称");
        bundle.putString("KEY_INPUT1", "用户昵称：");
        bundle.putString("KEY_EX_TEXT", "最后记得点保存提交设置哦");
        intent.putExtras(bundle);
        startActivityForResult(intent, INTENT_INPUT_NAME);
    }

    /**
     * 裁剪图片
     */
    private void startImageAction(Uri uri, int outputX, int outputY,	int requestCode, boolean isCrop) {
        Intent intent = null;
        // Callers here always pass true, so the crop action is launched.
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 frame scaled to outputX by outputY, which is 128 by 128 here.
        intent.putExtra("aspectX", 1); 		// 裁剪框比例
        intent.putExtra("aspectY", 1); 		// 裁剪框比例
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cacheFile));		// 输出到缓存文件
        // Both returns the bitmap in the result and writes to cacheFile, which onActivityResult
        // relies on.
        intent.putExtra("return-data", true);

        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); 	// no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Deletes the temporary picture if an upload has not already taken it.
        if(null != cacheFile)
            cacheFile.delete();
        bitmap = null;
    }

}
