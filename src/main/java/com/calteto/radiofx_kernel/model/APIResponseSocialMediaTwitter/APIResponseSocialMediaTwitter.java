package com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter;

/**
 * A station's Twitter feed. No part of it is read: the social screen shows the station's Twitter page.
 */
public class APIResponseSocialMediaTwitter {
}
