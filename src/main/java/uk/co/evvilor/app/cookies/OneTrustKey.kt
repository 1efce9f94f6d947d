/*
 * Links OneTrust preference-center data to the app's feature keys. A fixed table, filled on first
 * use, pairs each OneTrustFeatureKey with one or more OneTrust SDK IDs. The public lookups parse
 * the headless SDK's preference-center data with Gson into OTDomainGroupData and match group
 * cookies against that table by SDK ID. getOTCustomerGroupList supplies the group IDs and statuses
 * that OneTrustCookies turns into SDK switches. The table and the SDK instance are shared
 * companion state, while preference-center data is parsed again on every call.
 */
package uk.co.evvilor.app.cookies

import com.google.gson.Gson
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import uk.co.evvilor.app.EvviLorApp
import uk.co.evvilor.app.model.onetrust.OTCustomerGroup
import uk.co.evvilor.app.model.onetrust.OTDomainGroupData
import uk.co.evvilor.app.model.onetrust.OTFirstPartyCookies
import uk.co.evvilor.app.model.onetrust.OTGroupData
import uk.co.evvilor.app.model.onetrust.OTSDKList

class OneTrustKey {

    companion object {

        private val gson = Gson()

        /**
         * Shared mutable table. Being empty is the only signal that it has not been filled, so
         * setSDKList runs only while the table is empty.
         */
        private var oneTrustSDKList: ArrayList<OTSDKList> = ArrayList()

        /**
         * Created when the companion object is first used, so EvviLorApp.applicationContext() must
         * already be available by then.
         */
        val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(EvviLorApp.applicationContext())

        /**
         * Appends every pairing without checking for existing entries. A feature can have several
         * SDK IDs; FIREBASECRASHLYTICS, for example, has five.
         */
        private fun setSDKList() {

            //Neolane Marketing Cloud
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.NEOLANE, "a3542c0d-edcf-4fc2-aba6-f666bc9188d1"))

