package com.telsalia.bull.data;

/**
 * 应用市场“我的”页统计：member/user/personal → {code, msg, data}。
 */
public class UserCenterData {
    private int code; // 200 成功
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String app_count; // 上架展示中的应用数
        private String sign_num; // 签到奖金（元）
        private String bonus_price; // 累计分红（元）
        private String my_bonus_num; // 我的股份
        private String share_fund_way; // "1" 为自动领取分享资金

        public String getApp_count() {
            return app_count;
        }

        public void setApp_count(String app_count) {
            this.app_count = app_count;
        }

        public String getSign_num() {
            return sign_num;
        }

        public void setSign_num(String sign_num) {
            this.sign_num = sign_num;
        }

        public String getBonus_price() {
            return bonus_price;
        }

        public void setBonus_price(String bonus_price) {
            this.bonus_price = bonus_price;
        }

        public String getMy_bonus_num() {
            return my_bonus_num;
        }

        public void setMy_bonus_num(String my_bonus_num) {
            this.my_bonus_num = my_bonus_num;
        }

        public String getShare_fund_way() {
            return share_fund_way;
        }

        public void setShare_fund_way(String share_fund_way) {
            this.share_fund_way = share_fund_way;
        }
    }
}
