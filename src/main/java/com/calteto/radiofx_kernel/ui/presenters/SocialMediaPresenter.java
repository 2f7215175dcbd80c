/*
 * Decides once, in init, whether the station has an account on the requested network. If it does
 * not, it has the view show its coming-soon notice. If it does, init asks nothing of the view.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.views.SocialMediaView;

/**
 * Station social page: when the station has no account on the network asked for, the view
 * shows its coming-soon notice.
 */
public class SocialMediaPresenter extends BasePresenter<SocialMediaView> {

    /**
     * Compared with the action constants of CircleMenuActionActivity. A value matching none of
     * them counts as having an account, so no coming-soon notice is shown.
     */
    private final String socialNetwork;
    private final UsersMetadata station;

    public SocialMediaPresenter(Context context, String socialNetwork, UsersMetadata station) {
        this.socialNetwork = socialNetwork;
        this.station = station;
    }

    @Override
    void init() {
        if (!hasAccount()) {
            getView().displayComingSoon();
        }
    }

    private boolean hasAccount() {
        // station and its attributes must be non-null here, or this throws.
        Attributes attributes = station.getAttributes();
        switch (socialNetwork) {
            case CircleMenuActionActivity.ACTION_TWITTER:
                return attributes.getTwitter() != null && attributes.getTwitter().getUsername() != null;
            case CircleMenuActionActivity.ACTION_INSTAGRAM:
                return attributes.getInstagram() != null && attributes.getInstagram().getUsername() != null;
            case CircleMenuActionActivity.ACTION_FACEBOOK:
                // Facebook is judged by its id, while Twitter and Instagram are judged by
                // username.
                return attributes.getFacebook() != null && attributes.getFacebook().getId() != null;
            default:
                return true;
        }
    }
}
