/*
 * A license-key login screen built entirely in code. init() fills the static EasyConfig fields
 * (server address, app id, token, numeric offset, contact ids, version and button labels) from an
 * encoded asset, and every URL and label below reads those fields, so it must run before them. The
 * login, unbind and version-check actions each start a worker thread that runs one blocking OkHttp
 * GET and posts the body, or a fixed error text, to `hander` with what = 0, 1 or 2. MessageHandler
 * then works on the main thread. On a verified login it launches the class named by the
 * "trueactivity" manifest meta-data and finishes this activity.
 */
package com.elrevio.danma;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends Activity {

	//登录按钮
    private static Button sendButton = null;
    //解绑按钮
    private static Button unbindButton = null;
	//查卡按钮
	private static Button cardQueryButton = null;
	//联系客服按钮
	private static Button qqContactButton =null;
	//加入群聊按钮
	private static Button groupJoinButton = null;
    //卡密输入框
    private static EditText signEdit = null;
    //按钮点击事件
    private ViewClickFun viewClickFun = new ViewClickFun();

    /**
     * Built with the no-argument Handler constructor on the thread that constructs the activity,
     * which is the main thread, so it runs on the main looper. The worker runnables in
     * ViewClickFun post here, so toasts, dialogs and button text change only on that thread.
     */
    final Handler hander =  new MessageHandler();
    
    public void log(Object msg){
		Log.d("ketal",msg.toString());
	}
    
    /**
     * 动态布局
     */
    private void createContentView(){

        // The whole screen is one vertical LinearLayout: the key input, then five full-width
        // buttons. The static fields keep references to these views so that the handler and click
        // code can reach them later.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        // signEdit is the only input. Login, unbind and the login check value all read its current
        // text, and onCreate pre-fills it with the stored key.
        signEdit = new EditText(this);
        signEdit.setEms(10);
        signEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        signEdit.setHint("请输入激活码");
		signEdit.setTextColor(Color.RED);
        // Every size and margin goes through dip2px. At density 2.0, the 55 dp height becomes 110
        // px and the 10 dp margins become 20 px.
        LinearLayout.LayoutParams signEditLayoutParams =
            new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            MainActivity.dip2px(this, 55));
        //设置layout的外边距
        signEditLayoutParams.setMargins(dip2px(this, 10),dip2px(this, 10),dip2px(this, 10),dip2px(this, 10));
        signEdit.setLayoutParams(signEditLayoutParams);

        ll.addView(signEdit);

        //发送按钮(登录)
        sendButton = new Button(this);
        // Each button is 45 dp high with 10 dp side margins. The login button has a 25 dp top
        // margin and the later ones 2 dp, which separates the input from the button column.
        LinearLayout.LayoutParams sendButtonLayoutParams =
            new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            MainActivity.dip2px(this, 45));
        //设置layout的外边距
        sendButtonLayoutParams.setMargins(dip2px(this, 10),dip2px(this, 25),dip2px(this, 10),dip2px(this, 10));
        sendButton.setLayoutParams(sendButtonLayoutParams);
        // This fixed text is temporary: onCreate replaces the login, unbind and query labels with
        // the configured names after init().
        sendButton.setText("登录");

        sendButton.setBackgroundColor(Color.parseColor("#FF1E88E5"));
        sendButton.setTextColor(Color.WHITE); 
        
        ll.addView(sendButton);

        //解绑按钮
        unbindButton = new Button(this);
        LinearLayout.LayoutParams unbindButtonLayoutParams =
            new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				MainActivity.dip2px(this, 45));
        //设置layout的外边距
        unbindButtonLayoutParams.setMargins(dip2px(this, 10),dip2px(this, 2),dip2px(this, 10),dip2px(this, 10));
        unbindButton.setLayoutParams(unbindButtonLayoutParams);
        unbindButton.setText("解绑");
        
        unbindButton.setBackgroundColor(Color.parseColor("#FF1E88E5"));
        unbindButton.setTextColor(Color.WHITE);
        ll.addView(unbindButton);

		//查卡按钮
		cardQueryButton = new Button(this);
		LinearLayout.LayoutParams cardQueryButtonLayoutParams =
			new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			MainActivity.dip2px(this, 45));
		//设置layout的外边距
		cardQueryButtonLayoutParams.setMargins(dip2px(this, 10),dip2px(this, 2),dip2px(this, 10),dip2px(this, 10));
		cardQueryButton.setLayoutParams(cardQueryButtonLayoutParams);
		cardQueryButton.setText("查卡");
		
		cardQueryButton.setBackgroundColor(Color.parseColor("#FF1E88E5"));
		cardQueryButton.setTextColor(Color.WHITE); 
		
		ll.addView(cardQueryButton);

		//联系客服
		qqContactButton = new Button(this);

		LinearLayout.LayoutParams qqContactLayoutParams =
			new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			MainActivity.dip2px(this, 45));
		//设置layout的外边距
		qqContactLayoutParams.setMargins(dip2px(this, 10),dip2px(this, 2),dip2px(this, 10),dip2px(this, 10));
		qqContactButton.setLayoutParams(qqContactLayoutParams);
		qqContactButton.setText("联系客服");

		qqContactButton.setBackgroundColor(Color.parseColor("#FF1E88E5"));
		qqContactButton.setTextColor(Color.WHITE); 

		ll.addView(qqContactButton);

		//加入群聊
		groupJoinButton = new Button(this);

		LinearLayout.LayoutParams groupJoinLayoutParams =
			new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			MainActivity.dip2px(this, 45));
		//设置layout的外边距
		groupJoinLayoutParams.setMargins(dip2px(this, 10),dip2px(this, 2),dip2px(this, 10),dip2px(this, 10));
		groupJoinButton.setLayoutParams(groupJoinLayoutParams);
		groupJoinButton.setText("加入群聊");

		groupJoinButton.setBackgroundColor(Color.parseColor("#FF1E88E5"));
		groupJoinButton.setTextColor(Color.WHITE); 

		ll.addView(groupJoinButton);
		
        // Everything is attached to `ll` before this call. Later visibility and label changes in
        // onCreate act on views that are already shown.
        setContentView(ll);
        

    }



    //获取入口真实类
    public Object getTrueActivity()throws PackageManager.NameNotFoundException {
        // Reads the application meta-data entry "trueactivity" through the PackageManager. The
        // handler loads the class it names once login has been verified.
        PackageManager pm = getPackageManager();
        PackageInfo app = pm.getPackageInfo(getPackageName(),
                                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
        String className = (String)app.applicationInfo.metaData.get("trueactivity");
        //以"."开头的类名补全包名
        if (className.startsWith(".")) {
            // A short name such as ".Main" is expanded with the package name to
            // "com.elrevio.danma.Main". A name that is already fully qualified passes through
            // unchanged.
            className = new StringBuffer().append(getPackageName()).append(className).toString();
        }
        // The class name is returned as an Object. Callers call toString() on it before handing it
        // to the class loader.
        return className;
    }
    /**
     * 根据手机的分辨率从 dip(像素) 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp转化为sp
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2sp(Context context, float dpValue) {
        // The ratio density / scaledDensity is 1 when the user font scale is 1. In that case 14 dp
        // gives 14. With a font scale of 1.15 and density 2.0, the ratio is 2.0 / 2.3, so 14 dp
        // gives 12.17 + 0.5, which casts to 12.
        float fontScale = (context.getResources().getDisplayMetrics().density / (context.getResources().getDisplayMetrics().scaledDensity));
        return (int)(dpValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dip2px with the same half-up rounding. For example, 45 px at
        // density 3.0 gives 15 + 0.5, which casts to 15 dp.
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * px转sp
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context,float pxValue){
        // Dividing by scaledDensity includes the user font scale. For example, 28 px at
        // scaledDensity 2.0 gives 14 sp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(pxValue / fontScale + 0.5f);
    }
    /**
     * sp转px
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context,float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // For example, 14 sp at scaledDensity 2.0 gives 28.5, which casts to 28 px.
        return (int)(spValue * fontScale + 0.5f);
    }

    
    //读取数据
    public void init(){

		// Each getString/getInt call re-reads and re-decodes the whole asset, so this method
		// decodes it thirteen times. The order of the assignments does not matter, because none
		// depends on another.
		EasyConfig.HOST = getString("host");

		EasyConfig.APPID = getString("appid");

		EasyConfig.TOKEN = getString("token");

		// getInt unboxes the Integer from fastjson. A missing "js" entry therefore throws a
		// NullPointerException here.
		EasyConfig.NUM = getInt("js");

		EasyConfig.PASSLIST = getString("base");

		EasyConfig.QQ = getString("qq");

		EasyConfig.QUN = getString("qun");

		// Float.parseFloat throws on null or non-numeric text, so a missing or malformed "ver"
		// entry stops init() and therefore onCreate.
		EasyConfig.VER = Float.parseFloat(getString("ver"));

		// These labels replace the default button texts in onCreate. The click listeners and
		// MessageHandler also splice them into their progress and result messages.
		EasyConfig.登录按钮名字 = getString("n1");

		EasyConfig.解绑按钮名字 = getString("n2");

		EasyConfig.查卡按钮名字 = getString("n3");

		// onCreate starts the version check only when this value is the text "true".
		EasyConfig.检测更新与公告 = getString("gxgg");

    }

	//访问字符串
    private String getString(String v){
        // Reads the asset as one string, decodes it with Util.base64de using UTF-8 and the fixed
        // key string, parses the result as a JSON object, and returns the named field. A missing
        // field yields null, not an exception.
        Util util = new Util();
        String conf = util.base64de(readAssets("KAGParserEx.dll.sig"),"UTF-8","GmYf/+jxkw71ZB2SVhNzUQdpOvaRi6Ll50bTIgHyeKnA4WFuoXrCq9cDtP8sJEM3");
        JSONObject conf_obj = (JSONObject) JSON.parse(conf);
        return conf_obj.getString(v);
    }

	//访问整数
    private int getInt(String v){
        Util util = new Util();
        String conf = util.base64de(readAssets("KAGParserEx.dll.sig"),"UTF-8","GmYf/+jxkw71ZB2SVhNzUQdpOvaRi6Ll50bTIgHyeKnA4WFuoXrCq9cDtP8sJEM3");
        JSONObject conf_obj = (JSONObject) JSON.parse(conf);
        // This is the same decode path as getString. conf_obj.getInteger converts the field to an
        // Integer, which is then unboxed to int.
        return conf_obj.getInteger(v);
    }
    
    //读取assets配置文件
    private String readAssets(String fname){
        // Returns "" when the asset cannot be opened or read. content is only assigned after the
        // whole file has been read.
        String content = "";
        StringBuilder sb = new StringBuilder();
        try{ 
            AssetManager am = getAssets();
            InputStream is = am.open(fname);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, so line breaks in the asset are dropped
                // before decoding. Text that is wrapped over several lines therefore decodes as
                // one continuous string.
                sb.append(line);
            }
            br.close();
            content = sb.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui.mgai");// 捕捉错误日志
        // The theme is set before super.onCreate so that the window is created with this
        // no-action-bar style.
        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);

        // The views must exist before init() and the following steps change their labels,
        // visibility and background.
        createContentView();

        //初始化数据
        init();

        //根据初始化数据状态,来进行其他操作
        if (EasyConfig.检测更新与公告 == "true" || "true".equals(EasyConfig.检测更新与公告)) {
            //开始检测版本更新
            viewClickFun.getapp();
        }
		
		//把本地记录的卡密放入输入窗口
        signEdit.setText(EggUtil.dqkm(this));

		//如果参数为空，则隐藏"联系客服"和"加入群聊"按钮
		if(EasyConfig.QQ == "" || EasyConfig.QQ == null || "".equals(EasyConfig.QQ)){
			
			// The contact button is removed from the layout, not just hidden, when EasyConfig.QQ
			// is null or empty. The remaining buttons close the gap.
			qqContactButton.setVisibility(View.GONE);
			
		}
		if(EasyConfig.QUN == "" || EasyConfig.QUN == null || "".equals(EasyConfig.QUN)){
			
			// This applies the same rule to the group button, driven by EasyConfig.QUN.
			groupJoinButton.setVisibility(View.GONE);
			
		}

		//覆写登录、解绑、查卡 按钮名字
		sendButton.setText(EasyConfig.登录按钮名字);
		// If a label entry is missing from the config, setText receives null and the button shows
		// no text.
		unbindButton.setText(EasyConfig.解绑按钮名字);
		cardQueryButton.setText(EasyConfig.查卡按钮名字);

		//输入卡密框的边框
		 GradientDrawable drawable=new GradientDrawable();
		 // The stroke width and corner radius are raw pixels, not dp, so the border looks thinner
		 // on dense screens.
		 drawable.setStroke(5,0xFF2196F3);//设置边框的宽度和颜色
		 drawable.setCornerRadius(15);//设置圆角的角度
		// This replaces the EditText's default background with the rounded outline.
		signEdit.setBackgroundDrawable(drawable);

        //设置沉浸式状态栏
        initUi();
        
        //点击事件
        initClick();


    }
    /**
	 * 状态栏颜色，仅在 SDK 版本高于 21 时生效
	 */
    private void initUi() {
		// The comparison is strictly greater than LOLLIPOP, so this block runs only on API 22 and
		// above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			//沉浸式
			Window w = getWindow();
			// The translucent-status flag must be cleared and the draws-system-bar-backgrounds
			// flag must be set, or setStatusBarColor has no visible effect.
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//状态栏颜色
			w.setStatusBarColor(0xFF2196F3);

			//取消状态栏透明
			w.getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_VISIBLE);
		
		}
	}
	
    //点击事件
    private void initClick(){
        //登录按钮点击事件
        sendButton.setOnClickListener(new LoginClickListener());
        //解绑按钮点击事件
        unbindButton.setOnClickListener(new UnbindClickListener());
		//查卡按钮点击事件
		cardQueryButton.setOnClickListener(new CardQueryClickListener());
		//联系客服按钮
		qqContactButton.setOnClickListener(new QqContactClickListener());
		
		//加入群聊按钮
		groupJoinButton.setOnClickListener(new GroupJoinClickListener());
    }

	/**
	 * 登录按钮事件
	 */
    class LoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The "正在…" text is the busy indicator. It is put back only by MessageHandler case 0
			// or by the empty-key branch of sendButtonClick.
			sendButton.setText("正在" + EasyConfig.登录按钮名字 + "...");
			viewClickFun.sendButtonClick();
		}
	}

	/**
	 * 解绑按扭事件
	 */
	class UnbindClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// This works like the login listener. MessageHandler case 1 or the empty-key branch of
			// unbindButtonClick restores the label.
			unbindButton.setText("正在" + EasyConfig.解绑按钮名字 + "...");
			viewClickFun.unbindButtonClick();
		}
	}

	/**
	 * 查卡
	 */
	class CardQueryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The path is appended straight to EasyConfig.HOST, so HOST must end with "/" for the
			// query URL to be well formed. The page is opened by whatever app handles ACTION_VIEW
			// for that URI.
			Uri uri = Uri.parse(EasyConfig.HOST + "Querycard.php?appid=" + EasyConfig.APPID);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	class QqContactClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			//qq聊天
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + EasyConfig.QQ + "&version=1";  
			// EasyConfig.QQ goes into the uin parameter of the custom-scheme URI. The toast also
			// shows the same id, so the user can see it even when the chat view opens elsewhere.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			Toast.makeText(MainActivity.this,"QQ:" + EasyConfig.QQ, Toast.LENGTH_SHORT).show();

		}
	}
	class  GroupJoinClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			//加群
			String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin="+EasyConfig.QUN;  
			// This is the same pattern as the contact button, with EasyConfig.QUN as the uin
			// parameter of the group card URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			Toast.makeText(MainActivity.this,"群:" + EasyConfig.QUN, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 旧版异步请求处理，未被使用
	 */
	class LegacyMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MainActivity.sendButton.setText("登录");
                    String res = BaseUtil.decode((String)msg.obj,"UTF-8");
                    if (EggUtil.isJson(res)) {
                        JSONObject jo = JSON.parseObject(res);
                        if(jo.getString("登录验证").equals("成功")){
                            EggUtil.bckm(MainActivity.this,MainActivity.signEdit.getText().toString());

                            String previousReturn_shibiema = jo.getString("识别码");
                            String previousReturn_kami_id = jo.getString("卡密ID");
                            String previousReturn_kami_expiretime = jo.getString("到期时间");
                            jo.getString("卡密类型");
                            jo.getString("卡密价值");

                            int kamiId = Integer.parseInt(previousReturn_kami_id);

                            //以本地时间参与校验
                            String sktsj = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()));

                            String shuju = String.valueOf((kamiId + EasyConfig.NUM));
                            shuju += EasyConfig.TOKEN;
                            shuju += MainActivity.signEdit.getText().toString();
                            shuju += previousReturn_kami_id;

                            if (EggUtil.getMD5(shuju+sktsj).equals(previousReturn_shibiema)) {
                                Toast.makeText(MainActivity.this,new StringBuffer().append("登录成功\n到期时间:").append(previousReturn_kami_expiretime).toString(),Toast.LENGTH_SHORT).show();
                                try {
                                    startActivity(new Intent(MainActivity.this, MainActivity.this.getClassLoader().loadClass(MainActivity.this.getTrueActivity().toString())));
                                } catch (ClassNotFoundException | PackageManager.NameNotFoundException ee) {}

                                MainActivity.this.finish();
                            }else{
                                Toast.makeText(MainActivity.this, "登录失败，数据异常", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(MainActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MainActivity.this, res, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    MainActivity.unbindButton.setText("解绑");
                    String res1 = BaseUtil.decode((String)msg.obj,"UTF-8");
                    if (EggUtil.isJson(res1)) {
                        Toast.makeText(MainActivity.this, res1, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MainActivity.this, res1, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    String res2 = BaseUtil.decode((String)msg.obj,"UTF-8");
                    if (EggUtil.isJson(res2)) {
                        JSONObject jo = JSON.parseObject(res2);
                        if(jo.getString("APPID").equals(EasyConfig.APPID)){
                            EggUtil.bckm(MainActivity.this,MainActivity.signEdit.getText().toString());

                            String versionid = jo.getString("版本号");
                            String notice = jo.getString("后台公告");
                            jo.getString("更新链接");
                            String message = jo.getString("更新内容");

                            if (notice != "" && notice != null && ! "".equals(notice)) {
                                new AlertDialog.Builder(MainActivity.this)
                                    .setPositiveButton("确定", null)
                                    .setTitle("公告").setMessage(notice).create().show();
                            }

                            if (versionid != "" && versionid != null && ! "".equals(versionid) && Float.parseFloat(versionid) > EasyConfig.VER) {
                                Toast.makeText(MainActivity.this,"发现新版本" + versionid,Toast.LENGTH_SHORT).show();
                                new AlertDialog.Builder(MainActivity.this)
                                    .setPositiveButton("去更新", null)
                                    .setNegativeButton("取消", null)
                                    .setTitle("检测到新版本").setMessage(message).create().show();
                            }
                        }
                    }else{
                        Toast.makeText(MainActivity.this, res2, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
	}

	/**
	 * 处理异步请求的handler
	 */
	class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // what selects the action: 0 is the login reply, 1 the unbind reply and 2 the version
            // reply. msg.obj is always the raw response text or the fixed "网络错误" text, and both go
            // through BaseUtil.decode.
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //登录
                    MainActivity.sendButton.setText(EasyConfig.登录按钮名字);   
					/**
					 * if response.isSuccessful()
					 * 时，此处为从网络 response.body().string() 获取到的网页源码
					 */
                    String res = (String)msg.obj;

                    //动态解码
                    res = BaseUtil.decode(res,"UTF-8");
                    //判断是否为json格式数据，如果是继续，否则返回字符串
                    if (EggUtil.isJson(res)) {
                        //转换json格式
                        JSONObject jo = JSON.parseObject(res);
                        //判断是否为正确的返回数据,"成功"是成功，其他为失败
                        if(jo.getString("登录验证").equals("成功")){
                            //写入卡密
                            EggUtil.bckm(MainActivity.this,MainActivity.signEdit.getText().toString());

                            //定义返回数据
                            String previousReturn_shibiema = jo.getString("识别码");
                            String previousReturn_kami_id = jo.getString("卡密ID");
                            String previousReturn_kami_expiretime = jo.getString("到期时间");
                            String previousReturn_kami_type = jo.getString("卡密类型");
                            String previousReturn_kami_jifen = jo.getString("卡密价值");
                            // This server-supplied time, not the local clock, is appended to the
                            // check string below. A phone with a wrong clock can therefore still
                            // log in.
                            String previousReturn_calc_time = jo.getString("当前返回计算时间");

                            //对数据进行转换
                            int kamiId = Integer.parseInt(previousReturn_kami_id);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                            String sktsj = sdf.format(new Date(System.currentTimeMillis()));

                            //进行md5算法，时间取服务端返回的计算时间
                            String shuju = String.valueOf((kamiId + EasyConfig.NUM));
                            // The check string is the sum kamiId + EasyConfig.NUM, then TOKEN,
                            // then the typed key, then the key id. For example, with id "12" and
                            // NUM 5 it begins "17", and "12" appears again at the end, before the
                            // calculation time is added.
                            shuju += EasyConfig.TOKEN;
                            shuju += MainActivity.signEdit.getText().toString();
                            shuju += previousReturn_kami_id;

                            // The result is compared with 识别码. A match is the only path that leads
                            // to launching the target activity.
                            String reslts = EggUtil.getMD5(shuju+previousReturn_calc_time);

                            //校验识别码
                            if (reslts.equals(previousReturn_shibiema)) {

                                Toast.makeText(MainActivity.this,new StringBuffer().append(new StringBuffer().append(EasyConfig.登录按钮名字).append("成功\n到期时间:").toString()).append(previousReturn_kami_expiretime).toString(),Toast.LENGTH_SHORT).show();
                                try {
                                    // The class is loaded by name through this activity's class
                                    // loader and started. A missing class or meta-data entry is
                                    // caught here, and the activity still finishes on the next
                                    // line.
                                    startActivity(new Intent(MainActivity.this, MainActivity.this.getClassLoader().loadClass(MainActivity.this.getTrueActivity().toString())));
                                } catch (ClassNotFoundException | PackageManager.NameNotFoundException ee) {}

                                // finish() removes the login screen, so pressing Back from the
                                // target activity does not return here.
                                MainActivity.this.finish();
                            }else{
                                //返回数据错误
                                Toast.makeText(MainActivity.this, new StringBuffer().append(EasyConfig.登录按钮名字).append("失败，数据异常").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            //登录失败时进入的状态
                            Toast.makeText(MainActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        //web端响应回来的信息
                        Toast.makeText(MainActivity.this, res, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // For unbind, the reply is never parsed. JSON and plain text are both shown as a
                // toast, after the configured label has been restored.
                case 1:
                    //解绑按钮
                    MainActivity.unbindButton.setText(EasyConfig.解绑按钮名字);
                    //获取主线程数据
                    String res1 = (String)msg.obj;
                    //动态解码
                    res1 = BaseUtil.decode(res1,"UTF-8");
                    //无论是否为json格式，都直接显示返回内容
                    if (EggUtil.isJson(res1)) {
                        Toast.makeText(MainActivity.this, res1, Toast.LENGTH_SHORT).show();
                    }else{
                        //服务端返回的响应
                        Toast.makeText(MainActivity.this, res1, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A version reply is only acted on when its APPID equals EasyConfig.APPID. Other
                // JSON is ignored silently, and non-JSON is shown as a toast.
                case 2:
                    //版本更新
                    //获取主线程数据
                    String res2 = (String)msg.obj;
                    //动态解码
                    res2 = BaseUtil.decode(res2,"UTF-8");
                    //判断是否为json格式数据，如果是继续，否则返回字符串
                    if (EggUtil.isJson(res2)) {
                        //转换json格式
                        JSONObject jo = JSON.parseObject(res2);
                        //判断是否为正确的返回数据APPID
                        if(jo.getString("APPID").equals(EasyConfig.APPID)){
                            //写入卡密
                            EggUtil.bckm(MainActivity.this,MainActivity.signEdit.getText().toString());

                            //定义返回数据
                            String versionid = jo.getString("版本号");
                            String notice = jo.getString("后台公告");
                            // The link is kept in a static field because DownloadClickListener
                            // runs later, when the dialog button is pressed, and reads it from
                            // there.
                            EasyConfig.更新链接 = jo.getString("更新链接"); 
                            String message = jo.getString("更新内容");

                            //后台公告
                            if (notice != "" && notice != null && ! "".equals(notice)) {
                                //通知窗口
                                AlertDialog.Builder msgapp = new AlertDialog.Builder(MainActivity.this)
                                    .setPositiveButton("确定", null).setTitle("公告").setMessage(notice);
                                // The notice dialog is shown only for non-empty 后台公告 text. It has
                                // a single button that just dismisses it.
                                AlertDialog alertDialog1 = msgapp.create();
                                alertDialog1.show();
                            }

                            //更新操作
                            if (versionid != "" && versionid != null && ! "".equals(versionid) && Float.parseFloat(versionid) > EasyConfig.VER) {

                                // Versions are compared as floats. "1.2" beats a local 1.1, but
                                // "1.10" parses as 1.1 and does not beat a local 1.9.
                                Toast.makeText(MainActivity.this,"发现新版本" + versionid,Toast.LENGTH_SHORT).show();

                                // Only the positive button has an action. "取消" passes a null
                                // listener, so it only dismisses the dialog.
                                AlertDialog.Builder dialogxg = new AlertDialog.Builder(MainActivity.this)
                                    .setPositiveButton("去更新", new DownloadClickListener())
                                    .setNegativeButton("取消", null).setTitle("检测到新版本").setMessage(message);
                                AlertDialog alertDialog1 = dialogxg.create();
                                alertDialog1.show();


                            }




                        }
                    }else{
                        //服务器返回失败的信息
                        Toast.makeText(MainActivity.this, res2, Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }

		/**
		 * "去更新"按钮的事件，用浏览器打开更新链接
		 */
		class DownloadClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The link is opened with ACTION_VIEW. The toast tells the user the download
				// happens in the browser, not inside the app.
				Toast.makeText(MainActivity.this,"请用浏览器打开下载新版本", Toast.LENGTH_SHORT).show();
				Uri uri = Uri.parse(EasyConfig.更新链接);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}

	}

	/**
	 * Holds the three button actions and the request runnables they start. Every runnable follows
	 * the same pattern: build a client, run a blocking GET on its own thread, and post one Message
	 * with a fixed what code to MainActivity.hander.
	 */
	private class ViewClickFun {
		/**
		 * 0
		 * 主登录请求
		 */
		class LoginRequest implements Runnable {

			/**
			 * This is the full request URL, already built by sendButtonClick with every parameter
			 * encoded.
			 */
			private final String url;

			LoginRequest(String url) {
				this.url = url;
			}
			@Override
			public void run() {
				try {
					Message msg = new Message();

					// Each request builds a new client with 15-second connect, read and write
					// timeouts. A stalled server therefore holds the worker thread for at most
					// about that long per phase.
					OkHttpClient client = new OkHttpClient.Builder()
						//设置连接超时
						.connectTimeout(15, TimeUnit.SECONDS)
						//设置读取超时
						.readTimeout(15, TimeUnit.SECONDS)
						//设置写入超时
						.writeTimeout(15, TimeUnit.SECONDS)
						.build();

					Request requestBody = new Request.Builder()
						.url(url)
						.build();

					// execute() blocks, which is why these runnables run on new threads and not on
					// the main thread.
					Response response = client.newCall(requestBody).execute();

					msg.what = 0;
					// Any non-2xx status is reduced to the fixed text "网络错误". The handler then
					// passes that text through BaseUtil.decode and, when it is not JSON, shows it.
					if (response.isSuccessful()) {
						msg.obj = response.body().string();
					} else {
						msg.obj = "网络错误";
					}
					// If execute() throws an IOException, this line is never reached, so no
					// message is sent and the busy label stays.
					MainActivity.this.hander.sendMessage(msg);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}

		/**
		 * 0 备用线路
		 * 与主登录共用消息类型，未被使用
		 */
		class SpareLoginRequest implements Runnable {

			private final String url;

			SpareLoginRequest(String url) {
				this.url = url;
			}
			@Override
			public void run() {
				try {
					Message msg = new Message();

					OkHttpClient client = new OkHttpClient.Builder()
						//设置连接超时
						.connectTimeout(15, TimeUnit.SECONDS)
						//设置读取超时
						.readTimeout(15, TimeUnit.SECONDS)
						//设置写入超时
						.writeTimeout(15, TimeUnit.SECONDS)
						.build();

					Request requestBody = new Request.Builder()
						.url(url)
						.build();

					Response response = client.newCall(requestBody).execute();

					msg.what = 0;
					if (response.isSuccessful()) {
						msg.obj = response.body().string();
					} else {
						msg.obj = "网络错误";
					}
					MainActivity.this.hander.sendMessage(msg);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}
		
		/**
		 * 1
		 * 解绑绑定
		 */
		class UnbindRequest implements Runnable {

			/**
			 * This URL comes from unbindButtonClick and has no print parameter.
			 */
			private final String url;
			UnbindRequest(String url) {
				this.url = url;
			}

			@Override
			public void run() {
				try {
					Message msg = new Message();
					OkHttpClient client = new OkHttpClient.Builder()
						//设置连接超时
						.connectTimeout(15, TimeUnit.SECONDS)
						//设置读取超时
						.readTimeout(15, TimeUnit.SECONDS)
						//设置写入超时
						.writeTimeout(15, TimeUnit.SECONDS)
						.build();
					Request requestBody = new Request.Builder()
						.url(url)
						.build();
					Response response = client.newCall(requestBody).execute();

					// what = 1 routes the reply to MessageHandler's unbind branch, which only
					// restores the label and shows the text.
					msg.what = 1;
					if (response.isSuccessful()) {
						msg.obj = response.body().string();
					} else {
						msg.obj = "网络错误";
					}
					MainActivity.this.hander.sendMessage(msg);
				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}

		/**
		 * 2
		 * 版本更新
		 */
		class AppUpdateRequest implements Runnable {

			/**
			 * This URL comes from getapp, which is called from onCreate.
			 */
			private final String url;

			AppUpdateRequest(String url) {
				this.url = url;
			}
			@Override
			public void run() {
				try {
					Message msg = new Message();

					OkHttpClient client = new OkHttpClient.Builder()
						//设置连接超时
						.connectTimeout(15, TimeUnit.SECONDS)
						//设置读取超时
						.readTimeout(15, TimeUnit.SECONDS)
						//设置写入超时
						.writeTimeout(15, TimeUnit.SECONDS)
						.build();

					Request requestBody = new Request.Builder()
						.url(url)
						.build();

					Response response = client.newCall(requestBody).execute();

					// what = 2 routes the reply to MessageHandler's notice and version branch.
					msg.what = 2;
					if (response.isSuccessful()) {
						msg.obj = response.body().string();
					} else {
						msg.obj = "网络错误";
					}
					MainActivity.this.hander.sendMessage(msg);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}

		//登录点击事件
        public void sendButtonClick(){

            // Only an exactly empty key is rejected here. Text made only of spaces is sent to the
            // server.
            if (MainActivity.signEdit.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, new StringBuffer().append(EasyConfig.登录按钮名字).append("失败，卡密不能为空").toString(), Toast.LENGTH_SHORT).show();

                // The listener has just set the "正在…" text. No request is sent in this branch, so
                // the label is restored here.
                MainActivity.sendButton.setText(EasyConfig.登录按钮名字);   
            }else{

                //卡密编码
                String kami = EggUtil.str2HexStr(BaseUtil.encode(MainActivity.signEdit.getText().toString(),"UTF-8"));
                //获取设备ID并编码
                String shebeiid = EggUtil.str2HexStr(BaseUtil.encode(EggUtil.getid(MainActivity.this),"UTF-8"));
                //设置返回格式为json
                String huifufanshi = EggUtil.str2HexStr(BaseUtil.encode("json","UTF-8"));

				//主登录方式
				String urlPath = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(EasyConfig.HOST).append("user/kmdenglu.php?appid=").toString()).append(EasyConfig.APPID).toString()).append("&km=").toString()).append(kami).toString()).append("&imei=").toString()).append(shebeiid).toString()).append("&print=").toString()).append(huifufanshi).toString();
                
				// The URL is HOST + "user/kmdenglu.php" with appid, km, imei and print. The last
				// three values are each passed through BaseUtil.encode and then
				// EggUtil.str2HexStr, the same steps unbind and getapp use.
				ViewClickFun.LoginRequest  request = new LoginRequest(urlPath);
				new Thread(request).start();

            } 
        }
        //解绑事件
        public void unbindButtonClick(){

            // This is the same empty check and label restore as the login action.
            if (MainActivity.signEdit.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, EasyConfig.解绑按钮名字 + "失败，卡密不能为空", Toast.LENGTH_SHORT).show();

                MainActivity.unbindButton.setText(EasyConfig.解绑按钮名字);   
            }else{
                String kami = EggUtil.str2HexStr(BaseUtil.encode(MainActivity.signEdit.getText().toString(),"UTF-8"));
                String shebeiid = EggUtil.str2HexStr(BaseUtil.encode(EggUtil.getid(MainActivity.this),"UTF-8"));
                // The key and the EggUtil.getid value are encoded the same way as for login, but
                // no print parameter is sent.
                String urlPath = EasyConfig.HOST + "user/kmzxjb.php?appid=" + EasyConfig.APPID + "&km=" + kami + "&imei=" + shebeiid;

				UnbindRequest  request = new UnbindRequest(urlPath);
				new Thread(request).start();
			}
        }
        
        //版本检测
        public void getapp(){

            // Only "json" is encoded here. The server response is then parsed by MessageHandler
            // case 2.
            String huifufanshi = EggUtil.str2HexStr(BaseUtil.encode("json","UTF-8"));
            String urlPath = EasyConfig.HOST + "user/getapp.php?appid=" + EasyConfig.APPID + "&print=" + huifufanshi;
		
			// The version check runs on its own thread. onCreate carries on, and the notice or
			// update dialog appears whenever the reply arrives.
			AppUpdateRequest  request = new AppUpdateRequest(urlPath);
			new Thread(request).start();
        }

    }

}
