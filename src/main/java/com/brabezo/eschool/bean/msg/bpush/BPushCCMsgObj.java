/*
 * Specializes BPushCC with BPushCCMsg as its payload type, adding only a serialization id.
 */
package com.brabezo.eschool.bean.msg.bpush;

/**
 * @ClassName: BPushCCMsgObj
 */
public class BPushCCMsgObj extends BPushCC<BPushCCMsg> {
	private static final long serialVersionUID = 1L;
}
