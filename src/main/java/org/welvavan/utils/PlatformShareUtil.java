/*
 * Wraps one shared Umeng social controller so callers can register share platforms (QQ, Qzone,
 * WeChat chat and Moments, Sina and Tencent Weibo, SMS, email) and attach per-platform content
 * before the share panel opens. Every share method except the two richer SMS overloads first
 * registers the matching handler. It then builds a fresh content object from its arguments and
 * hands it to the controller through setShareMedia. Overloads differ only in which optional fields
 * are filled: image, video or app website. shareContentPlatform chains these steps, setting text
 * content for each requested platform before setPlatforms restricts and opens the panel, so
 * content is always in place first.
 */
package org.welvavan.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 平台分享工具类
 */
public class PlatformShareUtil {
	//友盟分享控制器
	private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
	/**
	 * 添加短信平台
	 */
	public static void addSMS(){
		//添加短信
		SmsHandler smsHandler = new SmsHandler();
		// Each call constructs and adds a new SMS handler, and nothing here checks whether one was
		// added before. Calling addPlatforms(SMS) and then shareSmsContent therefore adds it
		// twice.
		smsHandler.addToSocialSDK();
	}
	
	/**
	 * 添加Email
	 */
	public static void addEmail(){
		// Same pattern as addSMS: a new email handler is added on every call, with no check for an
		// earlier registration.
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}
	
	/**
	 * 添加微信平台分享
	 */
	public static void addWXPlatform(Activity content) {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		//添加微信平台 
		UMWXHandler wxHandler = new UMWXHandler(content,appId,appSecret);  
		// The handler takes the calling Activity plus the id/secret pair above. Like the SMS and
		// email handlers, it is registered through addToSocialSDK rather than through the
		// controller config.
		wxHandler.addToSocialSDK();  
	}
	
	/**
	 * 添加微信朋友圈
	 */
	public static void addWXCirclePlatform(Activity content) {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		//添加微信朋友圈 
		UMWXHandler circleHandler = new UMWXHandler(content,appId,appSecret);  
		// This flag is the only difference from addWXPlatform. Both methods use the same id/secret
		// pair, so the Moments entry and the chat entry are two separate registrations.
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();  
	}
	
