package com.hp.mobile.modules.registration;

/*
Implemented by screens that can be shown again by a caller.
 */
public interface RegistrationNavigator {

    /**
     * Makes the implementing screen the current display again.
     */
    public void show();

}
