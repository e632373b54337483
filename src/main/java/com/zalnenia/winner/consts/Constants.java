package com.zalnenia.winner.consts;

import android.net.Uri;

import com.zalnenia.winner.bean.home.Ad;
import com.zalnenia.winner.bean.home.TabLayoutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared between screens. LoginActivity fills most of it after a successful
 * login; nothing here is persisted, so a restarted process starts from these defaults.
 */
public class Constants {

    /** Id of the staff-type radio button chosen on the login screen (R.id.rb_staff_*). */
    public static int STAFF_SELECTED;

    /** Practising-certificate state: 1 or 2 opens the certificate dialog, 0 means nothing to do. */
    public static int PRACTISING_STATUS;

    /** The agent has to sign the e-contract; cleared once the signing page reports success. */
    public static boolean ECONTRACT_SHOW;

    /** The agent has not signed the agreement yet. */
    public static boolean E_AGREEMENT_SHOW;

    /** The e-contract applies to the agent's organisation. */
    public static boolean IS_CONTRACT_USEFUL;

    /** The agent manages a team; enables the talent check page. */
    public static boolean IS_MANAGER;

    /** A mock-location app was found; signing in is refused while this is set. */
    public static boolean HAS_HACKER_APP;

    /** Ads to show once after login; null or empty means none. */
    public static List<Ad> adList;

    /** Layout codes of the home sections enabled for the agent (AP, BA, NO, ...). */
    public static String[] layoutArr;

    /** Which bottom tabs are shown; empty until the login has loaded them. */
    public static List<TabLayoutItem> tabLayoutList = new ArrayList<>();

    /** Where the camera writes the photo being taken. */
    public static Uri takePhotoPath;
}
