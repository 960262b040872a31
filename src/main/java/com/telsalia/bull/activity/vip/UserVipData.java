package com.telsalia.bull.activity.vip;

import com.telsalia.bull.bean.FlagEntity;

import java.util.List;

public class UserVipData {
    private FlagEntity flag;
    private String isVip;
    private String oldPrice;
    private String vipPrice;
    private String vipPrices;
    private String vipTime;
    private List<VipLevelBean> vipLevel;

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipPrices() {
        return vipPrices;
    }

    public void setVipPrices(String vipPrices) {
        this.vipPrices = vipPrices;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public List<VipLevelBean> getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(List<VipLevelBean> vipLevel) {
        this.vipLevel = vipLevel;
    }

    public static class VipLevelBean {

        private String title;
        private String day;
        private String taxPost;
        private String taxTop;
        private String taxRecharge;
        private String taxExtract;
        private String taxReward;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTaxPost() {
            return taxPost;
        }

        public void setTaxPost(String taxPost) {
            this.taxPost = taxPost;
        }

        public String getTaxTop() {
            return taxTop;
        }

        public void setTaxTop(String taxTop) {
            this.taxTop = taxTop;
        }

        public String getTaxRecharge() {
            return taxRecharge;
        }

        public void setTaxRecharge(String taxRecharge) {
            this.taxRecharge = taxRecharge;
        }

        public String getTaxExtract() {
            return taxExtract;
        }

        public void setTaxExtract(String taxExtract) {
            this.taxExtract = taxExtract;
        }

        public String getTaxReward() {
            return taxReward;
        }

        public void setTaxReward(String taxReward) {
            this.taxReward = taxReward;
        }
    }
}
