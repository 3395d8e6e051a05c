/*
 * Lists the bonus kinds a Bonus can name, grouped by ad network; ShowBonus handles only
 * ADMOB_INTERSTITIAL and cancels on any other.
 */
package com.belnerio.dailyfunny.bonus;

public enum BonusType
{
    // Tapit
    TAPIT_BANNER, TAPIT_INTERSTITIAL, TAPIT_VIDEO_INTERSTITIAL,
    // Google AdMob
    ADMOB_BANNER, ADMOB_INTERSTITIAL,
    // Millennial Media
    MMEDIA_INTERSTITIAL, MMEDIA_BANNER,
    // AdCash
    ADCASH_BANNER, ADCASH_INTERSTITIAL,
    // MobileCore
    MOBILCORE_STICKEE, MOBILCORE_INTERSTITIAL,
    // RevMob
    REVMOB_BANNER, REVMOB_INTERSTITIAL,
    // AppFlood
    APPFLOOD_BANNER, APPFLOOD_INTERSTITIAL, APPFLOOD_MOREGAMES, APPFLOOD_LIST, APPFLOOD_FULLSCREEN,
    // EvvaTor
    EVVATOR_INTERSTITIAL
}
