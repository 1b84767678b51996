/*
 * Specializes ResultObj with ADInfo as its type argument and adds only a serialization id.
 */
package com.brabezo.eschool.bean;

/**
 * @ClassName: ADInfoObj
 */
public class ADInfoObj extends ResultObj<ADInfo>{

	private static final long serialVersionUID = 1L;
}