            //Google Firebase
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASEMESSAGING, "8a19583a-88df-4ade-89c2-c9365e91d208"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASEMESSAGING, "f8a22a32-c9aa-4117-827c-2cb3709a4b70"))

            //Firebase_Analytics - Google
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASEANALYTICS, "e2987255-9cd4-4b70-bfb3-24354fa0b6bb"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASEANALYTICS, "c7545f84-4d52-4d3d-bc17-4f480e6ca952"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASEANALYTICS, "6da6d528-9402-4501-a381-78afb171703d"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASEANALYTICS, "5dbb4779-18dc-42e4-9857-6a0f49cdbea8"))

            //Adobe Analytics
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.ADOBE, "b5bf8a07-adfc-409b-b9a9-00aa8c27f3be"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.ADOBE, "5a7dc17f-89a7-4de9-8ec3-8524612f3b9e"))

            //Firebase Crashlytics
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASECRASHLYTICS, "5cb75891-6730-425c-a052-10bdafdc73b8"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASECRASHLYTICS, "6c2eab92-ed6e-447b-9910-081eb701adeb"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASECRASHLYTICS, "4c6a8f0a-3ab0-4aa5-abd7-f3ab91400c10"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASECRASHLYTICS, "6c278be2-0304-4ad4-856b-feae7a16b654"))
            oneTrustSDKList.add(OTSDKList(OneTrustFeatureKey.FIREBASECRASHLYTICS, "b1130fdf-2c17-40db-ba48-14215c5a12a6"))

        }

        /**
         * Returns the features whose SDK IDs occur in the first-party cookies of every group whose
         * customGroupId equals categoryID. Example: a group holding cookies for two Firebase
         * Analytics IDs and one Adobe ID gives FIREBASEANALYTICS, FIREBASEANALYTICS, ADOBE, which
         * becomes FIREBASEANALYTICS, ADOBE. An unknown ID, or a group with no matching cookies,
         * gives an empty list.
         */
        fun getFeatureList(categoryID: String): List<OneTrustFeatureKey> {

            val oneTrustFeatureList = ArrayList<OneTrustFeatureKey>()

            if (oneTrustSDKList.isEmpty()) {
                setSDKList()
            }

            // The SDK's preference-center object is turned into a string and parsed again into the
            // model classes whose groups, cookies and sdkId fields are read below.
            val OTDomainGroupData =
                gson.fromJson(
                    otPublishersHeadlessSDK.getPreferenceCenterData().toString(),
                    OTDomainGroupData::class.java
                )
            val OTGroupList = OTDomainGroupData.groups
            val OTGroupDataWithGroupID = ArrayList<OTGroupData>()

            // Several groups can share the ID, and all of them are collected.
            for (OTGroup in OTGroupList) {
                if (OTGroup.customGroupId == categoryID) {
                    OTGroupDataWithGroupID.add(OTGroup)
                }
            }

            //Group If cookie id in cookie list then add feature
            for (OTGroup in OTGroupDataWithGroupID) {

                for (cookies in OTGroup.firstPartyCookies) {
                    val OTSDKDataWithFeature = ArrayList<OTSDKList>()
                    for (sdk in oneTrustSDKList) {
                        if (sdk.sdkid == cookies.sdkId) {
                            OTSDKDataWithFeature.add(sdk)
                        }
                    }
                    for (feature in OTSDKDataWithFeature) {
                        oneTrustFeatureList.add(feature.featureName)
                    }

                }

            }

            // distinct() keeps the first occurrence of each feature, so the first-seen order is
            // preserved.
            return oneTrustFeatureList.distinct()

        }

        /**
         * Resolves a feature to the name of a group that holds one of its cookies. Only one SDK ID
         * is used, the last table entry for the feature, e.g. the last of the five Crashlytics
         * IDs. Groups that hold only the feature's other IDs are therefore not found. If several
         * groups hold that ID, the last one in preference-center order wins. With no match, the
         * initial groupName is returned.
         */
        fun getGroupNameFromFeature(oneTrustFeatureKey: OneTrustFeatureKey): String {

            var groupName = ""

            if (oneTrustSDKList.isEmpty()) {
                setSDKList()
            }

            var sdkID = ""

            for (sdk in oneTrustSDKList) {
                if (sdk.featureName == oneTrustFeatureKey) {
                    sdkID = sdk.sdkid
                }
            }

            val OTDomainGroupData =
                gson.fromJson(
                    otPublishersHeadlessSDK.getPreferenceCenterData().toString(),
                    OTDomainGroupData::class.java
                )
            val OTGroupList = OTDomainGroupData.groups

            for (OTGroup in OTGroupList) {
                val cookiesList = OTGroup.firstPartyCookies

                val cookiesFilterdList = ArrayList<OTFirstPartyCookies>(cookiesList.filter { t -> t.sdkId == sdkID })

                for (cookie in cookiesFilterdList) {
                    groupName = OTGroup.groupName
                }

            }

            return groupName

        }

        /**
         * Pairs each group's customGroupId with the consent status the headless SDK reports for
         * it, in preference-center order. This lookup does not need the SDK table, so setSDKList
         * is not triggered here.
         */
        fun getOTCustomerGroupList(): ArrayList<OTCustomerGroup> {

            val OTCustomerGroupList = ArrayList<OTCustomerGroup>()

            val OTDomainGroupData =
                gson.fromJson(
                    otPublishersHeadlessSDK.getPreferenceCenterData().toString(),
                    OTDomainGroupData::class.java
                )
            val OTGroupList = OTDomainGroupData.groups

            for (OTGroup in OTGroupList) {
                OTCustomerGroupList.add(OTCustomerGroup(OTGroup.customGroupId, otPublishersHeadlessSDK.getConsentStatusForGroupId(OTGroup.customGroupId)))
            }

            return OTCustomerGroupList

        }

    }
}
