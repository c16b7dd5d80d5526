/*
 * STAND-IN for the flinc ride-sharing SDK's user profile (org.flinc.base.data), which no registry
 * serves. The flinc service can't be had, so no profile ever arrives; the type only carries one.
 */
package org.flinc.base.data;

public class FlincUserProfile {

    private String firstname;
    private String lastname;
    private String phoneNumber;
    private boolean phoneNumberVerified;
    private String avatarMediumUrl;
    private String avatarLargeUrl;
    private int age;
    private final FlincUserStatistics statistics = new FlincUserStatistics();

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFullName() {
        return firstname + " " + lastname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    public String getAvatarMediumUrl() {
        return avatarMediumUrl;
    }

    public String getAvatarLargeUrl() {
        return avatarLargeUrl;
    }

    public int getAge() {
        return age;
    }

    public FlincUserStatistics getStatistics() {
        return statistics;
    }
}
