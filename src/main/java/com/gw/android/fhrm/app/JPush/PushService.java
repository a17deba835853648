package com.gw.android.fhrm.app.JPush;

import cn.jpush.android.service.JCommonService;

/**
* FileName: PushService
* Profile: 推送服务
*/
public class PushService extends JCommonService {

}
