/*
 * One error or warning entry; iNCheck and iNRemedy count the used slots of the ten-slot arrays.
 */
package com.pelmenex.hr_maintenance;

public class ErrWarn {
    int iCode = -1;
    String strMsg = "";
    int iNCheck = 0;
    int iNRemedy = 0;
    String strCause = "";
    String[] straCheck = {"", "", "", "", "", "", "", "", "", ""};
    String[] straRemedy = {"", "", "", "", "", "", "", "", "", ""};
    String strHelpIdx = "";
    String strHelpTitle = "";
}
