/*
 * Specializes ResultObjList with Feedback as its element type, adding only a serialization id.
 */
package com.brabezo.eschool.bean.feedback;

import com.brabezo.eschool.bean.ResultObjList;

/**
 * @ClassName: FeedBackList
 */
public class FeedBackList extends ResultObjList<Feedback>{

	private static final long serialVersionUID = 1L;
}
