/*
 * Holds account-asset settings in two shapes that share one nested CoinBean list type. One shape
 * is a flat set of camelCase fields for transfer, recharge and withdrawal settings. The other is a
 * code/msg/data envelope whose data is an AssetsBean with snake_case properties. Nothing links the
 * two shapes: the envelope's recharge and WeChat values are never copied into the flat fields, so
 * a caller reads whichever shape it filled. Every member is a plain getter or setter with no
 * checks, so null, empty or malformed values pass through unchanged.
 */
package com.telsalia.bull.activity.account;

import java.util.List;

public class AssetsData {
    private String coinTax;//转账手续费
    /**
     * The only numeric setting in the flat shape. The other amounts and rates stay strings, so any
     * arithmetic on them needs parsing by the caller.
     */
    private int coinRate;//转账兑换余额比例
    private String cashTax;//转账税率

    private String extPassword;//密码保护
    private String extractLeast;//最低提现额度
    private String extractTax;//提现手续费
    private String extractTips;//提现提示文字
    private String rechargeLeast;//最低充值额度
    private String aliPayType;//充值提现使用的支付宝类型
    private String weChatRecharge;//微信支付充值方式

    private String weChatExtract;//微信支付提现方式

    /**
     * Coin items for the flat shape. AssetsBean keeps its own separate list of the same CoinBean
     * type, so filling one list does not fill the other.
     */
    private List<CoinBean> coin;

    public String getWeChatRecharge() {
        return weChatRecharge;
    }

    public void setWeChatRecharge(String weChatRecharge) {
        this.weChatRecharge = weChatRecharge;
    }

    public String getWeChatExtract() {
        return weChatExtract;
    }

    public void setWeChatExtract(String weChatExtract) {
        this.weChatExtract = weChatExtract;
    }

    public int getCoinRate() {
        return coinRate;
    }

    public void setCoinRate(int coinRate) {
        this.coinRate = coinRate;
    }

    public String getCoinTax() {
        return coinTax;
    }

    public void setCoinTax(String coinTax) {
        this.coinTax = coinTax;
    }

    public String getCashTax() {
        return cashTax;
    }

    public void setCashTax(String cashTax) {
        this.cashTax = cashTax;
    }

    public String getExtPassword() {
        return extPassword;
    }

    public void setExtPassword(String extPassword) {
        this.extPassword = extPassword;
    }

    public String getExtractLeast() {
        return extractLeast;
    }

    public void setExtractLeast(String extractLeast) {
        this.extractLeast = extractLeast;
    }

    public String getExtractTax() {
        return extractTax;
    }

    public void setExtractTax(String extractTax) {
        this.extractTax = extractTax;
    }

    public String getExtractTips() {
        return extractTips;
    }

    public void setExtractTips(String extractTips) {
        this.extractTips = extractTips;
    }

    public String getRechargeLeast() {
        return rechargeLeast;
    }

    public void setRechargeLeast(String rechargeLeast) {
        this.rechargeLeast = rechargeLeast;
    }

    public String getAliPayType() {
        return aliPayType;
    }

    public void setAliPayType(String aliPayType) {
        this.aliPayType = aliPayType;
    }

    public List<CoinBean> getCoin() {
        return coin;
    }

    public void setCoin(List<CoinBean> coin) {
        this.coin = coin;
    }

    /**
     * One coin entry. All four values, num included, are kept as text, so no number parsing or
     * formatting happens here.
     */
    public static class CoinBean{
        private String title;
        private String num;
        private String unit;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    // ---- code/msg/data 接口形状（store/AssetsExtractActivity）
    private int code;
    /**
     * Together with code these form the response envelope. data stays null until set, so readers
     * of getData must allow for null.
     */
    private String msg;
    private AssetsBean data;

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

    public AssetsBean getData() {
        return data;
    }

    public void setData(AssetsBean data) {
        this.data = data;
    }

    /**
     * member/account/index 返回的资产数据（store/AssetsExtractActivity）
     */
    public static class AssetsBean {
        /**
         * Property names here are spelled in snake_case, unlike the camelCase flat fields. A
         * mapper that matches by property name therefore fills these from different keys even
         * where the meaning overlaps, as with recharge_least against rechargeLeast.
         */
        private String recharge_least;
        private String wechat_recharge;
        private String wechat_extract;
        private List<CoinBean> coin;

        public String getRecharge_least() {
            return recharge_least;
        }

        public void setRecharge_least(String recharge_least) {
            this.recharge_least = recharge_least;
        }

        public String getWechat_recharge() {
            return wechat_recharge;
        }

        public void setWechat_recharge(String wechat_recharge) {
            this.wechat_recharge = wechat_recharge;
        }

        public String getWechat_extract() {
            return wechat_extract;
        }

        public void setWechat_extract(String wechat_extract) {
            this.wechat_extract = wechat_extract;
        }

        public List<CoinBean> getCoin() {
            return coin;
        }

        public void setCoin(List<CoinBean> coin) {
            this.coin = coin;
        }
    }
}
