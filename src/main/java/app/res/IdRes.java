/*
 * Gathers view ids under field names that match their R.id names, each equal to the R.id field it
 * copies, so code using either one refers to the same views. The fields are listed alphabetically.
 */
package app.res;

import app.R;

/** View ids of the login and account settings layouts. */
public final class IdRes {
    public static final int aboutRow = R.id.aboutRow;
    public static final int accountContainer = R.id.accountContainer;
    public static final int accountInput = R.id.accountInput;
    public static final int agreeCheckBox = R.id.agreeCheckBox;
    public static final int agreementText = R.id.agreementText;
    public static final int avatarView = R.id.avatarView;
    public static final int backView = R.id.backView;
    public static final int bindPhoneRow = R.id.bindPhoneRow;
    public static final int contactButton = R.id.contactButton;
    public static final int deleteRow = R.id.deleteRow;
    public static final int guestGroup = R.id.guestGroup;
    public static final int linkAccountText = R.id.linkAccountText;
    public static final int linkBack = R.id.linkBack;
    public static final int linkContainer = R.id.linkContainer;
    public static final int linkedAccountText = R.id.linkedAccountText;
    public static final int memberGroup = R.id.memberGroup;
    public static final int nameView = R.id.nameView;
    public static final int passwordInput = R.id.passwordInput;
    public static final int passwordToggle = R.id.passwordToggle;
    public static final int registerBack = R.id.registerBack;
    public static final int registerContainer = R.id.registerContainer;
    /**
     * Alphabetical order puts rowFour before rowOne, rowThree and rowTwo; the order has no effect
     * on the values.
     */
    public static final int rowFour = R.id.rowFour;
    public static final int rowOne = R.id.rowOne;
    public static final int rowThree = R.id.rowThree;
    public static final int rowTwo = R.id.rowTwo;
    public static final int securityRow = R.id.securityRow;
    public static final int submitButton = R.id.submitButton;
}
