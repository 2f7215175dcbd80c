package com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram;

/**
 * A station's Instagram feed. No part of it is read: the social screen shows the station's Instagram page.
 */
public class APIResponseSocialMediaInstagram {
}
