package com.brabezo.eschool.bean;

/**
 * @ClassName: LoginInfoObj
 * @Description: Json解析登录接口信息
 */
public class LoginInfoObj extends ResultObj<LoginInfo>{


	/**
	 * Fixed serialization version; changing it breaks reading earlier serialized data.
	 */
	private static final long serialVersionUID = 1L;
}
