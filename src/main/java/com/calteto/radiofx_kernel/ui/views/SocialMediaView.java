/*
 * Screen for one station's social page: it shows the Facebook, Instagram or Twitter feed response,
 * or a coming-soon notice.
 */
package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;

public interface SocialMediaView extends BaseView {

    void displayFacebookFeed(APIResponseSocialMediaFacebook apiResponseSocialMediaFacebook);

    void displayInstagramFeed(APIResponseSocialMediaInstagram apiResponseSocialMediaInstagram);

    void displayTwitterFeed(APIResponseSocialMediaTwitter apiResponseSocialMediaTwitter);

    /**
     * Called by SocialMediaPresenter.init when the station has no account on the chosen network.
     */
    void displayComingSoon();
}
