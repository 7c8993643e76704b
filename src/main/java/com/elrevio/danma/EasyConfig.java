/*
 * Holds the app's settings as static fields shared by every class in the process; nothing here
 * assigns them, so each String is null and NUM and VER are 0 until they are set.
 */
package com.elrevio.danma;

/**
 * 运行参数，由 MainActivity.init() 从 assets 配置文件读取
 */
public class EasyConfig {

	//验证服务器地址
	public static String HOST;
	//应用ID
	public static String APPID;
	//识别码校验用的密钥
	public static String TOKEN;
	//识别码校验用的数值
	public static int NUM;
	//服务端数据编码所用的 Base64 字母表
	public static String PASSLIST;
	//客服QQ
	public static String QQ;
	//QQ群号
	public static String QUN;
	//当前版本
	public static float VER;

	public static String 登录按钮名字;
	public static String 解绑按钮名字;
	public static String 查卡按钮名字;
	//"true" 时启动即检测更新与公告
	public static String 检测更新与公告;
	//服务端返回的更新链接
	public static String 更新链接;
}
