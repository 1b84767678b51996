/*
 * Holds one push message payload parsed by Gson and converts it into three app models: a
 * conversation summary (MsgLasts), a single message (MsgContent) and a notice (Notice). The id,
 * type, title, content and face_img fields describe the topic, while the c-prefixed fields
 * describe the individual message and its sender. Each converter builds a fresh object from the
 * current fields and caches nothing, so repeated calls give separate objects. getCodeHashCode
 * derives a key from the topic id and type.
 */
package com.brabezo.eschool.bean.msg.bpush;

import com.google.gson.annotations.Expose;
import com.brabezo.eschool.bean.msg.MsgContent;
import com.brabezo.eschool.bean.msg.MsgLasts;
import com.brabezo.eschool.bean.notice.Notice;
import com.brabezo.eschool.util.StringUtils;

/**
 * @ClassName: BPushCCMsg
 */
public class BPushCCMsg{

	@Expose
	private String id;                    //留言类别主题ID，用于获取消息类
	@Expose
	private String time;				   //留言类别的时间
	@Expose
	private String face_img;             //消息类别的图像
	@Expose
	private String type;              //类别
	@Expose
	private String title;             //标题
	@Expose
	private String content;          //内容
	@Expose
	private String cid;					//留言ID
	@Expose
	private String cbyface_img;		//被留言人的头像
	@Expose
	private String cbytype;			//留言类型
	@Expose
	private String cbyname;			//留言人的名字
	@Expose
	private String cbyid;            //被留言人的的ID
	@Expose
	private String ctype;			//留言的类型
	@Expose
	private String cnote;			//留言的内容
	/**
	 * Unlike the other fields this one is public; getMsgLasts copies it unchanged.
	 */
	@Expose
	public String unread;				//未读

	@Expose
	private String cbydep_name;		//发送留言班级名称
	@Expose
	private String csummary;			//内容，兼容旧模式
	@Expose
	private String cimg;				//图片，兼容旧模式
	/**
	 * Sets only title, content and time; every other field keeps whatever value it already had.
	 */
	public void init(String title, String content, String time){
		this.title = title;
		this.content = content;
		this.time = time;
	}

	/**
	 * Builds the topic summary, always copying id, content, sender name, time, type and unread.
	 */
	public MsgLasts getMsgLasts() {
		MsgLasts msg = new MsgLasts();
		msg.setId(id);
		msg.setLast_content(content);
		msg.setLast_byname(cbyname);
		msg.setLast_time(time);
		msg.setType(type);
		msg.setUnread(unread);
		// type passes through StringUtils.trimNull before the comparison with "1". For type "1"
		// the title and avatar come from the sender, so cbyname "A" becomes the title. Any other
		// type uses the topic's own title and face_img.
		if(StringUtils.trimNull(type).equals("1")){
			msg.setTitle(cbyname);
			msg.setFace_img(cbyface_img);
		}else{
			msg.setTitle(title);
			msg.setFace_img(face_img);
		}
		return msg;
	}

	// 获取消息信息
	public MsgContent getMsgContent(){
		// The message id cid goes to id and the topic id goes to theme_id. The message reuses the
		// topic-level time as its created time.
		MsgContent msg = new MsgContent();
		msg.setId(cid);
		msg.setTheme_id(id);
		msg.setContent(content);
		msg.setType(ctype);
		msg.setCreated_by(cbyid);
		msg.setCby_face_img(cbyface_img);
		msg.setCby_name(cbyname);
		msg.setCreated_type(cbytype);
		msg.setCreated_time(time);
		msg.setNote(cnote);
		return msg;
	}
	public Notice getNotice(){
		// Fills a notice from the sender fields plus cbydep_name, csummary and cimg, which no
		// other converter reads. The title comes from the topic-level field, and cid becomes the
		// notice id.
		Notice msg = new Notice();
		msg.setId(cid);
		msg.setTitle(title);
		msg.setCreated_by(cbyid);
		msg.setCby_face_img(cbyface_img);
		msg.setCby_name(cbyname);
		msg.setCreated_time(time);
		msg.setCby_dep_name(cbydep_name);
		msg.setSummary(csummary);
		msg.setImg(cimg);
		return msg;
	}



	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFace_img() {
		return face_img;
	}

	public void setFace_img(String face_img) {
		this.face_img = face_img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCbyface_img() {
		return cbyface_img;
	}

	public void setCbyface_img(String cbyface_img) {
		this.cbyface_img = cbyface_img;
	}

	public String getCbytype() {
		return cbytype;
	}

	public void setCbytype(String cbytype) {
		this.cbytype = cbytype;
	}

	public String getCbyname() {
		return cbyname;
	}

	public void setCbyname(String cbyname) {
		this.cbyname = cbyname;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getCnote() {
		return cnote;
	}

	public void setCnote(String cnote) {
		this.cnote = cnote;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
	public String getCbyid() {
		return cbyid;
	}
	public void setCbyid(String cbyid) {
		this.cbyid = cbyid;
	}

	public String getCbydep_name() {
		return cbydep_name;
	}

	public void setCbydep_name(String cbydep_name) {
		this.cbydep_name = cbydep_name;
	}

	public String getCsummary() {
		return csummary;
	}

	public void setCsummary(String csummary) {
		this.csummary = csummary;
	}

	public String getCimg() {
		return cimg;
	}

	public void setCimg(String cimg) {
		this.cimg = cimg;
	}


	/**
	 * @Title: getCodeHashCode 
	 * @return
	 */
	public int getCodeHashCode() {
		// Hashes the topic id and type joined by "_". For example, id "12" and type "1" hash the
		// string "12_1". String concatenation turns a null into "null", so this never throws.
		// Equal pairs always give equal codes, but different pairs may collide.
		return (id + "_" + type).hashCode();	//主题id+type
	}   
}
