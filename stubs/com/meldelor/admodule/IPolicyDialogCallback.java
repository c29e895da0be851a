// Stand-in for the ad module's IPolicyDialogCallback: the consent dialog's answers and its two policy links.
package com.meldelor.admodule;

public interface IPolicyDialogCallback {
    default void onSure() {
    }

    void onCancel();

    void onClickUserPolicy();

    void onClickPrivacyPolicy();
}
