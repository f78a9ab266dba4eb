/*
 * Mutable holder with one plain getter and setter per field. No setter validates its input or
 * changes any other field, so a caller can build any combination of values, and an unset field
 * stays null, false or -1.
 */
package com.belbeza.mobile.sanbi.cycad_id.register.model;

/**
 * The user's registration record: stored as JSON by RegisterUtils and posted to the registration
 * service. Gson names the fields lower_case_with_underscores (emailAddress is email_address), so
 * the field names are the JSON keys. later is -1 until registration is deferred, then the time in
 * milliseconds.
 */
public class Register
{
    /**
     * Each field has no initializer except later, so a new instance holds nulls and false.
     */
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String organisation;
    private String country;
    private String appName;
    private String userAgent;
    private String deviceIdentifier;
    private String passcode;
    /**
     * False until setTermsAccepted(true) is called.
     */
    private boolean termsAccepted;
    /**
     * No setter exists in this class, so a new Register reports false here unless the value comes
     * from deserialisation.
     */
    private boolean declined;
    /**
     * Initialised as a long literal, so getLater returns -1 on a fresh object and for JSON that
     * omits the key.
     */
    private long later = -1L;

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getOrganisation()
    {
        return organisation;
    }

    public void setOrganisation(String organisation)
    {
        this.organisation = organisation;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public String getDeviceIdentifier()
    {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier)
    {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getPasscode()
    {
        return passcode;
    }

    public void setPasscode(String passcode)
    {
        this.passcode = passcode;
    }

    public boolean isTermsAccepted()
    {
        return termsAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted)
    {
        this.termsAccepted = termsAccepted;
    }

    public boolean isDeclined()
    {
        return declined;
    }

    /**
     * Returns -1 for a record that has never been deferred, so callers compare against -1 rather
     * than against 0.
     */
    public long getLater()
    {
        return later;
    }

    public void setLater(long later)
    {
        this.later = later;
    }

    /**
     * Lists every field in declaration order, printing a null field as "null" and the booleans as
     * true or false.
     */
    @Override
    public String toString()
    {
        return "Register{emailAddress=" + emailAddress
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", organisation=" + organisation
                + ", country=" + country
                + ", appName=" + appName
                + ", userAgent=" + userAgent
                + ", deviceIdentifier=" + deviceIdentifier
                + ", passcode=" + passcode
                + ", termsAccepted=" + termsAccepted
                + ", declined=" + declined
                + ", later=" + later + "}";
    }
}
