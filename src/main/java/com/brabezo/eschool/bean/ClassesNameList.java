/*
 * Specializes ResultObjList with ClassesName as its element type, adding only a serialization id.
 */
package com.brabezo.eschool.bean;

/**
 * @ClassName: ClassesNameList
 */
public class ClassesNameList extends ResultObjList<ClassesName>{

	private static final long serialVersionUID = 1L;
}
