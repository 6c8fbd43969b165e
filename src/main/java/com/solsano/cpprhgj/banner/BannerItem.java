/*
 * Holds one banner's picture URL, title, link and open type. Implementing Serializable lets the
 * whole object be placed in an Intent extra.
 */
package com.solsano.cpprhgj.banner;

import java.io.Serializable;

/** One banner ad; passed whole to TitleInformationActivity as "date". */
public class BannerItem implements Serializable {
    public String imgUrl;
    public String title;
    private String ad_url;
    private String open_type;

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }
}
