package com.belbeza.mobile.sanbi.cycad_id;

import com.belbeza.lucid.mobile.app.constants.Constants;

/**
 * Registration flags and codes. Classes that implement this interface use the constants
 * unqualified.
 */
public interface AppConstants extends Constants {

/*
 *  Constants for App that deal with registration
 */

    /*
     *  Set this to FALSE if you do not use registration
     *  set this to TRUE if you do use registration
     */
    boolean NEEDS_REGISTRATION = true;

    /*
     *  Debug flag for registration
     */
    boolean DEBUG_REGISTRATION = false;

    /*
     *  fragment tags
     */
    String WAIT_DIALOG_TAG  = "wait_dialog";
    String RETRY_DIALOG_TAG = "retry_dialog";

    /*
     *  Registration success / failure codes
     */
    int REGISTER_SUCCESS = 0;
    /**
     * REGISTER_FAILURE and REGISTER_DIALOG_RETRY share the value 1, so compare a code only against
     * its own group.
     */
    int REGISTER_FAILURE = 1;

    /*
     *  Registration retry / timeout codes
     */
    int REGISTER_DIALOG_RETRY = 1;
    /**
     * REGISTER_TIMEOUT is 2 and does not collide with the success or failure codes.
     */
    int REGISTER_TIMEOUT = 2;
}
