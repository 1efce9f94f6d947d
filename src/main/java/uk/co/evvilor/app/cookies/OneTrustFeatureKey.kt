/*
 * Names the five SDK features that OneTrust consent can switch.
 */
package uk.co.evvilor.app.cookies

enum class OneTrustFeatureKey {
    FIREBASEMESSAGING,
    NEOLANE,
    FIREBASEANALYTICS,
    ADOBE,
    FIREBASECRASHLYTICS
}
