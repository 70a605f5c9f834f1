package com.cymevex.app.data;

/**
 * Intent 动作广播常量
 */
public class ContantsAction {
	/** 添加数据广播 */
	public static final String ADD_DATA = "com.cymevex.app.contacts.add";

	/** 编辑数据广播 */
	public static final String EDIT_DATA = "com.cymevex.app.contacts.edit";

	/** 删除数据广播 */
	public static final String DELETE_DATA = "com.cymevex.app.contacts.delete";

}
