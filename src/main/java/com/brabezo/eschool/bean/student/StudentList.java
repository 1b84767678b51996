/*
 * Binds ResultObjList to Student entries and adds no members of its own.
 */
package com.brabezo.eschool.bean.student;

import com.brabezo.eschool.bean.ResultObjList;

public class StudentList extends ResultObjList<Student> {
	private static final long serialVersionUID = 1L;
	
	
}
