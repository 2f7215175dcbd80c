package com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook;

/**
 * A station's Facebook feed. No part of it is read: the social screen shows the station's Facebook page.
 */
public class APIResponseSocialMediaFacebook {
}
