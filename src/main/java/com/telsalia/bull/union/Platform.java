package com.telsalia.bull.union;

/**
 * 本应用在各平台里的标识（平台代码）。
 * 页面用 "niubang".equals(Platform.X.getValue()) 判断走哪套布局和请求：
 * bull  - 牛帮品牌：niubang 时用 *_bull 布局、牛帮图标，"我的信用"进 VIP；
 * union - 任务联盟里的平台代码：niubang 时请求竞价位(member/common/bid)、显示发布服务费、
 *         海报用牛帮背景；与任务列表请求里的 by_app_code、聊天登录的 white_platform_code 一致；
 * horse - 商店入口模式：niubang 时启动后默认进应用商店，本应用不是，启动后进任务大厅 MainActivity。
 */
public enum Platform {
    bull("niubang"),
    union("niubang"),
    horse("");

    private final String value;

    Platform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
