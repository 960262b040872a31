/*
 * A fastjson bean for a JSON object whose keys are the digits 1 to 8, each holding one credit
 * type's settings. Digits cannot be Java field names, so @JSONField maps key 1 onto credits1, and
 * so on up to 8. A missing key leaves its slot null, so callers check before use. CreditsEntity is
 * the shape of each slot, with plain getters and setters and no logic.
 */
package com.telsalia.bull.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ExtCreditsEntity {

    /**
     * A key outside 1 to 8, such as 9, has no matching field here and is not kept.
     */
    @JSONField(name = "1")
    private CreditsEntity credits1;
    @JSONField(name = "2")
    private CreditsEntity credits2;
    @JSONField(name = "3")
    private CreditsEntity credits3;
    @JSONField(name = "4")
    private CreditsEntity credits4;
    @JSONField(name = "5")
    private CreditsEntity credits5;
    @JSONField(name = "6")
    private CreditsEntity credits6;
    @JSONField(name = "7")
    private CreditsEntity credits7;
    @JSONField(name = "8")
    private CreditsEntity credits8;

    public void setCredits1(CreditsEntity credits1) {
        this.credits1 = credits1;
    }

    public void setCredits2(CreditsEntity credits2) {
        this.credits2 = credits2;
    }

    public void setCredits3(CreditsEntity credits3) {
        this.credits3 = credits3;
    }

    public void setCredits4(CreditsEntity credits4) {
        this.credits4 = credits4;
    }

    public void setCredits5(CreditsEntity credits5) {
        this.credits5 = credits5;
    }

    public void setCredits6(CreditsEntity credits6) {
        this.credits6 = credits6;
    }

    public void setCredits7(CreditsEntity credits7) {
        this.credits7 = credits7;
    }

    public void setCredits8(CreditsEntity credits8) {
        this.credits8 = credits8;
    }

    public CreditsEntity getCredits1() {
        return credits1;
    }

    public CreditsEntity getCredits2() {
        return credits2;
    }

    public CreditsEntity getCredits3() {
        return credits3;
    }

    public CreditsEntity getCredits4() {
        return credits4;
    }

    public CreditsEntity getCredits5() {
        return credits5;
    }

    public CreditsEntity getCredits6() {
        return credits6;
    }

    public CreditsEntity getCredits7() {
        return credits7;
    }

    public CreditsEntity getCredits8() {
        return credits8;
    }

    /**
     * Being static, it can be created without an enclosing ExtCreditsEntity instance.
     */
    public static class CreditsEntity {

        private String img;
        private String title;
        private String unit;
        /**
         * ratio stays text, so any arithmetic on it needs a parse first.
         */
        private String ratio;
        /**
         * These three are typed Object so they accept whatever JSON type the value arrives as,
         * such as a number or a string. Readers must check the runtime type before casting.
         */
        private Object showinthread;
        private Object allowexchangein;
        private Object allowexchangeout;

        public void setImg(String img) {
            this.img = img;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public void setShowinthread(Object showinthread) {
            this.showinthread = showinthread;
        }

        public void setAllowexchangein(Object allowexchangein) {
            this.allowexchangein = allowexchangein;
        }

        public void setAllowexchangeout(Object allowexchangeout) {
            this.allowexchangeout = allowexchangeout;
        }

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }

        public String getUnit() {
            return unit;
        }

        public String getRatio() {
            return ratio;
        }

        public Object getShowinthread() {
            return showinthread;
        }

        public Object getAllowexchangein() {
            return allowexchangein;
        }

        public Object getAllowexchangeout() {
            return allowexchangeout;
        }
    }
}
