package com.bralavio.user.Mode.push;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送后台service
 */
public class JPushService extends JCommonService {

}
