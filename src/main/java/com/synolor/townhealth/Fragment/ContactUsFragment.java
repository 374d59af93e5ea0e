package com.synolor.townhealth.Fragment;

/**
 * Shows the "聯絡我們" content page.
 */
public class ContactUsFragment extends HealthInfoFragment {
    @Override
    protected String getPageTitle() {
        return "聯絡我們";
    }
}
