/*
 * Reuses the Product_Introduction text screen and supplies only the title and body string
 * resources, through the two overridden hooks.
 */
package com.renmenix.easyringv3;

/**
 * The privacy policy opened from the about screen (PersonSettingActivity, tv_policy): the text
 * screen of Product_Introduction with the policy's title and text.
 */
public class privacy_policy extends Product_Introduction {

    @Override
    protected int titleRes() {
        return R.string.a07_privacy_title;
    }

    @Override
    protected int textRes() {
        return R.string.a07_privacy_text;
    }
}