	/**
	 * 添加qq空间平台分享
	 */
	public static void addQQZonePlatform(Activity content) {
		// 添加QQ空间 QQ平台appID
		// QQZone sso handler
		QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(content,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		// No target URL is set on the handler here. The share methods in this class put the URL on
		// the content object instead.
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * 添加qq空间的跳转链接
	 * @param targetUrl 跳转链接
	 */
	public static void addQQZonePlatform(Activity content, String targetUrl) {
		// 添加QQ空间 QQ平台appID
		// QQZone sso handler
		QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(content,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		// The jump URL is stored on the handler itself and set before the handler is added to the
		// SDK.
		qZoneSsoHandler.setTargetUrl(targetUrl);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * 指定应显示的平台和顺序，并打开分享面板
	 * @param platform 指定的平台
	 */
	public static void setPlatforms(Activity content, SHARE_MEDIA ... platform) {
		// The varargs array sets both which platforms the panel lists and their order. For
		// example, (WEIXIN, QQ) lists WeChat before QQ.
		mController.getConfig().setPlatforms(platform);
	    // Opens the panel immediately, so content meant for these platforms must already be set on
	    // mController. shareContentPlatform does this in its loop before calling here.
	    mController.openShare(content, false);
	}
	
	/**
	 * 添加QQ平台
	 */
	public static void addQQPlatform(Activity content) {
		//参数1为当前Activity 参数2为在申请QQ平台时从腾讯Q申请而来的APPID 参数3为在申请QQ账号时从腾讯处得到的APPKEY
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(content, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		
		// 添加QQ平台
		qqSsoHandler.addToSocialSDK();
	}
	
	/**
	 * 添加QQ平台
	 * @param targetUrl 跳转链接
	 */
	public static void addQQPlatform(Activity content, String targetUrl) {
		//参数1为当前Activity 参数2为在申请QQ平台时从腾讯Q申请而来的APPID 参数3为在申请QQ账号时从腾讯处得到的APPKEY
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(content, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		// As in the Qzone overload, the URL goes on the handler before addToSocialSDK runs.
		qqSsoHandler.setTargetUrl(targetUrl);
		// 添加QQ平台
		qqSsoHandler.addToSocialSDK();
	}
	
    /**
     * 添加腾讯微博平台
     */
	public static void addTencentWBPlatform() {
		//使用腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}
	
	/**
     * 添加新浪微博平台
     */
    public static void addSinaPlatform() {
        // 设置新浪SSO handler
    	mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }
	
	/**
	 * QQ空间分享接口
	 * 参数1 :当前activity
	 * 参数2 ：分享文字
	 * 参数3 ：QQ空间app调往web时的链接地址
	 * 参数4 ：标题
	 * 参数5 ：分享图像
	 */
    public static void shareQZoneShareContent(Activity context,String content,String targetUrl,String title,UMImage umImage) {
    	// Registers Qzone before building content. This 5-argument overload takes targetUrl before
    	// title, the reverse of the 4-argument text-only overload below.
    	addQQZonePlatform(context);
    	// A new content object is created on each call, so fields from an earlier Qzone share
    	// never carry over; only the fields set below are filled.
    	QZoneShareContent qzone=getQZoneShareContent();
    	qzone.setShareContent(content);// 设置分享文字
    	qzone.setTargetUrl(targetUrl);
    	qzone.setTitle(title);//分享标题
        // 设置分享图片
    	qzone.setShareImage(umImage); 
        // The content reaches the shared controller only after all its fields are set.
        mController.setShareMedia(qzone);
    }
    
    /**
	 * QQ空间分享接口 分享文字内容
	 * 参数1 :当前activity
	 * 参数2 ：分享文字
	 * 参数3 ：标题
	 * 参数4 ：QQ空间app调往web时的链接地址
	 */
    public static void shareQZoneShareContent(Activity context,String content,String title,String targetUrl) {
    	// Text-only variant taking content, title, targetUrl in that order, which matches what
    	// shareContentPlatform passes. No image is set.
    	addQQZonePlatform(context);
    	QZoneShareContent qzone=getQZoneShareContent();
    	qzone.setShareContent(content);// 设置分享文字
    	qzone.setTargetUrl(targetUrl);
    	qzone.setTitle(title);//分享标题
        mController.setShareMedia(qzone);
    }
    
    /**
     * 可以分享视频
     * 参数1为当前activity
     * 参数2为分享文字内容
     * 参数3为点击分享内容跳转到的目标url地址
     * 参数4为分享标题
     * 参数5为缩略图
     * 参数6为视频媒体对象
     */   
    public static void shareQZoneShareContent(Activity context,String content,String targetUrl,String title,UMImage umImage,UMVideo umVideo) {
		// Keeps the 5-argument order with targetUrl before title, and adds the video on top of the
		// image.
		addQQZonePlatform(context);
		QZoneShareContent qzone=getQZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTargetUrl(targetUrl);
        qzone.setTitle(title);
        qzone.setShareImage(umImage);
        // A null umVideo is passed straight to the setter; no check is made here.
        qzone.setShareVideo(umVideo);
        mController.setShareMedia(qzone);
	}
    
    /**
     * QQ空间初始化
     */
    private static QZoneShareContent getQZoneShareContent(){
    	// A plain factory that returns a new, empty Qzone content on each call and never caches
    	// one.
    	QZoneShareContent qzone=new QZoneShareContent();
    	return qzone;
    }
    
    /**
     * 微信分享接口 
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享链接
     */
    public static void shareWeiXinShareContent(Activity context,String content,String title,String targetUrl) {
    	// Registers a WeChat chat handler every time a WeChat share is prepared, even if one was
    	// added earlier.
    	addWXPlatform(context);
    	WeiXinShareContent weixinContent=getWeiXinShareContent();
    	weixinContent.setShareContent(content);
    	weixinContent.setTitle(title);
    	weixinContent.setTargetUrl(targetUrl);
    	// Text, title and link only. The overloads below add the image, then the video, then the
    	// app website on top of these same three fields.
    	mController.setShareMedia(weixinContent);
    }
    
    
    /**
     * 微信分享带图片
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享链接
     * 参数5：分享图像
     */
    public static void shareWeiXinShareContent(Activity context,String content,String title,String targetUrl,UMImage urlImage) {
    	// Same steps as the text overload, plus the image.
    	addWXPlatform(context);
    	WeiXinShareContent weixinContent=getWeiXinShareContent();
    	weixinContent.setShareContent(content);
    	weixinContent.setTitle(title);
    	weixinContent.setTargetUrl(targetUrl);
    	weixinContent.setShareImage(urlImage);
    	mController.setShareMedia(weixinContent);
    }
    
    /**
     * 微信分享分享视频对象方法
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享链接
     * 参数5：分享图像
     * @param umVideo 分享视频
     */
    public static void shareWeiXinShareContent(Activity context,String content,String title,String targetUrl,UMImage urlImage,UMVideo umVideo) {
    	// Adds the video to the image overload. Either media argument may be null, and it is
    	// passed through unchecked.
    	addWXPlatform(context);
    	WeiXinShareContent weixinContent=getWeiXinShareContent();
    	weixinContent.setShareContent(content);
    	weixinContent.setTitle(title);
    	weixinContent.setTargetUrl(targetUrl);
    	weixinContent.setShareImage(urlImage);
    	weixinContent.setShareVideo(umVideo);
    	mController.setShareMedia(weixinContent);
    }
    
    /**
     * 微信分享带应用网址
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享链接
     * 参数5：app的WebSite
     * 参数6：分享图像
     * @param umVideo 分享视频
     */
    public static void shareWeiXinShareContent(Activity context,String content,String title,String targetUrl,String website,UMImage urlImage,UMVideo umVideo) {
    	// The website argument comes before the image and video in the parameter list but is the
    	// last field set. The full 7-argument form fills every field this class uses for WeChat.
    	addWXPlatform(context);
    	WeiXinShareContent weixinContent=getWeiXinShareContent();
    	weixinContent.setShareContent(content);
    	weixinContent.setTitle(title);
    	weixinContent.setTargetUrl(targetUrl);
    	weixinContent.setShareImage(urlImage);
    	weixinContent.setShareVideo(umVideo);
    	weixinContent.setAppWebSite(website);
    	mController.setShareMedia(weixinContent);
    }
    
    /**
     * 微信初始化
     */
    private static WeiXinShareContent getWeiXinShareContent() {
    	// Returns a new WeChat content on each call, so successive shares do not share fields.
    	WeiXinShareContent weixinContent=new WeiXinShareContent();
    	return weixinContent;
    }
    
    /**
     * 微信朋友圈分享普通文字
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享的链接
     */
    public static void shareWXCircleShareContent(Activity context,String content,String title,String targetUrl) {
    	// Registers the Moments handler (setToCircle) rather than the chat handler. A Moments
    	// share therefore does not depend on addWXPlatform having run.
    	addWXCirclePlatform(context);
    	// Built directly with new instead of through a private factory as the other platforms are;
    	// the effect is the same, a fresh object per call.
    	CircleShareContent circleContent=new CircleShareContent();
    	circleContent.setShareContent(content);//设置微信朋友圈分享内容  
    	circleContent.setTitle(title);
    	circleContent.setTargetUrl(targetUrl);
    	mController.setShareMedia(circleContent);
    }
    
    /**
     * 微信朋友圈分享带图片
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享的链接
     * @param urlImage 图片设置
     */
    public static void shareWXCircleShareContent(Activity context,String content,String title,String targetUrl,UMImage urlImage) {
    	// Moments share with an image: the same three text fields plus the image.
    	addWXCirclePlatform(context);
    	CircleShareContent circleContent=new CircleShareContent();
    	circleContent.setShareContent(content);
    	circleContent.setTitle(title);
    	circleContent.setTargetUrl(targetUrl);
    	circleContent.setShareImage(urlImage);
    	mController.setShareMedia(circleContent);
    }
    
    /**
     * 微信朋友圈分享视频
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享的链接
     * @param urlImage 图片设置
     * @param umVideo 分享视频
     */
    public static void shareWXCircleShareContent(Activity context,String content,String title,String targetUrl,UMImage urlImage,UMVideo umVideo) {
    	// Moments with image and video; the image is set before the video, and both are set before
    	// handing over.
    	addWXCirclePlatform(context);
    	CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(targetUrl);
        circleMedia.setShareImage(urlImage);
        circleMedia.setShareVideo(umVideo);
        mController.setShareMedia(circleMedia);
    }
    
    /**
     * 微信朋友圈分享视频并带应用网址
     * 参数1：当前activity
     * 参数2：分享文字
     * 参数3：分享标题
     * 参数4：分享的链接
     * @param website app的WebSite
     * @param urlImage 图片设置
     * @param umVideo 分享视频
     */
    public static void shareWXCircleShareContent(Activity context,String content,String title,String targetUrl,String website,UMImage urlImage,UMVideo umVideo) {
    	// Full Moments form with the app website added last; all seven arguments are applied
    	// before setShareMedia.
    	addWXCirclePlatform(context);
    	CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setTargetUrl(targetUrl);
        circleMedia.setShareImage(urlImage);
        circleMedia.setShareVideo(umVideo);
        circleMedia.setAppWebSite(website);
        mController.setShareMedia(circleMedia);
    }

    /**
     * 短信分享普通文字
     * @param content 分享的文字
     */
    public static void shareSmsContent(String content) {
    	// Among the SMS overloads, only this text-only one registers the SMS handler itself.
    	addSMS();
    	SmsShareContent sms=getSmsShareContent();
    	sms.setShareContent(content);
    	mController.setShareMedia(sms);
    }
    
    /**
     * 短信初始化
     */
    private static SmsShareContent getSmsShareContent(){
    	// Returns a new SMS content on each call.
    	SmsShareContent sms=new SmsShareContent();
    	return sms;
    }
    
    /**
     * 短信分享文字和图片
     * @param content 分享的文字
     * @param urlImage 图片设置
     */
    public static void shareSmsContent(String content,UMImage urlImage) {
    	// This overload does not call addSMS, so registering the SMS handler is left to the
    	// caller, for example through addSMS or addPlatforms.
    	SmsShareContent sms=getSmsShareContent();
    	sms.setShareContent(content);// 设置分享内容
    	sms.setShareImage(urlImage); //分享内容的图片
    	mController.setShareMedia(sms);
    }
    
    /**
     * 短信分享文字、图片和视频
     * @param content 分享的文字
     * @param urlImage 图片设置
     * @param umVideo 短信视频设置
     */
    public static void shareSmsContent(String content,UMImage urlImage,UMVideo umVideo) {
    	// Like the image overload, this does not register the SMS handler; it only sets the text,
    	// image and video and hands them over.
    	SmsShareContent sms=getSmsShareContent();
    	sms.setShareContent(content);// 设置分享内容
    	sms.setShareImage(urlImage); //分享内容的图片
    	sms.setShareVideo(umVideo);
    	mController.setShareMedia(sms);
    }
    
    /**
     * 腾讯微博分享普通文字
     * @param content 分享的简介
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     */
    public static void shareTencentWBContent(String content,String title,String targetUrl) {
    	// Tencent Weibo is enabled through setSsoHandler on the controller's config rather than
    	// addToSocialSDK, and a new handler instance is set on every call.
    	addTencentWBPlatform();
    	TencentWbShareContent tencent=getTencentWbShareContent();
    	tencent.setShareContent(content);
    	tencent.setTitle(title);
    	tencent.setTargetUrl(targetUrl);
    	mController.setShareMedia(tencent);
    }
    
    
    /**
     * 腾讯微博分享文字 图片
     * @param content 分享的简介
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param umImage 图片设置
     */
    public static void shareTencentWBContent(String content,String title,String targetUrl,UMImage umImage) {
    	// Same registration as the text overload, plus an image on the content.
    	addTencentWBPlatform();
    	TencentWbShareContent tencent=getTencentWbShareContent();
    	tencent.setShareContent(content);
    	tencent.setTitle(title);
    	tencent.setTargetUrl(targetUrl);
    	tencent.setShareImage(umImage);
    	mController.setShareMedia(tencent);
    }
    
    /**
     * 腾讯微博分享文字 图片 视频
     * @param content 分享的简介
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param umImage 图片设置
     * @param umVideo 视频设置
     */
    public static void shareTencentWBContent(String content,String title,String targetUrl,UMImage umImage,UMVideo umVideo) {
    	// Adds a video to the image overload; null media pass through unchecked.
    	addTencentWBPlatform();
    	TencentWbShareContent tencent=getTencentWbShareContent();
    	tencent.setShareContent(content);
    	tencent.setTitle(title);
    	tencent.setTargetUrl(targetUrl);
    	tencent.setShareImage(umImage);
    	tencent.setShareVideo(umVideo);
    	mController.setShareMedia(tencent);
    }
    
    /**
     * 腾讯微博分享文字 图片 视频并带应用网址
     * @param content 分享文字
     * @param title   分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param website   appWebSite
     * @param umImage   分享图片
     * @param umVideo   分享视频
     */
    public static void shareTencentWBContent(String content,String title,String targetUrl,String website,UMImage umImage,UMVideo umVideo) {
    	// Full Tencent Weibo form; the website is set last, after the media.
    	addTencentWBPlatform();
    	TencentWbShareContent tencent=getTencentWbShareContent();
    	tencent.setShareContent(content);
    	tencent.setTitle(title);
    	tencent.setTargetUrl(targetUrl);
    	tencent.setShareImage(umImage);
    	tencent.setShareVideo(umVideo);
    	tencent.setAppWebSite(website);
    	mController.setShareMedia(tencent);
    }
    
    /**
     * 腾讯微博初始化
     */
    private static TencentWbShareContent getTencentWbShareContent(){
    	// Returns a new Tencent Weibo content on each call.
    	TencentWbShareContent tencent=new TencentWbShareContent();
    	return tencent;
    }
    
    /**
     * 新浪微博分享内容
     * @param content 分享的内容
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     */
    public static void shareSinaContent(String content,String title,String targetUrl) {
    	// Sina, like Tencent Weibo, is enabled by setting an SSO handler on the shared config, so
    	// no Activity parameter is needed.
    	addSinaPlatform();
    	SinaShareContent sinaContent=getSinaShareContent();
    	sinaContent.setShareContent(content);
    	sinaContent.setTitle(title);
    	sinaContent.setTargetUrl(targetUrl);
    	mController.setShareMedia(sinaContent);
    }
    
    /**
     * 新浪微博分享初始化
     */
    private static SinaShareContent getSinaShareContent() {
    	// Returns a new Sina content on each call.
    	SinaShareContent sinaContent = new SinaShareContent();
    	return sinaContent;
    }
    
    /**
     * 新浪微博分享简介带图片
     * @param content 分享的简介
     * @param title   分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param umImage 图片设置
     */
    public static void shareSinaContent(String content,String title,String targetUrl,UMImage umImage) {
    	// Sina share with an image; registration and text fields match the text overload.
    	addSinaPlatform();
    	SinaShareContent sinaContent=getSinaShareContent();
    	sinaContent.setShareContent(content);
    	sinaContent.setTitle(title);
    	sinaContent.setTargetUrl(targetUrl);
    	sinaContent.setShareImage(umImage);
    	mController.setShareMedia(sinaContent);
    }
    
    /**
     * 新浪微博分享简介包含视频图片
     * @param content 分享简介
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param umImage 图片设置
     * @param umVideo 视频设置
     */
    public static void shareSinaContent(String content,String title,String targetUrl,UMImage umImage,UMVideo umVideo) {
    	// Sina share with image and video, both applied before handing over.
    	addSinaPlatform();
    	SinaShareContent sinaContent=getSinaShareContent();
    	sinaContent.setShareContent(content);
    	sinaContent.setTitle(title);
    	sinaContent.setTargetUrl(targetUrl);
    	sinaContent.setShareImage(umImage);
    	sinaContent.setShareVideo(umVideo);
    	mController.setShareMedia(sinaContent);
    }
    
    /**
     * 新浪微博分享简介包含视频图片并带应用网址
     * @param content 分享简介
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param website appWebSite
     * @param umImage 图片设置
     * @param umVideo 视频设置
     */
    public static void shareSinaContent(String content,String title,String targetUrl,String website,UMImage umImage,UMVideo umVideo) {
    	// Full Sina form, with the app website set after the media.
    	addSinaPlatform();
    	SinaShareContent sinaContent=getSinaShareContent();
    	sinaContent.setShareContent(content);
    	sinaContent.setTitle(title);
    	sinaContent.setTargetUrl(targetUrl);
    	sinaContent.setShareImage(umImage);
    	sinaContent.setShareVideo(umVideo);
    	sinaContent.setAppWebSite(website);
    	mController.setShareMedia(sinaContent);
    }
    
    /**
     * qq好友分享普通文字
     * @param content 分享内容
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     */
    public static void shareQQContent(Activity context, String content,String title,String targetUrl) {
    	// QQ friend shares register the handler without a target URL. The URL travels on the
    	// content object set below.
    	addQQPlatform(context);
    	QQShareContent qqShareContent=getQQShareContent();
    	qqShareContent.setShareContent(content);
    	qqShareContent.setTitle(title);
    	qqShareContent.setTargetUrl(targetUrl);
    	mController.setShareMedia(qqShareContent);
    }
    
    /**
     * qq好友分享简介内容带图片
     * @param content 分享内容
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param umImage 分享图片
     */
    public static void shareQQContent(Activity context, String content,String title,String targetUrl,UMImage umImage) {
    	// QQ share adding an image to the three text fields.
    	addQQPlatform(context);
    	QQShareContent qqShareContent=getQQShareContent();
    	qqShareContent.setShareContent(content);
    	qqShareContent.setTitle(title);
    	qqShareContent.setTargetUrl(targetUrl);
    	qqShareContent.setShareImage(umImage);
    	mController.setShareMedia(qqShareContent);
    }
    
    /**
     * qq好友分享简介内容带图片或视频
     * @param content 分享内容
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param umImage 分享图片
     * @param umVideo 分享视频
     */
    public static void shareQQContent(Activity context, String content,String title,String targetUrl,UMImage umImage,UMVideo umVideo) {
    	// QQ share adding a video after the image.
    	addQQPlatform(context);
    	QQShareContent qqShareContent=getQQShareContent();
    	qqShareContent.setShareContent(content);
    	qqShareContent.setTitle(title);
    	qqShareContent.setTargetUrl(targetUrl);
    	qqShareContent.setShareImage(umImage);
    	qqShareContent.setShareVideo(umVideo);
    	mController.setShareMedia(qqShareContent);
    }
    
    /**
     * qq好友分享简介内容带图片或视频并带应用网址
     * @param content 分享内容
     * @param title 分享标题
     * @param targetUrl 点击分享内容跳转到的目标url地址
     * @param website appWebSite
     * @param umImage 分享图片
     * @param umVideo 分享视频
     */
    public static void shareQQContent(Activity context, String content,String title,String targetUrl,String website,UMImage umImage,UMVideo umVideo) {
    	// Full QQ form with the app website set last.
    	addQQPlatform(context);
    	QQShareContent qqShareContent=getQQShareContent();
    	qqShareContent.setShareContent(content);
    	qqShareContent.setTitle(title);
    	qqShareContent.setTargetUrl(targetUrl);
    	qqShareContent.setShareImage(umImage);
    	qqShareContent.setShareVideo(umVideo);
    	qqShareContent.setAppWebSite(website);
    	mController.setShareMedia(qqShareContent);
    }
    
    /**
     * 初始化Qq
     */
    private static QQShareContent getQQShareContent() {
    	// Returns a new QQ content on each call.
    	QQShareContent qqShareContent= new QQShareContent();
    	return qqShareContent;
    }
    
    /**
     * 邮件 普通文字
     * @param content 分享的文字
     * @param title 分享的标题
     */
    public static void shareEmail(String content,String title) {
    	// Email content carries a title and text but, unlike the other platforms, no target URL.
    	addEmail();
    	MailShareContent mail= getMailShareContent();
    	mail.setTitle(title);
    	mail.setShareContent(content);
    	mController.setShareMedia(mail);
    }
    
    /**
     * 邮件  文字和图片
     * @param content 分享的文字
     * @param title 分享的标题
     * @param umImage 邮件图片设置
     */
    public static void shareEmail(String content,String title,UMImage umImage) {
    	// Email with an image; the email handler is added again on each call, as in addEmail.
    	addEmail();
    	MailShareContent mail = getMailShareContent();
    	mail.setTitle(title);
    	mail.setShareContent(content);
    	mail.setShareImage(umImage);
    	mController.setShareMedia(mail);
    }
    
    /**
     * 邮件  文字、图片和视频
     * @param content 分享的文字
     * @param title 分享的标题
     * @param umImage 邮件图片设置
     * @param umVideo 邮件视频设置
     */
    public static void shareEmail(String content,String title,UMImage umImage,UMVideo umVideo) {
    	// Email with image and video; the title and text are set before the media.
    	addEmail();
    	MailShareContent mail = getMailShareContent();
    	mail.setTitle(title);
    	mail.setShareContent(content);
    	mail.setShareImage(umImage);
    	mail.setShareVideo(umVideo);
    	mController.setShareMedia(mail);
    }
    
    /**
     * 邮件初始化
     */
    private static MailShareContent getMailShareContent(){
    	// Returns a new email content on each call.
    	MailShareContent mail=new MailShareContent();
    	return mail;
    }
    
    /**
     * 添加选定的分享平台
     * @param platform 可变参数Platform
     */
    public static void addPlatforms(Activity context, SHARE_MEDIA ... platform) {
    	// Each element is tested against eight constants with separate ifs, and at most one
    	// matches because the constants are distinct. Constants outside these eight are skipped,
    	// an empty array does nothing, and a repeated constant registers again; for example, (QQ,
    	// SMS, QQ) calls addQQPlatform, addSMS, then addQQPlatform.
    	for (int i=0; i < platform.length; i++) {
    		if (platform[i] == SHARE_MEDIA.QQ) {
    			// QQ and Qzone use the overloads without a target URL here.
    			addQQPlatform(context);
    		}
    		
    		if(platform[i] == SHARE_MEDIA.QZONE) {
    			addQQZonePlatform(context);
        	}
    		
    		if (platform[i] == SHARE_MEDIA.SINA) {
    			// Sina and Tencent Weibo need no Activity because their handlers go on the
    			// controller config.
    			addSinaPlatform();
    		}
    		
    		if (platform[i] == SHARE_MEDIA.SMS) {
    			addSMS();
    		}
    		
    		if (platform[i] == SHARE_MEDIA.EMAIL) {
    			addEmail();
    		}
    		
    		if (platform[i] == SHARE_MEDIA.TENCENT) {
    			addTencentWBPlatform();
    		}
    		
    		// The chat and Moments entries are separate constants and call separate registration
    		// methods.
    		if (platform[i] == SHARE_MEDIA.WEIXIN) {
    			addWXPlatform(context);
    		}
    		
            if(platform[i] == SHARE_MEDIA.WEIXIN_CIRCLE) {
            	addWXCirclePlatform(context);
            }
    	}
    }
    
    /**
     * 为选定平台设置分享内容，并打开分享面板
     */
    public static void shareContentPlatform(Activity context,String content,String title,String targetUrl, SHARE_MEDIA ...  platform) {
    	// Uses the same eight-way dispatch as addPlatforms, but each match calls the text-only
    	// share overload, which also registers its handler, so addPlatforms need not run first.
    	// For example, (WEIXIN, SINA) runs shareWeiXinShareContent, then shareSinaContent, then
    	// opens the panel with WeChat listed before Sina.
    	for (int i=0; i < platform.length; i++) {
	    	if (platform[i] == SHARE_MEDIA.QQ) {
				shareQQContent(context, content, title, targetUrl);
			}
	    	
	    	if(platform[i] == SHARE_MEDIA.QZONE) {
				// Arguments go in the order content, title, targetUrl, which matches the
				// 4-argument Qzone overload; the 5- and 6-argument overloads expect targetUrl
				// before title.
				shareQZoneShareContent(context, content, title, targetUrl);
	    	}
			
			if (platform[i] == SHARE_MEDIA.SINA) {
				shareSinaContent(content, title, targetUrl);
			}
			
			if (platform[i] == SHARE_MEDIA.SMS) {
				// SMS receives only the text; title and targetUrl are dropped for this platform.
				shareSmsContent(content);
			}
			
			if (platform[i] == SHARE_MEDIA.EMAIL) {
				// Email receives the text and title, with no URL.
				shareEmail(content,title);
			}
			
			if (platform[i] == SHARE_MEDIA.TENCENT) {
				// Tencent Weibo and Sina take no Activity, unlike QQ, Qzone and both WeChat
				// entries.
				shareTencentWBContent(content,title,targetUrl);
			}
			
			if (platform[i] == SHARE_MEDIA.WEIXIN) {
				shareWeiXinShareContent(context, content, title, targetUrl);
			}
			
	        if(platform[i] == SHARE_MEDIA.WEIXIN_CIRCLE) {
	        	shareWXCircleShareContent(context, content, title, targetUrl);
	        }
    	}
    	// Called once after the loop, so all content is set before the panel opens. The same array
    	// is passed on, including any constant the loop skipped; with an empty array no content is
    	// set, but setPlatforms is still called.
    	setPlatforms(context, platform);
    }
    
    /**
     * 清理监听
     */
    public static void cleanListeners(){
    	//清理监听
    	mController.getConfig().cleanListeners();
    }
}
