package com.synolor.townhealth.Fragment;

/**
 * Shows the "最新優惠" content page.
 */
public class InformationFragment extends HealthInfoFragment {
    @Override
    protected String getPageTitle() {
        return "最新優惠";
    }
}
