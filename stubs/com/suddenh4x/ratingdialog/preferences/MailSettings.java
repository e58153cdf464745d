// Stand-in for the rating-prompt library's mail settings (the library is not served here): where
// a rating below the threshold is mailed, and the toast shown when no app takes the mail.
package com.suddenh4x.ratingdialog.preferences;

public class MailSettings {
    public final String mailAddress;
    public final String subject;
    public final String text;
    public final String errorToast;

    public MailSettings(String mailAddress, String subject, String text, String errorToast) {
        this.mailAddress = mailAddress;
        this.subject = subject;
        this.text = text;
        this.errorToast = errorToast;
    }
}
