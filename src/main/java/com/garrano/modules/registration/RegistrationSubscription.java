package com.garrano.modules.registration;

/**
 * One package offered on the registration screen, filled from the pkgselectionpage.pkgN and
 * registration.selectionoptionN message keys.
 */
public class RegistrationSubscription {
    private String title;
    private String info1;
    private String info2;
    private String oldPrice;
    private String priceInfo;
    private String price;
    /** Sent to analytics when the package is picked. */
    private String subscription;
    /** SMS body RegistrationBUS sends for this package in the new registration flow. */
    private String keyword;
    /** Icon-font glyph for the package. */
    private String packageIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPackageIcon() {
        return packageIcon;
    }

    public void setPackageIcon(String packageIcon) {
        this.packageIcon = packageIcon;
    }
}
